/*
 * Builds an issue report from a required product model, an optional device, a required title, a
 * required description and up to three photos, then sends it with vm.sendReport and closes with
 * RESULT_OK once reportValue emits true. initUi fills the shared row layouts and then calls
 * initListener and initColorList, which add the length filters, text watchers and the horizontal
 * photo strip. Product and device values come back through onActivityResult from the two selection
 * screens. Photos arrive through handlerPictureUri or the crop and photo results, and each one is
 * inserted before the trailing "add picture" placeholder. The fields model, deviceID, path and
 * photoTotal are written by these callbacks and read on confirm, and photo picking is blocked
 * until the permission callbacks set hasAllow.
 */
package com.velrivik.tsmart.ui.mine.report

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseChoosePictureActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.selectDevice.SelectDeviceActivity
import com.velrivik.tsmart.ui.selectType.SelectDeviceTypeActivity
import com.velrivik.tsmart.vm.ReportViewModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

@Route(path = "/main/ReportIssueActivity")
class ReportIssueActivity : BaseChoosePictureActivity<ReportViewModel>() {
    /**
     * Request code for the product type screen; onActivityResult handles it in its SELECT_TYPE
     * branch.
     */
    private var SELECT_TYPE: Int = 0
    /**
     * Set only by the permission callbacks for request 0. While it is false, a tap on any photo
     * strip item other than a delete icon shows a toast and picks nothing.
     */
    var hasAllow = false
    override fun getCenterLayoutId(): Int {
        return R.layout.home_activity_report
    }

    /**
     * Asks for camera and storage access with request code 0; the outcome arrives in
     * onPermissionsSuccess or onPermissionsFailure, which set hasAllow.
     */
    override fun initData() {
        super.initData()
        getPermissionsManager()?.requestPermissions(
            0,
            this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.report_issue_title))
        // A missing extra becomes an empty string. A non-empty value pre-fills the product row
        // below, so confirm passes the product check without opening the selector.
        model = intent.getStringExtra("model") ?: ""
        findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.title).text = getString(R.string.product_model)
        // Clearing the product puts back the grey hint, swaps the delete icon for the arrow and
        // empties model, so the next confirm stops at the product check again.
        findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                this@ReportIssueActivity,
                R.color.color_text_A2A2A2))
            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).text = getString(R.string.select_product_model)
            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            model = ""
        }
        findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
        // Pre-filled state: normal text colour, delete icon shown, arrow hidden, and isSelected
        // false, because confirm sets isSelected to true to mark a row in error.
        if (!model.isNullOrEmpty()) {
            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                this@ReportIssueActivity,
                R.color.color_text_normal))
            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).text = model
            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
            findViewById<View>(R.id.product_layout).isSelected = false
        }
        findViewById<View>(R.id.product_layout).setOnClickListener(this)


        // The device row is optional: its asterisk is hidden and confirm never checks deviceID.
        findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.asterisk).visibility = View.GONE
        findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.title).text = getString(R.string.my_devices)
        findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.text_value).text = getString(R.string.select_a_device)
        // Clearing the device resets only the device row and deviceID; the model filled in by a
        // device selection stays.
        findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                this@ReportIssueActivity,
                R.color.color_text_A2A2A2))
            findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.text_value).text = getString(R.string.select_a_device)
            findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            deviceID = ""
        }
        findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
        findViewById<View>(R.id.device_layout).setOnClickListener(this)

        findViewById<View>(R.id.title_layout).findViewById<TextView>(R.id.title).text = getString(R.string.report_title)
        // Focus starts in the title field, so the title is the first field that receives typing.
        findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).hint = ""
        findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).requestFocus()
        findViewById<View>(R.id.title_layout).findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).setText("")
        }
        // Tapping anywhere on the description row focuses its field and opens the keyboard through
        // onClick.
        findViewById<View>(R.id.description_layout).setOnClickListener(this)
        findViewById<View>(R.id.description_layout).findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value).setText("")
        }
        findViewById<View>(R.id.description_layout).findViewById<TextView>(R.id.text_tips).visibility = View.GONE
        initListener()
        initColorList()
    }

    /**
     * Adds the confirm click handler, and for the title and description fields a watcher plus a
     * length filter, with caps of 100 and 200 characters.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The error tip and the row's isSelected flag are cleared only while the text is
                // non-blank and under 100 characters, so at exactly 100 an earlier error stays
                // visible. The delete icon is shown whenever the text is not blank.
                if (!s.isNullOrBlank() && s.toString().length < 100){
                    findViewById<TextView>(R.id.tv_title_fail_tips).visibility = View.GONE
                    findViewById<View>(R.id.title_layout).isSelected = false
                }

                findViewById<View>(R.id.title_layout).findViewById<ImageView>(R.id.iv_delete).visibility = if (s.isNullOrBlank()) {
                    View.GONE
                } else View.VISIBLE
            }

        })
        findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).filters =
            arrayOf(object : InputFilter{
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // dValue is the length dest will have after the replaced range [dstart, dend)
                    // is removed, and kaValue is the room left under 100. Example: with 95
                    // characters in the field, no selection and an 8-character paste, dValue is 95
                    // and kaValue is 5.
                    val dValue = dest!!.length - (dend - dstart)
                    val kaValue = 100 - dValue
                    // A full field rejects the whole input by returning an empty replacement and
                    // shows the over-length message.
                    if (kaValue <= 0){
                        findViewById<TextView>(R.id.tv_title_fail_tips).text = "The title exceeded 100 characters."
                        findViewById<TextView>(R.id.tv_title_fail_tips).visibility = View.VISIBLE
                        return ""
                    }else {
                        // Under the InputFilter contract, null keeps the input unchanged, which
                        // applies when all of source[start, end) fits.
                        if (kaValue >= end - start) {
                            return null
                        } else {
                            // temp is the end index of the part that fits. Continuing the example,
                            // start 0 gives temp 5, so source[0, 5) is kept.
                            val temp = kaValue + start
                            // If the cut would end on a high surrogate, the last char is dropped
                            // so a surrogate pair is not split. Example: kaValue 1 with a two-char
                            // emoji gives temp - 1 == start, so nothing is inserted.
                            if (Character.isHighSurrogate(source!![temp - 1])) {
                                if (temp - 1 != start) {
                                } else {
                                    return ""
                                }
                                return source.subSequence(start, temp - 1)
                            }
                            return source.subSequence(start, temp)
                        }
                    }
                }

            })
        findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same handling as the title watcher, with a threshold of 200 for clearing the
            // description error.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrBlank() && s.toString().length < 200){
                    findViewById<TextView>(R.id.tv_description_fail_tips).visibility = View.GONE
                    findViewById<View>(R.id.description_layout).isSelected = false
                }
                findViewById<View>(R.id.description_layout).findViewById<ImageView>(R.id.iv_delete).visibility = if (s.isNullOrBlank()) {
                    View.GONE
                } else View.VISIBLE
            }
        })
        findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value).filters =
            arrayOf(object : InputFilter{
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // Same room calculation as the title filter, with a cap of 200; the message
                    // comes from a string resource.
                    val dValue = dest!!.length - (dend - dstart)
                    val kaValue = 200 - dValue
                    if (kaValue <= 0){
                        findViewById<TextView>(R.id.tv_description_fail_tips).text = getString(R.string.report_content_max_tips)
                        findViewById<TextView>(R.id.tv_description_fail_tips).visibility = View.VISIBLE
                        return ""
                    }else {
                        if (kaValue >= end - start) {
                            return null
                        } else {
                            val temp = kaValue + start
                            if (Character.isHighSurrogate(source!![temp - 1])) {
                                if (temp - 1 != start) {
                                } else {
                                    return ""
                                }
                                return source.subSequence(start, temp - 1)
                            }
                            return source.subSequence(start, temp)
                        }
                    }
                }

            })
    }

    /**
     * v is matched by identity against views looked up again on each click. The product and device
     * rows open their selectors under the SELECT_TYPE and SELECT_DEVICE request codes.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v) {
            findViewById<View>(R.id.product_layout) -> {
                val intent = Intent(this, SelectDeviceTypeActivity::class.java)
                intent.putExtra("title", getString(R.string.product_model_title))
                startActivityForResult(intent, SELECT_TYPE)
            }
            findViewById<View>(R.id.device_layout) -> {
                val intent = Intent(this, SelectDeviceActivity::class.java)
                intent.putExtra("title", getString(R.string.home_my_devices))
                startActivityForResult(intent, SELECT_DEVICE)
            }
            // Checks run in order: product, then title, then description. The first failure shows
            // its tip, sets that row's isSelected to true and returns. isBlank means text made
            // only of whitespace counts as empty.
            findViewById<TextView>(R.id.btn_confirm) -> {
                val description = findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value).text.toString()
                val title = findViewById<View>(R.id.title_layout).findViewById<EditText>(R.id.text_value).text.toString()
                val files = ArrayList<File>()
                if (model.isNullOrEmpty()){
                    findViewById<TextView>(R.id.tv_product_fail_tips).visibility = View.VISIBLE
                    findViewById<View>(R.id.product_layout).isSelected = true
                    return
                }
                if (title.isBlank()){
                    findViewById<TextView>(R.id.tv_title_fail_tips).text = getString(R.string.issue_no_title_tips)
                    findViewById<TextView>(R.id.tv_title_fail_tips).visibility = View.VISIBLE
                    findViewById<View>(R.id.title_layout).isSelected = true
                    return
                }
                if (description.isBlank()){
                    findViewById<TextView>(R.id.tv_description_fail_tips).text = getString(R.string.issue_no_description_tips)
                    findViewById<TextView>(R.id.tv_description_fail_tips).visibility = View.VISIBLE
                    findViewById<View>(R.id.description_layout).isSelected = true
                    return
                }
                // The "add picture" placeholder, gone once three photos are in, holds no file
                listAdapter.items.forEachIndexed { index, photoItem ->
                    if (!photoItem.isAdd){
                        files.add(File(photoItem.path))
                    }
                }
                // deviceID may still be empty here. Files are passed in the order they appear in
                // the strip.
                vm.sendReport(deviceID,model, description, title, files)
            }
            findViewById<View>(R.id.description_layout) -> {
                findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value).requestFocus()
                // Focus is requested first so the keyboard attaches to the description field.
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById<View>(R.id.description_layout).findViewById<EditText>(R.id.text_value),
                    0);
            }
        }
    }

    /**
     * Overrides the base hook with an empty body, so no observer is removed here.
     */
    override fun removeObserverLiveData() {

    }

    override fun observeLiveData() {
        super.observeLiveData()
        // Only a true value closes the screen; false leaves the form as it is for another attempt.
        vm.reportValue.observe(this, Observer {
            if (it){
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Assigned in initColorList, which initUi calls. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: BaseRecyclerAdapter<PhotoItem>

    private fun initColorList() {
        listAdapter = object : BaseRecyclerAdapter<PhotoItem>(this, R.layout.report_photo_item) {
            // The placeholder shows a fixed drawable with its delete icon hidden. A photo shows
            // its delete icon and loads from its path with Glide's memory and disk caches skipped,
            // so each bind reads the file again.
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                val item = getItem(position)
                if (item?.isAdd == true){
                    (holder.getView(R.id.del_image) as ImageView?)?.visibility = View.GONE
                    (holder.getView(R.id.image) as ImageView).setImageResource(R.drawable.mine_report_picture)
                }else {
                    val userOptions: RequestOptions = RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                    (holder.getView(R.id.del_image) as ImageView?)?.visibility = View.VISIBLE
                    Glide.with(this@ReportIssueActivity).applyDefaultRequestOptions(userOptions).load(item?.path).into(holder.getView(R.id.image) as ImageView)
                }
            }

        }
        listAdapter.setClickListener(itemClickListener)
        // Taps on a delete icon or on an image are routed to itemClickListener, which tells them
        // apart by view id.
        listAdapter.setClickViewIds(arrayListOf(R.id.del_image, R.id.image))
        findViewById<RecyclerView>(R.id.photo_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.photo_list).adapter = listAdapter
        findViewById<RecyclerView>(R.id.photo_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts a 10dp gap after every item, including the last.
                outRect.right = DensityUtil.dip2px(this@ReportIssueActivity, 10f)
            }
        })
        // The strip starts with the placeholder as its only item.
        val photoItem = PhotoItem()
        photoItem.path = ""
        photoItem.isAdd = true
        listAdapter.addData(photoItem)
    }

    private val itemClickListener = object : RecyclerItemClick<PhotoItem>{
        override fun onItemClick(
            adapter: BaseRecyclerAdapter<PhotoItem>,
            view: View,
            position: Int
        ) {
            // After a removal the placeholder is added back at the end if none is left. Example:
            // three photos and no placeholder, delete one, so two photos plus an appended
            // placeholder make three items.
            if (view.id == R.id.del_image){
                adapter.remove(position)
                var hasAdd = false
                adapter.items.forEach {
                    if (it.isAdd){
                        hasAdd = true
                        return@forEach
                    }
                }
                if (!hasAdd){
                    val photoItem = PhotoItem()
                    photoItem.path = ""
                    photoItem.isAdd = true
                    listAdapter.addData(photoItem)
                }
            }else {
                // Every image tap, including one on an existing photo, reaches this branch, so
                // without permission only the toast appears.
                if (!hasAllow){
                    playToast(R.string.net_not_permission_camera)
                    return
                }
                // The picker opens only while the "add picture" item is listed.
                if (listAdapter.itemCount < 4 && listAdapter.items.any { it.isAdd }) {
                    chooseAPic()
                }
            }
        }

    }

    private val SCAN_OPEN_PHONE = 1// 打开手机相册requestCode
    private val PHONE_CAMERA = 2// 拍照requestCode
    private val PHONE_CROP = 3// 将图片截成小图标
    /**
     * Request code for the device selection screen.
     */
    private val SELECT_DEVICE = 4
    /**
     * Incremented after each added photo and never decreased, so the pic<n>.jpg names written in
     * handlerPictureUri do not repeat while the activity lives.
     */
    var photoTotal = 0
    var deviceID = ""
    var model = ""
    /**
     * Path of the last saved photo. It is also the file the crop intents write to, and the file
     * added on a PHONE_CROP result.
     */
    var path = ""
    /**
     * Request code whose result carries a file path in the "pic" extra.
     */
    protected var REQ_Photos = 1103


    /**
     * Resolves the Uri to a file path and skips a null result. The bitmap is scaled down with
     * FileUtil.getSmallBitmap for 480 by 800, then written as JPEG at quality 80 into the app's
     * private files directory, and that file is added to the strip.
     */
    override fun handlerPictureUri(uri: Uri?){
        super.handlerPictureUri(uri)
        val filePath = getPath(this, uri)
        if (filePath != null) {
            val bitmap = FileUtil.getSmallBitmap(filePath, 480, 800)
            val filename = "pic" + photoTotal + ".jpg"
            val fos: FileOutputStream = openFileOutput(filename,
                Context.MODE_PRIVATE
            )
            // use closes the stream even if compress or flush throws.
            fos.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
            }
            val file = getFileStreamPath(filename)
            path = file.path
            val item = PhotoItem()
            item.path = file.path
            item.isAdd = false
            LogUtil.i("0000path=$path   photoTotal=$photoTotal")
            // Inserting at items.size - 1 places the photo before the last item, which is the
            // placeholder while fewer than three photos are listed. Example: placeholder plus two
            // photos gives index 2, producing four items.
            listAdapter.addData(listAdapter.items.size - 1, item)
            // Four items means three photos plus the placeholder at index 3; removing it holds the
            // strip at three photos.
            if (listAdapter.itemCount == 4){
                listAdapter.remove(3)
            }
            photoTotal++
        }
    }

    fun initGlideOption() {
    }

    /**
     * Set to the file Uri that the crop screen is told to write to.
     */
    var mCutUri: Uri? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancellation, is ignored for every request
        // code.
        if (resultCode == RESULT_OK) {
            // A picked gallery image is sent to cropping; data may be null, and then no source Uri
            // is set on the crop intent.
            if (requestCode == SCAN_OPEN_PHONE) {
                var uri: Uri? = null
                if (data != null) {
                    uri = data.data
                }
                //打开相册
                val intent = CutForPhoto(uri)
                startActivityForResult(intent, PHONE_CROP)
            } else if (requestCode == PHONE_CAMERA) {
                //打开相机
                var intent = CutForCamera(com.velrivik.base.constant.Constant.BASE_PATH, "output.png")
                startActivityForResult(intent, PHONE_CROP)
            } else if (requestCode == PHONE_CROP) {
                //裁减图片
                val item = PhotoItem()
                item.path = path
                item.isAdd = false
                listAdapter.addData(listAdapter.items.size - 1, item)
                if (listAdapter.itemCount == 4){
                    listAdapter.remove(3)
                }
                photoTotal++
            }else if (requestCode == REQ_Photos) {
                // data is required to be non-null here; a missing "pic" extra becomes the string
                // "null" through toString.
                val str = data!!.extras?.getString("pic").toString()
                val item = PhotoItem()
                item.path = str
                item.isAdd = false
                listAdapter.addData(listAdapter.items.size - 1, item)
                if (listAdapter.itemCount == 4){
                    listAdapter.remove(3)
                }
                photoTotal++
            }else if (requestCode == SELECT_TYPE){
                // A chosen product sets model, fills the product row and clears the product error.
                // A result without a "product" extra changes nothing.
                data?.getParcelableExtra<TBProduct>("product")?.let { product ->
                    model = product.model
                    findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                        this@ReportIssueActivity,
                        R.color.color_text_normal))
                    findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).text = product.model
                    findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                    findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
                    findViewById<View>(R.id.product_layout).isSelected = false
                    findViewById<TextView>(R.id.tv_product_fail_tips).visibility = View.GONE
                }
            }else if (requestCode == SELECT_DEVICE){
                // All three extras, model, name and deviceId, must be present, otherwise nothing
                // changes. A device choice also fills the product row with the device's model, so
                // confirm passes the product check.
                data?.getStringExtra("model")?.let { model ->
                    data?.getStringExtra("name")?.let { name ->
                        data?.getStringExtra("deviceId")?.let { deviceId ->
                            this.model = model
                            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                                this@ReportIssueActivity,
                                R.color.color_text_normal))
                            findViewById<View>(R.id.product_layout).findViewById<TextView>(R.id.text_value).text = model
                            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                            findViewById<View>(R.id.product_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

                            findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.text_value).setTextColor(ContextCompat.getColor(
                                this@ReportIssueActivity,
                                R.color.color_text_normal))
                            findViewById<View>(R.id.device_layout).findViewById<TextView>(R.id.text_value).text = name
                            findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                            findViewById<View>(R.id.device_layout).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

                            findViewById<TextView>(R.id.tv_product_fail_tips).visibility = View.GONE
                            findViewById<View>(R.id.device_layout).isSelected = false
                            findViewById<View>(R.id.product_layout).isSelected = false
                            deviceID = deviceId
                        }
                    }
                }
            }
        }

    }


    private fun takePhoto() {
        val file = File(Constant.BASE_PATH.toString() + "output.png")
        createIfNotExists(file.path)
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                this,
                "com.soldaren.smartlight.provider", file
            ) //通过FileProvider创建一个content类型的Uri
        } else {
            imageUri = Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, PHONE_CAMERA)
    }

    /**
     * Replaces the file at path with an empty one and makes it the crop output. The extras ask the
     * crop action for a 1:1 result of 50dp by 50dp, converted to pixels, written as JPEG to that
     * file rather than returned in the result.
     */
    private fun CutForPhoto(uri: Uri?): Intent {
        val intent = Intent("com.android.camera.action.CROP")
        val file = File(this.path)
        if (file.exists()) file.delete()
        createIfNotExists(file.path)
        val uritempFile = Uri.fromFile(file)
        mCutUri = uritempFile
        //切割
        intent.putExtra("crop", true)
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", DensityUtil.dip2px(this, 50f))
        intent.putExtra("outputY", DensityUtil.dip2px(this, 50f))
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        if (uri != null) {
            intent.setDataAndType(uri, "image/*")
        }
        if (uritempFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile)
        }
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        return intent
    }

    /**
     * Same crop setup as CutForPhoto, but the source is camerapath/imgname. On API 24 and later it
     * is sent as a FileProvider Uri with read permission granted. An IOException is logged, and
     * null is returned.
     */
    private fun CutForCamera(camerapath: String, imgname: String): Intent? {
        try {
            val file = File(path)
            if (file.exists()) file.delete()
            createIfNotExists(file.path)
            val intent = Intent("com.android.camera.action.CROP")
            val origUri =
                File(camerapath, imgname)
            val origUris: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                origUris = FileProvider.getUriForFile(
                    this,
                    "com.soldaren.smartlight.provider", origUri
                )
            } else {
                origUris = Uri.fromFile(origUri)
            }
            val uritempFile: Uri
            uritempFile = Uri.fromFile(file)
            mCutUri = uritempFile
            //切割
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", DensityUtil.dip2px(this, 50f))
            intent.putExtra("outputY", DensityUtil.dip2px(this, 50f))
            intent.putExtra("scale", true)
            intent.putExtra("return-data", false)
            if (origUris != null) {
                intent.setDataAndType(origUris, "image/*")
            }
            if (uritempFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile)
            }
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            return intent
        } catch (e: IOException) {
            Log.e("dengjinrong", "e=$e")
        }
        return null
    }

    /**
     * Makes the parent directories and an empty file when they are missing. A path with no parent
     * returns at once, and a failed create is only logged.
     */
    fun createIfNotExists(path: String?) {
        val file = File(path)
        if (file.parentFile == null) {
            return
        }
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                Log.e("dengjinrong", "" + e)
            }
        }
    }

    /**
     * Only request code 0 changes hasAllow; other codes fall through.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when(requestCode){
            0 -> {
                hasAllow = true
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        when(requestCode){
            0 -> {
                hasAllow = false
            }
        }
    }

    /**
     * Returns true when every character is a digit, an ASCII letter, or one of the listed
     * punctuation marks or a space. An empty name returns true. Example: "ab 1!" gives true, while
     * "é" gives false.
     */
    private fun checkLegalCharacters(name: String): Boolean {
        val numfpattern: Pattern = Pattern.compile("[0-9]*")
        val numSpattern: Pattern = Pattern.compile("[a-zA-Z]")
        // Each character is tested as a one-character substring against both patterns, so "[0-9]*"
        // matches a single digit here.
        for (i in 0 until name.length) {
            val substring = name.substring(i, i + 1)
            val isnum: Matcher = numfpattern.matcher(substring)
            val isnums: Matcher = numSpattern.matcher(substring)
            if (!isnum.matches() && !isnums.matches() && !"`~!@#$%^&*()-_=+,.;':|><? ".contains(substring)
            ) {
                return false
            }
        }
        return true
    }
}
