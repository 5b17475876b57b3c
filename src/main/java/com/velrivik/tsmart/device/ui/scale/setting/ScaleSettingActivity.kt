/*
 * Shows and edits settings for one scale device and the scale user handed in by intent: device
 * name, selected user, weight goal, unit, device info and removal. initData reads the device id,
 * uid and user from the intent and registers for EventBus. onResume then asks the view model for a
 * fresh user, and currentUserLiveData writes it back into user and redraws the user and goal rows.
 * Taps either start child screens, whose results arrive in onActivityResult, or open the weight
 * picker or delete dialog, which call the view model.
 */
package com.velrivik.tsmart.device.ui.scale.setting

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.UnitEntity
import com.velrivik.tsmart.device.dialog.weightPicker.DialogWeightPickerData
import com.velrivik.tsmart.device.dialog.weightPicker.WeightPickerDialog
import com.velrivik.tsmart.device.ui.scale.setting.users.ScaleUsersActivity
import com.velrivik.tsmart.device.ui.setting.editName.EditDeviceNameActivity
import com.velrivik.tsmart.device.vm.scale.setting.ScaleSettingVM
import com.velrivik.tsmart.interfaces.TSmartApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScaleSettingActivity : BaseActivity<ScaleSettingVM>() {

    /**
     * A missing extra does not fail here: calling toString on a null String yields the text
     * "null", which is then used as the id.
     */
    private lateinit var deviceId: String
    private lateinit var uid: String
    /**
     * The three request codes tell apart the child screens in onActivityResult; only the name and
     * user codes are acted on there.
     */
    private val REQUEST_MODIFY_NAME = 1
    private val REQUEST_CHOOSE_USER = 2
    private val REQUEST_CHANGE_UNIT = 3
    /**
     * Stays null when the lookup finds no device, and then the name row keeps its layout default.
     */
    private var tbDevice: TBDevice? = null

    /**
     * Replaced whenever currentUserLiveData emits, so clicks always read the latest fetched copy.
     */
    private lateinit var user: ScaleUserEntity

    override fun getCenterLayoutId() = R.layout.activity_scale_setting

    override fun onResume() {
        super.onResume()
        // Refetches the user on every return to the screen, which is how unit or user changes made
        // in child screens reach this page; user must already be set by initData, or the lateinit
        // read throws.
        vm.getUser(user.deviceId)
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        uid = intent.getStringExtra("uid").toString()
        tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        // The double-bang throws if the launching intent carries no user.
        user = intent.getParcelableExtra("user")!!
        EventBus.getDefault().register(this)
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.scale_settings)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        tbDevice?.let {
            findViewById<ItemSettingOption>(R.id.layout_name).rightText =
                it.deviceName
        }
        findViewById<ItemSettingOption>(R.id.layout_name).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_user).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_my_goal).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_change_unit).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_device_info).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
    }

    private fun updateUI() {
        user?.run {
            findViewById<ItemSettingOption>(R.id.layout_user).rightText = nickname
            if (!TextUtils.isEmpty(myGoal)) {
                findViewById<ItemSettingOption>(R.id.layout_my_goal).rightText =
                    UnitConversionUtil.getValueByWeightUnit(
                        this@ScaleSettingActivity,
                        myGoal.toDouble(),
                        weightUnit,
                        true
                    )
            } else {
                findViewById<ItemSettingOption>(R.id.layout_my_goal).rightText =
                    getString(R.string.not_set)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.layout_name -> {
                val name = findViewById<ItemSettingOption>(R.id.layout_name).rightText.toString()
                startActivityForResult(
                    Intent(this, EditDeviceNameActivity::class.java).apply {
                        putExtra("name", name)
                        putExtra("deviceID", deviceId)
                    }, REQUEST_MODIFY_NAME
                )
            }
            R.id.layout_user -> {
                startActivityForResult(
                    Intent(this, ScaleUsersActivity::class.java).apply {
                        putExtra("deviceId", deviceId)
                        putExtra("user", user)
                    }, REQUEST_CHOOSE_USER
                )
            }
            R.id.layout_my_goal -> {
                // The picker data and its confirm listener are built on the first tap only; later
                // taps reuse the same object and just reset its weight, unit and unit list below.
                if (!::dialogWeightPickerData.isInitialized) {
                    dialogWeightPickerData = DialogWeightPickerData()
                    dialogWeightPickerData.confirmListener = object :
                        DialogWeightPickerData.OnConfirmListener {
                        override fun onConfirm(data: DialogWeightPickerData) {
                            findViewById<ItemSettingOption>(R.id.layout_my_goal).rightText =
                                UnitConversionUtil.getValueByWeightUnit(
                                    this@ScaleSettingActivity,
                                    data.weight,
                                    data.unit,
                                    true
                                )
                            // The local user is updated at once, so reopening the picker before
                            // the refetch still starts from the chosen goal.
                            user.myGoal = data.weight.toString()
                            user.weightUnit = data.unit

                            // Only the two changed fields are sent, keyed by the names the update
                            // call expects, and the weight is sent as text.
                            val body: MutableMap<String, Any> = HashMap(0)
                            body["myGoal"] = data.weight.toString()
                            body["weightUnit"] = data.unit
                            vm.updateScaleUser(user.userId, body)
                        }
                    }
                }

                user?.let {
                    if (!it.myGoal.isNullOrEmpty()) {
                        dialogWeightPickerData.weight = it.myGoal!!.toDouble()
                    }
                    // Only -1 is mapped here; the when below assigns the unit again for every
                    // case, so the outcome depends on that branch alone.
                    dialogWeightPickerData.unit =
                        if (it.weightUnit == -1) 2 else it.weightUnit
                    Log.i("WeightLog", "weightUnit == ${it.weightUnit}")
                    // Unit codes: 1 = kg, 2 = lb, 3 = st; any other value falls back to lb
                    when (it.weightUnit) {
                        1 -> {
                            dialogWeightPickerData.unit = 1
                            dialogWeightPickerData.unitList =
                                arrayListOf(UnitEntity(1, getString(R.string.unit_kg)))
                            if (it.myGoal.isNullOrEmpty()) {
                                dialogWeightPickerData.weight = 65.0
                            }
                        }
                        2 -> {
                            dialogWeightPickerData.unit = 2
                            dialogWeightPickerData.unitList =
                                arrayListOf(UnitEntity(2, getString(R.string.unit_lb)))
                            if (it.myGoal.isNullOrEmpty()) {
                                dialogWeightPickerData.weight = 65.77089430181837
                            }
                        }
                        3 -> {
                            dialogWeightPickerData.unit = 3
                            dialogWeightPickerData.unitList =
                                arrayListOf(UnitEntity(3, getString(R.string.unit_st)))
                            if (it.myGoal.isNullOrEmpty()) {
                                dialogWeightPickerData.weight = 63.50294971201412
                            }
                        }
                        else -> {
                            dialogWeightPickerData.unit = 2
                            dialogWeightPickerData.unitList =
                                arrayListOf(UnitEntity(2, getString(R.string.unit_lb)))
                            if (it.myGoal.isNullOrEmpty()) {
                                dialogWeightPickerData.weight = 65.77089430181837
                            }
                        }
                    }
                    WeightPickerDialog(this, dialogWeightPickerData)
                }
            }
            R.id.layout_change_unit -> {
                // The result of this screen is not handled in onActivityResult; the new unit shows
                // up through the refetch in onResume.
                startActivityForResult(Intent(this, ChangeUnitActivity::class.java).apply {
                    putExtra("user", user)
                }, REQUEST_CHANGE_UNIT)
            }
            R.id.layout_device_info -> {
                startActivity(
                    Intent(
                        this,
                        ScaleDeviceInfoActivity::class.java
                    ).apply {
                        putExtra("deviceId", deviceId)
                    })
            }
            R.id.btn_delete -> {
                val data = DialogCommonData().apply {
                    title = getString(R.string.delete_device_dialog_title)
                    msg = getString(R.string.delete_device_dialog_content)
                    // Only the confirm button starts deletion; what happens next is handled by the
                    // deleteDeviceLiveData observer.
                    rightClick = View.OnClickListener {
                        vm.deleteDevice(deviceId, uid)
                    }
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                }
                DialogUtil.showCommonTipDialog(this, data)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData, so the activity receives no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Leaving with back always reports RESULT_OK to the caller, while a deleted device reports
        // RESULT_CANCELED.
        setResult(RESULT_OK)
        finish()
    }

    override fun observeLiveData() {
        vm.deleteDeviceLiveData.observe(this, {
            // Other screens learn of the removal through this event, and the cancelled result
            // tells the caller that this device is gone.
            EventBus.getDefault().post(Event().apply { type = Event.TYPE_Delete_DEVICE })
            setResult(RESULT_CANCELED)
            finish()
        })

        vm.editUserResultLiveData.observe(this, {
            // A null result shows no toast, and no failure message is shown either.
            if (it != null) {
                playToast(R.string.saved_successfully)
            }
        })

        vm.currentUserLiveData.observe(this,{
            if (it != null) {
                user = it
                updateUI()
            }
        })
    }

    override fun removeObserverLiveData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled child screen leaves this page
        // unchanged.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    REQUEST_MODIFY_NAME -> {
                        // If data is null the row text becomes null.
                        findViewById<ItemSettingOption>(R.id.layout_name).rightText =
                            data?.getStringExtra("name")
                    }
                    REQUEST_CHOOSE_USER -> {
                        // Picking a user closes this page and passes RESULT_OK back to its own
                        // caller.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, so the row can be updated directly; the name can change through
     * this event as well as through the rename result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Event type 3: device name changed
        if (event.type == Event.TYPE_REFRESH_DEVICE_NAME) {
            findViewById<ItemSettingOption>(R.id.layout_name).rightText = event.content
        }
    }

    /**
     * Lateinit because it is created lazily on the first goal tap; the isInitialized check there
     * guards it.
     */
    private lateinit var dialogWeightPickerData: DialogWeightPickerData
}
