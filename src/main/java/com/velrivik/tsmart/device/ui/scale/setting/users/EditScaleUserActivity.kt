/*
 * Shows a form for adding or editing a scale user, or for entering a guest's body data, and
 * collects every edit into one working ScaleUserEntity. initData decides the mode from the "user"
 * extra's userId and primaryUser, or from the "type" extra for new users, and fills in defaults.
 * initUi reads that mode to set titles, hidden rows and the avatar, then attaches listeners. The
 * row editors (text input screens, date picker, height picker, picture chooser) all write into
 * tempUser. Confirm validates it and then calls the view model or starts the guest flow, and the
 * LiveData observers close the screen with a result once the view model reports success.
 */
package com.velrivik.tsmart.device.ui.scale.setting.users

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.base.BaseChoosePictureActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogDatePickerData
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.AthleteModeExplainDialog
import com.velrivik.tsmart.device.dialog.UnitEntity
import com.velrivik.tsmart.device.dialog.heightPicker.DialogHeightPickerData
import com.velrivik.tsmart.device.dialog.heightPicker.HeightPickerDialog
import com.velrivik.tsmart.device.ui.scale.setting.TextInputActivity
import com.velrivik.tsmart.device.vm.scale.setting.EditScaleUserVM
import java.text.SimpleDateFormat
import java.util.Calendar

class EditScaleUserActivity : BaseChoosePictureActivity<EditScaleUserVM>() {

    /**
     * Mode values for the "type" extra; the extra is read only when adding a user, since an
     * existing user's mode comes from primaryUser.
     */
    companion object {
        val TYPE_PRIMARY_USER = 1
        val TYPE_NORMAL_USER = 2
        val TYPE_GUEST = 3
    }

    /**
     * Working copy that every editor writes into; it is sent to the view model on save or passed
     * as the "user" extra to the guest screen, and reading it before initData assigns it throws.
     */
    private lateinit var tempUser: ScaleUserEntity

    private var type = TYPE_NORMAL_USER

    /**
     * Request codes that let onActivityResult tell the nickname, email and guest-flow results
     * apart.
     */
    private val REQUEST_CODE_NICKNAME = 1
    private val REQUEST_CODE_EMAIL = 2
    private val REQUEST_CODE_GUEST_MODE = 3
    /**
     * Both picker data objects are created on the first tap of their row and then reused, so the
     * listener and the last selection carry over to later openings.
     */
    lateinit var dialogTimePickerData: DialogDatePickerData
    lateinit var dialogHeightPickerData: DialogHeightPickerData

    /**
     * Placeholder, fallback and error image for the avatar; applied only when loading a freshly
     * uploaded picture, not when showing the starting headUrl.
     */
    val options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.scale_history_pop_metabolivage)
        .fallback(R.drawable.scale_history_pop_metabolivage)
        .error(R.drawable.scale_history_pop_metabolivage);

    override fun getCenterLayoutId(): Int = R.layout.activity_edit_scale_user

    override fun initData() {
        super.initData()
        // With no "user" extra an empty entity is used, which has no userId and so follows the add
        // path below.
        tempUser = intent.getParcelableExtra<ScaleUserEntity>("user") ?: ScaleUserEntity()
        Log.i("UserLog","$tempUser")
        // A non-empty userId means an existing user: primaryUser 1 gives primary mode and anything
        // else gives normal mode, and the "type" extra is ignored.
        if (!TextUtils.isEmpty(tempUser.userId)) {//编辑已有用户
            type = if (tempUser.primaryUser == 1) {
                TYPE_PRIMARY_USER
            }else{
                TYPE_NORMAL_USER
            }
        }else{//添加新用户
            // For a new user the mode and device come from the intent, with normal mode as the
            // default.
            type = intent.getIntExtra("type", TYPE_NORMAL_USER)
            tempUser.deviceId = intent.getStringExtra("deviceId")
            if (type == TYPE_PRIMARY_USER) {//添加主用户
                tempUser.primaryUser = 1
            }
        }

        if (type == TYPE_GUEST) {//访客用户
            // Guests take their weight unit from the launching screen, defaulting to 1.
            tempUser.weightUnit = intent.getIntExtra("weightUnit",1)
        } else if (type == TYPE_PRIMARY_USER) {//主用户
            // Only a new primary user is prefilled from the nickname, email and iconUrl extras; an
            // existing primary user keeps its stored values.
            if (TextUtils.isEmpty(tempUser.userId)) {//新增主用户
                tempUser.nickname = intent.getStringExtra("nickname") ?: ""
                tempUser.email = intent.getStringExtra("email")
                tempUser.headUrl = intent.getStringExtra("iconUrl") ?: ""
            }
        }
        // This runs before initUi attaches the gender listener, so this initial check writes
        // tempUser.gender itself. Any value other than 1, including unset, shows female and is
        // stored as 2.
        if (tempUser.gender == 1) {
            findViewById<RadioGroup>(R.id.rg_gender).check(R.id.rb_male)
        }else{
            findViewById<RadioGroup>(R.id.rg_gender).check(R.id.rb_female)
            tempUser.gender = 2
        }
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        findViewById<PolygonView>(R.id.iv_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_add_icon).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_nickname).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_email).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_birthday).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_height).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_athlete_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
        // The edit title wins whenever a userId exists; a guest has no userId at this point, so a
        // guest gets the guest title and guide text.
        if (!TextUtils.isEmpty(tempUser.userId)) mTitleBar.setTitleText(R.string.edit_member) //编辑
        else if (type == TYPE_GUEST) {
            mTitleBar.setTitleText(R.string.guest)
            findViewById<TextView>(R.id.tv_guide_2).setText(R.string.scale_guest_guide_2)
        } else {//添加成员
            if(TextUtils.isEmpty(tempUser.userId)) mTitleBar.setTitleText(R.string.add_member) //添加
            else mTitleBar.setTitleText(R.string.edit_member)
        }
        // Guests have no avatar, nickname or email rows, which matches the confirm handler
        // skipping those checks in guest mode.
        if (type == TYPE_GUEST) {
            findViewById<ImageView>(R.id.btn_add_icon).visibility = View.GONE
            findViewById<PolygonView>(R.id.iv_icon).visibility = View.GONE
            findViewById<ItemSettingOption>(R.id.layout_nickname).visibility = View.GONE
            findViewById<ItemSettingOption>(R.id.layout_email).visibility = View.GONE
            findViewById<TextView>(R.id.btn_confirm).setText(getString(R.string.next))
            findViewById<TextView>(R.id.tv_guest_tips).visibility = View.VISIBLE
        } else {
            // With no headUrl only the add button shows; otherwise Glide decodes the URL into a
            // Bitmap through a SimpleTarget, because PolygonView takes its picture through
            // setImage.
            if (TextUtils.isEmpty(tempUser.headUrl)) {
                findViewById<ImageView>(R.id.btn_add_icon).visibility = View.VISIBLE
                findViewById<PolygonView>(R.id.iv_icon).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.btn_add_icon).visibility = View.GONE
                findViewById<PolygonView>(R.id.iv_icon).visibility = View.VISIBLE
                Log.i("UserLog", "加载图片 ${tempUser.headUrl}")
                Glide.with(this).asBitmap().load(tempUser.headUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            Log.i("UserLog", "加载到图片")
                            findViewById<PolygonView>(R.id.iv_icon).setImage(resource)
                        }
                    })

            }
        }
        // Delete shows only for a saved non-primary user; a primary user or a not-yet-saved user
        // never sees it.
        if (tempUser.primaryUser==1) {
            findViewById<TextView>(R.id.btn_delete).visibility = View.GONE
        }else{
            if (!TextUtils.isEmpty(tempUser.userId)) {
                findViewById<TextView>(R.id.btn_delete).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.btn_delete).visibility = View.GONE
            }
        }
        if (!TextUtils.isEmpty(tempUser.nickname))
            findViewById<ItemSettingOption>(R.id.layout_nickname).rightText = tempUser.nickname
        if (!TextUtils.isEmpty(tempUser.email))
            findViewById<ItemSettingOption>(R.id.layout_email).rightText = tempUser.email
        if (!TextUtils.isEmpty(tempUser.birthday)) {
            // Birthdays are stored as yyyy-MM-dd and shown as MM/dd/yyyy, so "1990-05-07" becomes
            // "05/07/1990".
            val arr = tempUser.birthday.split("-")
            findViewById<ItemSettingOption>(R.id.layout_birthday).rightText =
                "${arr[1]}/${arr[2]}/${arr[0]}"
        }

        // With heightUnit 1 the stored value is shown whole in cm, truncated, so "172.9" shows
        // "172cm"; any other unit passes the same stored number to cmToInch for display.
        if (!TextUtils.isEmpty(tempUser.height)) {
            findViewById<ItemSettingOption>(R.id.layout_height).rightText =
                 if (tempUser.heightUnit == 1) {
                    "${tempUser.height.toDouble().toInt()}cm"
                } else {
                    UnitConversionUtil.cmToInch(tempUser.height.toDouble())
                }
        }

        // The initial state is set before the change listener is attached, so loading the stored
        // value does not open the explainer dialog.
        findViewById<ItemSettingOption>(R.id.layout_athlete_mode).isRightChecked =
            tempUser.athleteMode == 1
        findViewById<ItemSettingOption>(R.id.layout_athlete_mode)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Log.i("UserLog", "运动员模式 $isChecked")
                // Every user toggle shows the explainer and stores athleteMode as 1 or 0.
                val dialog = AthleteModeExplainDialog(this)
                dialog.show()
                //切换了才显示
                tempUser.athleteMode = if (isChecked) 1 else 0
                Log.i("UserLog", "tempUser.athleteMode ${tempUser.athleteMode}")
            }

        // The male button maps to 1 and any other checked id maps to 2, the same mapping initData
        // uses.
        findViewById<RadioGroup>(R.id.rg_gender).setOnCheckedChangeListener { group, checkedId ->
            tempUser.gender = if (checkedId == R.id.rb_male) 1 else 2
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The chooser gives two callbacks: the file path is uploaded, and only the upload's
            // result sets headUrl (see uploadFileResultLiveData), while a non-null bitmap is shown
            // at once as a local preview.
            R.id.iv_icon, R.id.btn_add_icon -> {
                choosePicAndCrop(object :BaseChoosePictureActivity.ChoosePicListener{
                    override fun handlerPicPath(imgPath: String) {
                        vm.uploadImage(imgPath)
                    }

                    override fun handlerPicBitmap(mBitmap: Bitmap?) {
                        if (mBitmap!=null) {
                            findViewById<ImageView>(R.id.btn_add_icon).visibility = View.GONE
                            findViewById<PolygonView>(R.id.iv_icon).visibility = View.VISIBLE
                            findViewById<PolygonView>(R.id.iv_icon).setImage(mBitmap)
                        }
                    }
                })
            }
            // Opens the text input screen seeded with the current row text; the entered value
            // comes back under "text" and is handled in onActivityResult.
            R.id.layout_nickname -> {//修改昵称
                startActivityForResult(
                    TextInputActivity.getIntent(
                        this, TextInputActivity.INPUT_TYPE_NAME,
                        findViewById<ItemSettingOption>(R.id.layout_nickname).rightText,
                        getString(R.string.nickname), ""
                    ), REQUEST_CODE_NICKNAME
                )
            }
            R.id.layout_email -> {//邮箱
                startActivityForResult(
                    TextInputActivity.getIntent(
                        this, TextInputActivity.INPUT_TYPE_EMAIL,
                        findViewById<ItemSettingOption>(R.id.layout_email).rightText,
                        getString(R.string.e_mail), ""
                    ), REQUEST_CODE_EMAIL
                )
            }
            R.id.layout_birthday -> {//出生日期
                // The listener is attached only once, when the data object is first created.
                if (!this::dialogTimePickerData.isInitialized) {
                    dialogTimePickerData = DialogDatePickerData()
                    dialogTimePickerData.confirmListener = object :
                        DialogDatePickerData.OnConfirmListener {
                        override fun onConfirm(entity: DialogDatePickerData) {
                            val calendar = Calendar.getInstance()
                            // Calendar months count from zero, so the picker's month is reduced by
                            // one: a selectedMonth of 3 sets March.
                            calendar[entity.selectedYear, entity.selectedMonth - 1] =
                                entity.selectedDay
                            // The same Calendar gives both the stored yyyy-MM-dd string and the
                            // MM/dd/yyyy row text, so the two always agree.
                            tempUser.birthday = SimpleDateFormat("yyyy-MM-dd").format(
                                calendar.time
                            )
                            findViewById<ItemSettingOption>(R.id.layout_birthday).rightText =
                                SimpleDateFormat("MM/dd/yyyy").format(
                                    calendar.time
                                )
                            //儿童不得超过十岁
                            if (vm.getAgeToDay(calendar.time) < 10) {
                                val data = DialogCommonData()
                                data.title = getString(R.string.note)
                                data.msg = getString(R.string.children_tips)
                                data.rightClick = View.OnClickListener {
                                    DialogUtil.dismissDialog()
                                }
                                data.rightBtnText = getString(R.string.confirm)
                                DialogUtil.showCommonTipDialog(this@EditScaleUserActivity, data)
                            }
                        }
                    }
                }

                // Each opening reseeds the picker from the stored birthday, so "1990-05-07"
                // selects year 1990, month 5, day 7.
                if (!TextUtils.isEmpty(tempUser.birthday)) {
                    val arr = tempUser.birthday.split("-")
                    dialogTimePickerData.selectedYear = arr[0].toInt()
                    dialogTimePickerData.selectedMonth = arr[1].toInt()
                    dialogTimePickerData.selectedDay = arr[2].toInt()
                }
                DialogUtil.showDatePickerDialog(this, dialogTimePickerData)

            }
            R.id.layout_height -> {//身高
                // The starting height and unit list are read from tempUser only on the first
                // opening; later openings reuse this object.
                if (!this::dialogHeightPickerData.isInitialized) {
                    dialogHeightPickerData = DialogHeightPickerData()
                    if (!TextUtils.isEmpty(tempUser.height)) {
                        dialogHeightPickerData.height = tempUser.height.toDouble()
                    }
                    // heightUnit 1 offers only cm and 2 offers only inch; any other value, such as
                    // an unset unit, offers both with inch (2) preselected.
                    when (tempUser.heightUnit) {
                        1 -> {
                            dialogHeightPickerData.unit = 1
                            dialogHeightPickerData.unitList =
                                arrayListOf(UnitEntity(1, getString(R.string.unit_cm)))
                        }
                        2 -> {
                            dialogHeightPickerData.unit = 2
                            dialogHeightPickerData.unitList =
                                arrayListOf(UnitEntity(2, getString(R.string.unit_inch)))
                        }
                        else -> {
                            dialogHeightPickerData.unit = 2
                            dialogHeightPickerData.unitList = arrayListOf(
                                UnitEntity(1, getString(R.string.unit_cm)),
                                UnitEntity(2, getString(R.string.unit_inch))
                            )
                        }
                    }
                    dialogHeightPickerData.confirmListener = object : DialogHeightPickerData.OnConfirmListener{
                        override fun onConfirm(entity: DialogHeightPickerData) {
                            // The chosen height is stored as a string regardless of the unit, and
                            // the row text uses cmToInch whenever the unit is not 1, the same rule
                            // initUi uses.
                            val height = entity.height
                            tempUser.heightUnit = entity.unit
                            tempUser.height = height.toString()
                            findViewById<ItemSettingOption>(R.id.layout_height).rightText =
                                if (entity.unit == 1) {
                                    "${entity.height.toInt()}cm"
                                } else {
                                    UnitConversionUtil.cmToInch(entity.height)
                                }
                        }
                    }
                }
                HeightPickerDialog(this, dialogHeightPickerData)
            }

            R.id.layout_athlete_mode -> {// 运动员模式弹窗说明
                val dialog = AthleteModeExplainDialog(this)
                dialog.show()
            }
            R.id.btn_confirm -> {// 保存
                // Checks run in a fixed order (nickname and email for non-guests, then birthday,
                // then height); the first empty field shows a toast and stops the save.
                if (type != TYPE_GUEST) {
                    if (TextUtils.isEmpty(tempUser.nickname)) {
                        playToast(R.string.invalid_nickname)
                        return
                    }
                    if (TextUtils.isEmpty(tempUser.email)) {
                        playToast(R.string.invalid_email)
                        return
                    }
                }
                if (TextUtils.isEmpty(tempUser.birthday)) {
                    playToast(R.string.invalid_birthday)
                    return
                }
                if (TextUtils.isEmpty(tempUser.height)) {
                    playToast(R.string.invalid_height)
                    return
                }

                if (type == TYPE_GUEST) {//是访客模式 启动访客流程界面
                    // A guest gets a timestamp-based userId only here, so the guest screen
                    // receives a non-empty id; nothing is saved through the view model, and a
                    // RESULT_OK from that screen closes this one.
                    tempUser.userId = System.currentTimeMillis().toString()
                    val intent = Intent(this, ScaleGuestModeActivity::class.java)
                    intent.putExtra("user", tempUser)
                    intent.putExtra("deviceId", tempUser.deviceId)
                    startActivityForResult(intent, REQUEST_CODE_GUEST_MODE)
                } else {
                    // An empty userId adds a user and any other userId updates one; both paths
                    // finish through the LiveData observers below.
                    if (TextUtils.isEmpty(tempUser.userId)) {//用户id为空则新增 反之则编辑
                        vm.addScaleUser(tempUser)
                    } else {
                        vm.updateScaleUser(tempUser)
                    }
                }
            }
            R.id.btn_delete -> {//删除用户
                // Deletion runs only from the dialog's confirm button and uses the userId of the
                // user being edited; its result comes back through deleteUserResultLiveData.
                val user = tempUser
                val data = DialogCommonData()
                data.title = getString(R.string.delete_member)
                data.msg = getString(R.string.delete_scale_member_tips)
                data.rightClick = View.OnClickListener {
                    vm.deleteScaleUser(user.userId)
                }
                data.rightBtnText = getString(R.string.confirm)
                data.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, data)
            }
        }
    }

    /**
     * Back always reports RESULT_CANCELED and closes the screen without saving, so edits held in
     * tempUser are dropped.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun observeLiveData() {
        super.observeLiveData()
        // Add and update success are handled the same way: toast, RESULT_OK and finish, with the
        // emitted value itself unused.
        vm.addUserResultLiveData.observe(this, Observer {
            playToast(R.string.saved_successfully)
            setResult(Activity.RESULT_OK)
            finish()
        })
        vm.editUserResultLiveData.observe(this, Observer {
            playToast(R.string.saved_successfully)
            setResult(Activity.RESULT_OK)
            finish()
        })

        // The upload result's "pictureUrl" field becomes the new headUrl, and the picture is
        // reloaded with the placeholder options and a circle crop; a null result or an empty URL
        // leaves the avatar as it was.
        vm.uploadFileResultLiveData.observe(this, Observer {
            it?.let {
                val iconUrl = it.get("pictureUrl").asString
                Log.i("EditUserLog", "$iconUrl")
                if (!TextUtils.isEmpty(iconUrl)) {
                    tempUser.headUrl = iconUrl
                    findViewById<ImageView>(R.id.btn_add_icon).visibility = View.GONE
                    findViewById<PolygonView>(R.id.iv_icon).visibility = View.VISIBLE
                    Glide.with(this).asBitmap().load(tempUser.headUrl).apply(options)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                findViewById<PolygonView>(R.id.iv_icon).setImage(resource)
                            }
                        })


                }
            }
        })
        // Only a non-null value counts as a successful delete and closes the screen with
        // RESULT_OK.
        vm.deleteUserResultLiveData.observe(this, Observer {
            it?.let {
                playToast(R.string.delete_success)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun removeObserverLiveData() {

    }

    /**
     * For nickname and email any returned "text" extra is applied to both the row and tempUser
     * without checking resultCode; a null intent or a missing extra leaves the field unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_NICKNAME -> {
                data?.let {
                    val nickName = it.getStringExtra("text")
                    if (nickName != null) {
                        findViewById<ItemSettingOption>(R.id.layout_nickname).rightText = nickName
                        tempUser.nickname = nickName!!
                    }

                }
            }
            REQUEST_CODE_EMAIL -> {
                data?.let {
                    val email = it.getStringExtra("text")
                    if (email != null) {
                        findViewById<ItemSettingOption>(R.id.layout_email).rightText = email
                        tempUser.email = email!!
                    }
                }
            }
            // The guest flow closes this screen only on RESULT_OK; any other result leaves the
            // form open for further edits.
            REQUEST_CODE_GUEST_MODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
        }
    }

}
