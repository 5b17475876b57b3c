/*
 * Lets a screen get a picture from the camera or the gallery, crop it if needed, and hand the
 * result to overridable hooks or a ChoosePicListener. The public entry points show a three-option
 * dialog. Each option asks PermissionsManager for camera and/or storage permission, and
 * requestPermissionCallBack turns a granted permission code into a camera or gallery intent with
 * the matching photo request code. onActivityResult then sends the returned uri either to
 * handlerPictureUri or to the view model's crop. The crop result is decoded to a bitmap, passed to
 * the hooks and saved by the view model, and the saveFileResult observer then reports the cached
 * path. Dialog data objects are built once and reused, and preference flags decide whether a
 * denied permission gets the explanation dialog or the settings dialog. getPath turns a content,
 * document or file uri into a filesystem path, copying the content into filesDir on Android N and
 * later.
 */
package com.velrivik.base

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogThreeOptionData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper

import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Calendar

// 带选择图片带Activity
// 这个场景主要用在修改头像
abstract class BaseChoosePictureActivity<T : BaseChoosePictureVM> : BaseActivity<T>() {
    /**
     * Built on the first chooseAPic call and reused after that; reading it earlier throws
     * UninitializedPropertyAccessException. Its options use the _FOR_PICTURE codes, so the chosen
     * image reaches handlerPictureUri without cropping.
     */
    protected lateinit var mChoosePicWayNoCropDialogData: DialogThreeOptionData// 不需要裁剪的选择图片方式对话框数据

    // 图片地址
    private var mFileUri: Uri? = null

    // 相机权限不足管理类需要用到的弹窗数据
    private lateinit var cameraPermissionData: DialogCommonData

    // 文件读写权限不足管理类需要用到的弹窗数据
    private lateinit var albumPermissionData: DialogCommonData

    //跳转到应用权限页面前的提示弹窗
    private lateinit var permissionData: DialogCommonData

    /**
     * Only the crop flow reports to this listener. handlerPicBitmap receives the decoded crop
     * result, and handlerPicPath receives the cache path once the view model's saveFileResult
     * emits.
     */
    interface ChoosePicListener {
        fun handlerPicPath(imgPath: String)

        /**
         * Receives null when the crop output cannot be opened, or when BitmapFactory cannot decode
         * it.
         */
        fun handlerPicBitmap(mBitmap: Bitmap?)
    }

    /**
     * Stays null unless choosePicAndCrop(listener) is called. Nothing clears it, so a listener set
     * once also receives later results started by the no-argument choosePicAndCrop.
     */
    private var choosePicListener: ChoosePicListener? = null

    /**
     * Shared by both choosePicAndCrop overloads. Its options use the _FOR_ICON codes, whose
     * results go through vm.crop before reaching the hooks.
     */
    protected lateinit var mChoosePicWayDialogData: DialogThreeOptionData// 选择图片方式对话框数据
    /**
     * Empty until saveFileResult emits; then it is always cacheDir plus /head.jpg.
     */
    protected var mImgPath = ""//图片地址
    /**
     * Holds the last cropped bitmap, or null after a FileNotFoundException or a failed decode.
     */
    protected var mBitmap: Bitmap? = null//图片bitmap

    /**
     * Codes 601 to 605 go to PermissionsManager and come back in requestPermissionCallBack. Codes
     * 701 to 704 go to startActivityForResult and come back in onActivityResult. PHOTO_REQUEST_CUT
     * is public, and it is the only code onActivityResult handles that this class never starts
     * itself.
     */
    companion object {
        const val PHOTO_REQUEST_CUT = 705//裁剪

        private const val PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_ICON = 601//请求摄像头权限拍一张照，修改头像时使用
        private const val PERMISSION_REQUEST_CODE_ALBUM_FOR_ICON = 602//请求文件读写权限，修改头像时使用
        /**
         * A grant under this code opens the scanner through jumpToScanActivity and launches no
         * photo intent.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA_SCAN = 603//请求摄像头权限扫一扫
        private const val PERMISSION_REQUEST_CODE_ALBUM_FOR_PICTURE = 604//请求文件读写权限，选择图片
        private const val PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_PICTURE = 605//请求摄像头权限拍一张照，选择图片

        private const val PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_ICON = 701//打开相机拍摄新照片，修改头像时使用
        private const val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_ICON = 702//打开相册选择照片，修改头像时使用
        private const val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_PICTURE = 703//打开相册选择图片
        private const val PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_PICTURE = 704//打开相机拍摄新图片
    }

    // 选择一张图片，不需要立即裁剪
    protected fun chooseAPic() {
        // The dialog data is lateinit, so it must be built before it is shown.
        initChoosePicWayNoCropDialogData()
        DialogUtil.showThreeOptionDialog(this, mChoosePicWayNoCropDialogData)
    }

    // 选择图片并需要裁剪
    protected fun choosePicAndCrop() {
        initChoosePicWayDialogData()
        DialogUtil.showThreeOptionDialog(this, mChoosePicWayDialogData)
    }

    // 扫一扫
    protected fun scan() {
        // The outer test passes when Android asks for a rationale, or when the camera permission
        // is already granted. If a rationale is due, the settings dialog is shown. If the
        // permission is already granted, the request still goes through PermissionsManager, so
        // that the callback opens the scanner.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_DENIED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                initPermissionDialogData()
                // permissionData is shared with the storage flow, and its built-in message is the
                // file text. The camera text therefore has to be written before every show.
                permissionData.msg = String.format(
                    getString(R.string.user_camera_permission_tip2),
                    getString(R.string.app_name)
                )
                DialogUtil.showCommonTipDialog(this, permissionData)
            } else if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_DENIED
            ) {
                initCameraPermissionData()
                // initCameraPermissionData gives this dialog no click handler, so the agree button
                // is wired here. It requests the camera under the scan code and then closes the
                // dialog.
                cameraPermissionData.leftClick = View.OnClickListener {
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_CAMERA_SCAN,
                        requestPermissionCallBack,
                        Manifest.permission.CAMERA
                    )
                    DialogUtil.dismissDialog()
                }
                DialogUtil.showCommonTipDialog(this, cameraPermissionData)
            } else {
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_CAMERA_SCAN,
                    requestPermissionCallBack,
                    Manifest.permission.CAMERA
                )
            }
        } else {
            //用户选择了不再提醒，玩家设备没有授权该权限，顾不再触发权限接口,并避免在shouldShowRequestPermissionRationale()内对界面进行操作
            if (SPHelper.getBoolean(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    true
                )
            ) {
                // The preference defaults to true, so the explanation dialog comes first. The
                // callback sets it to false after any camera grant, and after a camera refusal
                // under the icon or scan codes. From then on this branch shows the settings dialog
                // instead.
                initCameraPermissionData()
                cameraPermissionData.leftClick = View.OnClickListener {
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_CAMERA_SCAN,
                        requestPermissionCallBack,
                        Manifest.permission.CAMERA
                    )
                    DialogUtil.dismissDialog()
                }
                DialogUtil.showCommonTipDialog(this, cameraPermissionData)
            } else {
                initPermissionDialogData()
                permissionData.msg = String.format(
                    getString(R.string.user_camera_permission_tip2),
                    getString(R.string.app_name)
                )
                DialogUtil.showCommonTipDialog(this, permissionData)
            }
        }
    }

    // 从相册选择一张照片并裁剪
    //  这块是修改头像时调用
    fun choosePicAndCrop(listener: ChoosePicListener) {
        // The listener is stored before the dialog opens, because it is read later when
        // PHOTO_REQUEST_CUT returns and when saveFileResult emits.
        choosePicListener = listener
        initChoosePicWayDialogData()
        DialogUtil.showThreeOptionDialog(this, mChoosePicWayDialogData)
    }

    /**
     * Maps each granted code to the next step of its flow: 605 leads to 704, 604 to 703, 601 to
     * 701, 602 to 702, and 603 to the scanner. Each grant also marks its permission as already
     * requested in preferences.
     */
    private val requestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            when (requestCode) {
                PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_PICTURE -> {
                    onTakePhoto(PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_PICTURE)
                    SPHelper.put(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                        false
                    )
                }
                PERMISSION_REQUEST_CODE_ALBUM_FOR_PICTURE -> {
                    onChoosePhoto(PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_PICTURE)
                    SPHelper.put(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                        false
                    )
                }
                PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_ICON -> {
                    onTakePhoto(PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_ICON)
                    SPHelper.put(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                        false
                    )
                }
                PERMISSION_REQUEST_CODE_ALBUM_FOR_ICON -> {
                    onChoosePhoto(PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_ICON)
                    SPHelper.put(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                        false
                    )
                }
                PERMISSION_REQUEST_CODE_CAMERA_SCAN -> {
                    SPHelper.put(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                        false
                    )
                    jumpToScanActivity()
                }
            }
        }

        // Only refusals under 601, 602 and 603 show a toast and set a flag. Refusals under 604 and
        // 605 change nothing.
        override fun onPermissionsFailure(requestCode: Int) {
            if (requestCode == PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_ICON) {
                playToast(getString(R.string.net_not_permission_camera))
                //用户选择了不再提醒，玩家设备没有授权该权限，顾不再触发权限接口,并避免在shouldShowRequestPermissionRationale()内对界面进行操作
                SPHelper.put(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    false
                )
            } else if (requestCode == PERMISSION_REQUEST_CODE_ALBUM_FOR_ICON) {
                playToast(getString(R.string.net_permission_file))
                //用户选择了不再提醒，玩家设备没有授权该权限，顾不再触发权限接口,并避免在shouldShowRequestPermissionRationale()内对界面进行操作
                SPHelper.put(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                    false
                )
            } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA_SCAN) {
                //用户选择了不再提醒，玩家设备没有授权该权限，顾不再触发权限接口,并避免在shouldShowRequestPermissionRationale()内对界面进行操作
                SPHelper.put(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    false
                )
                playToast(getString(R.string.net_not_permission_camera))
            }
        }
    }

    // 相机权限不足管理类需要用到的弹窗数据
    private fun initCameraPermissionData() {
        // Built at most once. Callers still reassign leftClick before each show.
        if (this::cameraPermissionData.isInitialized) {
            return
        }
        cameraPermissionData = DialogCommonData()
        cameraPermissionData.msg =
            String.format(getString(R.string.user_camera_permission_tip), getString(R.string.app_name))
        cameraPermissionData.msgGravity = Gravity.CENTER
        // No leftClick is set here; scan() supplies it before showing the dialog.
        cameraPermissionData.leftBtnText = getString(R.string.user_agree)
    }

    // 文件读写权限不足管理类需要用到的弹窗数据
    private fun initAlbumPermissionData() {
        // Built at most once. Only the crop dialog's gallery option shows it.
        if (this::albumPermissionData.isInitialized) {
            return
        }
        albumPermissionData = DialogCommonData()
        albumPermissionData.msg = String.format(getString(R.string.user_file_permission_tip), getString(R.string.app_name))
        albumPermissionData.msgGravity = Gravity.CENTER
        albumPermissionData.leftBtnText = getString(R.string.user_agree)
        // The agree button always uses ALBUM_FOR_ICON, so a grant from this dialog opens the
        // gallery and then the crop step.
        albumPermissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_ALBUM_FOR_ICON,
                requestPermissionCallBack,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    // 选择图片不需要立即裁剪
    private fun initChoosePicWayNoCropDialogData() {
        if (this::mChoosePicWayNoCropDialogData.isInitialized) {
            return
        }
        mChoosePicWayNoCropDialogData = DialogThreeOptionData()
        mChoosePicWayNoCropDialogData.firstBtnText = getString(R.string.take_a_photo)
        mChoosePicWayNoCropDialogData.secondBtnText = getString(R.string.select_a_photo)
        mChoosePicWayNoCropDialogData.thirdBtnText = getString(R.string.cancel)
        // Camera and storage are requested together under one code. Whether a partial grant counts
        // as success depends on PermissionsManager.
        mChoosePicWayNoCropDialogData.firstClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_PICTURE,
                requestPermissionCallBack, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        // Unlike the crop dialog's gallery option, this one skips the rationale and preference
        // checks and requests storage directly.
        mChoosePicWayNoCropDialogData.secondClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_ALBUM_FOR_PICTURE,
                requestPermissionCallBack,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        mChoosePicWayNoCropDialogData.thirdClick = View.OnClickListener { DialogUtil.dismissDialog() }
    }

    // 选择图片方式对话框数据
    private fun initChoosePicWayDialogData() {
        if (this::mChoosePicWayDialogData.isInitialized) {
            return
        }
        mChoosePicWayDialogData = DialogThreeOptionData()
        mChoosePicWayDialogData.firstBtnText = getString(R.string.take_a_photo)
        mChoosePicWayDialogData.secondBtnText = getString(R.string.select_a_photo)
        mChoosePicWayDialogData.thirdBtnText = getString(R.string.cancel)
        // Same request as the no-crop dialog, but the icon code routes the photo through vm.crop.
        mChoosePicWayDialogData.firstClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_CAMERA_TAKE_PICTURE_FOR_ICON,
                requestPermissionCallBack, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        mChoosePicWayDialogData.secondClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // Applies the same decision as scan() to storage. A due rationale shows the settings
            // dialog. A permission that is already granted is requested directly, so the callback
            // opens the gallery. A denial without a rationale falls to the preference check below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    initPermissionDialogData()
                    permissionData.msg = String.format(
                        getString(R.string.user_file_permission_tip2),
                        getString(R.string.app_name)
                    )
                    DialogUtil.showCommonTipDialog(this, permissionData)
                } else if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    initAlbumPermissionData()
                    DialogUtil.showCommonTipDialog(this, albumPermissionData)
                } else {
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_ALBUM_FOR_ICON,
                        requestPermissionCallBack,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            } else {
                //用户选择了不再提醒，玩家设备没有授权该权限，顾不再触发权限接口,并避免在shouldShowRequestPermissionRationale()内对界面进行操作
                if (SPHelper.getBoolean(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                        true
                    )
                ) {
                    // The preference defaults to true. The callback sets it to false after a
                    // storage grant under 602 or 604, or a refusal under 602, and after that the
                    // settings dialog is shown instead.
                    initAlbumPermissionData()
                    DialogUtil.showCommonTipDialog(this, albumPermissionData)
                } else {
                    initPermissionDialogData()
                    permissionData.msg = String.format(
                        getString(R.string.user_file_permission_tip2),
                        getString(R.string.app_name)
                    )
                    DialogUtil.showCommonTipDialog(this, permissionData)
                }
            }
        }
        mChoosePicWayDialogData.thirdClick = View.OnClickListener { DialogUtil.dismissDialog() }
    }

    /**
     * Hook called only when a scan-code camera request is granted; it does nothing unless
     * overridden.
     */
    protected open fun jumpToScanActivity() {

    }

    /**
     * 描述：跳转到应用权限页面前的提示弹窗数据
     */
    private fun initPermissionDialogData() {
        // Built at most once. The message set here is the file text, and camera callers overwrite
        // it. Cancel only closes the dialog; the other button closes it and calls
        // vm.starAppSetting.
        if (this::permissionData.isInitialized) {
            return
        }
        permissionData = DialogCommonData()
        permissionData.msg = getString(R.string.user_file_permission_tip2)
        permissionData.msgGravity = Gravity.CENTER
        permissionData.leftBtnText = getString(R.string.cancel)
        permissionData.rightBtnText = getString(R.string.go_setting)
        permissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        permissionData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.starAppSetting(this)
        }
    }

    override fun observeLiveData() {
        // The emitted Boolean is not read. Every emission builds the same path from cacheDir and
        // head.jpg, then passes it first to handlerIconPath and then to the listener.
        vm.saveFileResult.observe(this, { b: Boolean ->
            val fileDir = cacheDir.path
            mImgPath = "$fileDir/head.jpg"
            handlerIconPath(mImgPath)
            choosePicListener?.handlerPicPath(mImgPath)
        })
    }

    /**
     * Nothing is removed here, because the observer above uses this activity as its lifecycle
     * owner.
     */
    override fun removeObserverLiveData() {}

    /**
     * The photo goes into the public Pictures directory under the current time in milliseconds,
     * for example 123456789.jpg. The camera returns no uri for an EXTRA_OUTPUT capture, so the uri
     * is kept in mFileUri for onActivityResult to read.
     */
    private fun onTakePhoto(code: Int) {
        // 激活相机
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 创建存储的文件对象
        // 这里将拍的照片保存在公有目录上
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .absolutePath, "${Calendar.getInstance().timeInMillis}.jpg"
        )
        // 将file转换成uri对象，供相机使用
        mFileUri = FileUtil.getUriForFile(this, file)
        // 文件存储到指定路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        startActivityForResult(intent, code)
        // The choice dialog is closed only after the camera intent has been started.
        DialogUtil.dismissDialog()
    }

    /**
     * ACTION_PICK on the images collection returns the picked item's uri in data.data, which
     * onActivityResult reads.
     */
    private fun onChoosePhoto(code: Int) {
        // 激活系统图库，选择一张图片
        val i2 = Intent(
            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(i2, code)
        DialogUtil.dismissDialog()
    }

    /**
     * Gallery codes need both RESULT_OK and a non-null data uri. Camera codes need only RESULT_OK,
     * since they use mFileUri. _FOR_PICTURE results go to handlerPictureUri, and _FOR_ICON results
     * go to vm.crop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_PICTURE -> {
                if (data != null && resultCode == RESULT_OK) {
                    // 从系统图库中选择一张图片
                    val uri = data.data
                    if (uri != null) {
                        handlerPictureUri(uri)
                    }
                }
            }
            // The image was written to mFileUri, so no Intent data is needed here.
            PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_PICTURE -> {
                if (resultCode == RESULT_OK) {
                    //拍完照会回掉
                    handlerPictureUri(mFileUri)
                }
            }
            PHOTO_REQUEST_CODE_CHOSE_A_PHOTO_FOR_ICON -> {
                if (data != null && resultCode == RESULT_OK) {
                    // 从系统图库中选择一张图片
                    val uri = data.data
                    if (uri != null) {
                        vm.crop(this, uri)
                    }
                }
            }
            PHOTO_REQUEST_CODE_TAKE_A_PHOTO_FOR_ICON -> {
                if (resultCode == RESULT_OK) {
                    //拍完照会回掉
                    vm.crop(this, mFileUri)
                }
            }
            // Reads the crop output from vm.mUriTempFile, not from the returned Intent. use closes
            // the stream after decoding.
            PHOTO_REQUEST_CUT -> {
                if (data != null && resultCode == RESULT_OK) {
                    try {
                        mBitmap = contentResolver?.openInputStream(vm.mUriTempFile!!)?.use {
                            BitmapFactory.decodeStream(it)
                        }
                        // The listener is called before handlerIconBitmap, and both receive the
                        // same value, which may be null.
                        choosePicListener?.handlerPicBitmap(mBitmap)
                        handlerIconBitmap(mBitmap)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        mBitmap = null
                    }
                    // Runs after either outcome, with whatever mBitmap holds at that point. Its
                    // Boolean result arrives later through saveFileResult.
                    vm.saveFile(this, "head", mBitmap)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Called from the saveFileResult observer with the cache path; it does nothing unless
     * overridden.
     */
    protected open fun handlerIconPath(imgPath: String) {

    }

    /**
     * Called with the cropped bitmap, possibly null, before the listener's path callback runs.
     */
    protected open fun handlerIconBitmap(mBitmap: Bitmap?) {

    }

    /**
     * Receives uncropped results from the _FOR_PICTURE flows: the picked gallery uri, or mFileUri
     * after a capture.
     */
    protected open fun handlerPictureUri(uri: Uri?) {

    }

    /**
     * Returns null for a null uri. On N and later it always copies the content into filesDir.
     * Older versions resolve document uris by authority, plain content uris through the _data
     * column, and file uris directly. Anything else returns null.
     */
    protected fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFilePathForN(context, uri)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                context, uri
            )
        ) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri!!)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // For a document id such as primary:DCIM/a.jpg, type is primary and the result is
                // the external storage root plus /DCIM/a.jpg. Other volume types return null.
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                return if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    null
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(
                        id
                    )
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                // An id such as image:17 selects the Images collection and queries _id=? with 17.
                // The video and audio prefixes pick their own collections.
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                when (type) {
                    "image" -> {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        // Also reached by document uris whose authority matches none of the three checks.
        return null
    }

    /**
     * 通过uri获取文件并保存到特定目录:androidN以上版本
     */
    private fun getFilePathForN(context: Context, uri: Uri): String? {
        // Copies the uri's content into filesDir under its display name and returns that file's
        // path. Any exception is printed and yields null. Resources closed on the success path are
        // closed again in finally, where closeQuietly ignores any error.
        var returnCursor: Cursor? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            returnCursor = context.contentResolver.query(uri, null, null, null, null)
            val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            /*
             * Get the column indexes of the data in the Cursor,
             *     * move to the first row in the Cursor, get the data,
             *     * and display it.
             * */
            returnCursor.moveToFirst()
            // Keeps only the last path segment of the display name, so a/b.jpg becomes b.jpg.
            val name = File(returnCursor.getString(nameIndex)).name
            val file = File(context.filesDir, name)
            // The copy is made only when the target's canonical parent is exactly filesDir. For a
            // name of .., the canonical file is filesDir's parent, so the method returns null
            // without writing.
            if (file.canonicalFile.parentFile != context.filesDir.canonicalFile) {
                returnCursor.close()
                return null
            }
            inputStream = context.contentResolver.openInputStream(uri)
            // A null stream skips the copy and falls through to return null.
            if (inputStream != null) {
                // FileOutputStream truncates any existing file of the same name in filesDir.
                outputStream = FileOutputStream(file)
                var read: Int
                val maxBufferSize = 1 * 1024 * 1024
                val bytesAvailable = inputStream.available()

                // 缓冲区不能为空，否则read()始终返回0
                val bufferSize = Math.max(Math.min(bytesAvailable, maxBufferSize), 1024)
                val buffers = ByteArray(bufferSize)
                while (inputStream.read(buffers).also { read = it } != -1) {
                    outputStream.write(buffers, 0, read)
                }
                returnCursor.close()
                inputStream.close()
                outputStream.close()
                return file.path
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(returnCursor)
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
        return null
    }

    /**
     * Lets the finally block close every resource even when one close throws, or when it was
     * already closed.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Queries only the MediaStore _data column and returns its value from the first row. It
     * returns null when there is no cursor, no rows, or an IllegalArgumentException. The uri must
     * not be null.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        // Images.Media.DATA is the _data column, which has the same name in the video and audio
        // collections used by getPath.
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(
            column
        )
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } catch (ex: IllegalArgumentException) {
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * These three checks compare only the uri authority, so a uri from any other provider matches
     * none of them.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
