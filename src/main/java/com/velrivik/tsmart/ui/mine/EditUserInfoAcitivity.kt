/*
 * Shows the signed-in user's profile (avatar, name, account email) and sends each row tap into an
 * edit flow. initUi fills the views from TSmartApi's login user and asks for camera and storage
 * permission with request code 0. The permission callbacks set hasAllow, which the photo row needs
 * before it opens the picker. New avatars come either from choosePicAndCrop or from a chain of
 * pick or capture, then crop, handled in onActivityResult, and both end in vm.modifyAvartar.
 * observeLiveData then shows the new avatar and broadcasts a refresh event.
 */
package com.velrivik.tsmart.ui.mine

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.velrivik.base.BaseChoosePictureActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.CircleImageView
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.vm.EditUserInfoVm

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus

class EditUserInfoAcitivity : BaseChoosePictureActivity<EditUserInfoVm>() {
    /**
     * Starts false and changes only in the permission callbacks for request code 0, so the photo
     * row shows a toast until permission is granted.
     */
    var hasAllow=false
    /**
     * Request code whose result intent carries the chosen image path in its "pic" extra.
     */
    protected var REQ_Photos = 1103

    /**
     * SCAN_OPEN_PHONE (gallery pick) and PHONE_CAMERA (capture) each go on to a crop started with
     * PHONE_CROP; these values differ from 0 (name edit) and 1103, so onActivityResult can tell
     * them apart.
     */
    private val SCAN_OPEN_PHONE = 0x0001
    private val PHONE_CAMERA = 0x0002
    private val PHONE_CROP = 0x0003

    /**
     * Both crop builders set this to the file URI of the crop output.
     */
    var mCutUri: Uri? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_userinfo
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.my_profile))

            // The avatar and name are filled only when appUserInfo is present; the account email
            // below is set in every case.
            if (TSmartApi.TSmartUser().loginUser().appUserInfo != null) {
                if (TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl != null) {
                    Glide.with(this)
                        .load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                        .into(findViewById<CircleImageView>(R.id.user_image))
                }
                // A null name and an empty name both show the "No set" placeholder, which onClick
                // turns back into an empty string.
                if (TSmartApi.TSmartUser().loginUser().userName != null) {
                    if (TSmartApi.TSmartUser().loginUser().userName.length!=0) {
                        findViewById<TextView>(R.id.text_name).setText(TSmartApi.TSmartUser().loginUser().userName)
                    } else {
                        findViewById<TextView>(R.id.text_name)
                            .setText("No set")
                    }
                } else {
                    findViewById<TextView>(R.id.text_name)
                        .setText("No set")
                }
            }
            // request code 0 is checked in onPermissionsSuccess / onPermissionsFailure
            getPermissionsManager()?.requestPermissions(0,this,
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )

        // The activity is the listener for every row, and onClick tells the rows apart by
        // comparing the clicked view with these same views.
        findViewById<View>(R.id.photo_item).setOnClickListener(this)
        findViewById<View>(R.id.name_item).setOnClickListener(this)
        findViewById<View>(R.id.change_pwd_item).setOnClickListener(this)
        findViewById<View>(R.id.delete_account_item).setOnClickListener(this)
        findViewById<TextView>(R.id.text_account)
            .setText(TSmartApi.TSmartUser().loginUser().email)
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            findViewById<View>(R.id.photo_item) -> {
                if(!hasAllow){
                    playToast("Please enable access to the camera for Brightly")
                    return
                }
                // Only the path callback is used: the picked image path goes straight to the view
                // model for upload, and the bitmap callback does nothing.
                choosePicAndCrop(object : BaseChoosePictureActivity.ChoosePicListener {
                    override fun handlerPicBitmap(mBitmap: Bitmap?) {
                    }

                    override fun handlerPicPath(imgPath: String) {
                        vm.modifyAvartar(imgPath)
                    }
                })
            }
            findViewById<View>(R.id.name_item) -> {
                var name=""
                // Keeps the placeholder text from being sent to the name editor as if it were a
                // real name.
                if(findViewById<TextView>(R.id.text_name).text.toString().equals("No set")){
                    name=""
                }else{
                    name=findViewById<TextView>(R.id.text_name).text.toString()
                }

                var intent = Intent(this, EditNameActivity::class.java)
                intent.putExtra("name", name)
                // Request code 0 comes back to the branch in onActivityResult that writes the
                // returned name into text_name.
                startActivityForResult(intent, 0)
            }
            findViewById<View>(R.id.change_pwd_item) -> {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                RouterRuler.getInstance()
                    .startChangePWDActivity(this, 11, bundle)
            }
            findViewById<View>(R.id.delete_account_item) -> {
                startActivity(Intent(this,DeleteAccountActivity::class.java))
            }
        }
    }


    override fun observeLiveData() {
        super.observeLiveData()
        // On every new avatar URL, the image is reloaded and an Event of type
        // TYPE_REFRESH_HeadImage is posted on the default EventBus so subscribers can refresh; a
        // null URL is posted as empty content.
        vm.avartarValue.observe(this,object :Observer<String>{
            override fun onChanged(t: String?) {
                Glide.with(this@EditUserInfoAcitivity)
                    .load(t)
                    .into(findViewById<CircleImageView>(R.id.user_image))

                EventBus.getDefault().post(Event().apply {
                    this.type = Event.TYPE_REFRESH_HeadImage
                    this.content = t ?: ""
                })
            }
        })
    }

    /**
     * Only RESULT_OK results are acted on, so a cancelled pick, capture, crop or name edit leaves
     * the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.i("REQ_PhotosrequestCode==$requestCode")
        LogUtil.i("REQ_PhotosresultCode==$resultCode")
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SCAN_OPEN_PHONE -> {
                    LogUtil.i("SCAN_OPEN_PHONE" + data?.data)
                    val uri = data?.data
                    // If the pick returned no URI, the crop intent goes out without data.
                    startActivityForResult(CutForPhoto(uri), PHONE_CROP)
                }
                PHONE_CAMERA -> {
                    LogUtil.i("PHONE_CAMERA")
                    // CutForCamera returns null only from its IOException catch, and in that case
                    // the !! here throws.
                    startActivityForResult(CutForCamera(Constant.BASE_PATH, "output.png")!!, PHONE_CROP)
                }
                // Uploads the file both crop builders name as their output; the path is joined by
                // plain concatenation, so BASE_PATH must end with a separator.
                PHONE_CROP ->
                    vm.modifyAvartar(
                        Constant.BASE_PATH.toString() + "cutcamera.png"
                    )
                REQ_Photos -> {
                    // data!! throws if the result has no intent, and a missing "pic" extra becomes
                    // the string "null" through toString.
                    val type = (data!!.extras?.getString("pic")).toString()
                    vm.modifyAvartar(type)
                }
                0->{
                    // If the editor returned no "name" extra, toString shows the text "null".
                    var name= data?.getStringExtra("name")
                    findViewById<TextView>(R.id.text_name).setText(name.toString())
                }
                else -> {

                }
            }

        }
    }

    /**
     * Makes sure output.png exists under BASE_PATH, then launches the camera with that file as
     * EXTRA_OUTPUT under PHONE_CAMERA; CutForCamera later reads the same file as the crop source.
     */
    private fun takePhoto(){
        val file = File(Constant.BASE_PATH.toString() + "output.png")

        createIfNotExists(file!!.path)
        var imageCaptureUri : Uri? = null

        if (Build.VERSION.SDK_INT >= 24) {
            imageCaptureUri = FileProvider.getUriForFile(this, "com.soldaren.smartlight.provider", file)
        } else {
            imageCaptureUri = Uri.fromFile(file)
        }
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
            .putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri)

        startActivityForResult(intent, PHONE_CAMERA)
    }
    private fun CutForPhoto(uri: Uri?): Intent{
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the crop app read a content URI it received from the picker.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val path = Constant.BASE_PATH
        val out = "cutcamera.png"
        val f = File(path, out)
        // Deleting and then recreating the file leaves an empty output at the fixed path, so an
        // earlier crop cannot linger there.
        if(f.exists()){
            f.delete()
        }
        createIfNotExists(f!!.path)

        val fileUri = Uri.fromFile(f)

        mCutUri = fileUri

        intent.putExtra("crop", true)

        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", DensityUtil.dip2px(this, 30f))
        intent.putExtra("outputY", DensityUtil.dip2px(this, 30f))
        intent.putExtra("scale", true)
        // With return-data false, the crop app writes to EXTRA_OUTPUT instead of returning a
        // bitmap inside the result intent.
        intent.putExtra("return-data", false)

        if (uri != null) {
            intent.setDataAndType(uri, "image/*")
        }
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        }
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        return intent
    }

    /**
     * Builds a crop intent whose source is camerapath/imgname (the capture file from takePhoto)
     * and whose output is cutcamera.png under BASE_PATH.
     */
    private fun CutForCamera(camerapath: String, imgname: String): Intent? {
        try {

            val file = File(Constant.BASE_PATH.toString()+"cutcamera.png")
            if(file.exists()){
                file.delete()
            }
            createIfNotExists(file!!.path)
            val intent = Intent("com.android.camera.action.CROP")
            val uritempFile = Uri.fromFile(file)
            val file1 = File(camerapath, imgname)
            var imageCaptureUri : Uri? = null
            // Only the source goes through FileProvider on API 24+, matching the URI takePhoto
            // gave the camera; the output stays a file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                imageCaptureUri = FileProvider.getUriForFile(this, "com.soldaren.smartlight.provider", file1)
            } else {
                imageCaptureUri = Uri.fromFile(file1)
            }
            mCutUri = uritempFile
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", DensityUtil.dip2px(this, 30f))
            intent.putExtra("outputY", DensityUtil.dip2px(this, 30f))
            intent.putExtra("scale", true)
            intent.putExtra("return-data", false)
            if (imageCaptureUri != null) {
                intent.setDataAndType(imageCaptureUri, "image/*")
            }
            if (uritempFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile)
            }
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            return intent
        } catch (e: IOException) {
            Log.e(TAG, "e=$e")
            return null
        }

    }


    /**
     * Creates missing parent directories and an empty file. It returns early when there is no
     * parent, and it only logs an IOException. A null path makes File's constructor throw
     * NullPointerException.
     */
    fun createIfNotExists(path: String?) {
        val file = File(path)
        if (file.parentFile == null) return
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                Log.e(TAG, "" + e)
            }

        }
    }

    override fun removeObserverLiveData() {

    }

    /**
     * Only request code 0 changes hasAllow; all other codes are ignored.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        if(requestCode==0){
            hasAllow=true
        }
    }

    /**
     * A failed request sets hasAllow back to false, so the photo row stays blocked.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        if(requestCode==0){
            hasAllow=false
        }
    }

    companion object {
        private const val TAG = "alexchen"
    }
}
