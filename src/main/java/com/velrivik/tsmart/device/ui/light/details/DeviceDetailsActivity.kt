/*
 * Drives the control screen of one light: initData finds the device by the deviceId extra and
 * sorts its product ID into deviceType 1 to 4, and initUi builds four mode fragments whose pager
 * index equals the device's work_mode minus 1. Attribute maps pass through updateDeviceAttribute,
 * first the cached pointDataMap and then view model updates; it merges them into device and
 * refreshes the switches, slider, timer text and the iv_light and pv_color preview via
 * updateColor. User actions flow back as vm calls. Bluetooth and online state, EventBus events and
 * firmware offers switch layouts and raise upgrade prompts.
 */
package com.velrivik.tsmart.device.ui.light.details

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.utils.VersionUtils
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ModeAdapter
import com.velrivik.tsmart.device.event.MusicValueEvent
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.light.details.modeFragment.colorMode.ColorModeFragment
import com.velrivik.tsmart.device.ui.light.details.modeFragment.diyMode.DiyModeFragment
import com.velrivik.tsmart.device.ui.light.details.modeFragment.musicMode.MusicModeFragment
import com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode.SceneModeFragment
import com.velrivik.tsmart.device.ui.light.timer.DeviceTimerActivity
import com.velrivik.tsmart.device.ui.setting.BleSettingActivity
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.device.vm.light.DeviceDetailsVM
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_device_details_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/DeviceDetailsActivity")
class DeviceDetailsActivity : BaseNeedLocationActivity<DeviceDetailsVM>() {

    /**
     * Request code for DeviceTimerActivity. onActivityResult reads repeat, startTimeMin,
     * endTimeMin and type from that screen only when it returns RESULT_OK with data.
     */
    private val REQUEST_EDIT_TIMER = 11
    /**
     * Request code shared by both settings screens opened in goToSetting; a RESULT_OK back from
     * either one finishes this screen too.
     */
    private val REQUEST_SETTING = 12
    /**
     * Passed to permissionsManager for RECORD_AUDIO and matched again in requestPermissionCallBack
     * to pick the branch to run.
     */
    private val PERMISSION_REQUEST_CODE_RECORD = 22
    /**
     * Three days in milliseconds, 3 × 24 × 60 × 60 × 1000 = 259,200,000. showTipsDialog uses it to
     * hold back a repeat of the same firmware prompt inside this window.
     */
    private val threeDay = 3 * 24 * 60 * 60 * 1000
    /**
     * True while the Bluetooth link to device.extAddr is up. It is set at start from
     * BleDeviceManager and afterwards by the btConnectStatus observer, and together with isOnline
     * it decides whether the preview shows the real color or grey.
     */
    private var btConnected = false
    /**
     * Mirror of the warm_switch attribute. In this class it is only refreshed while the color page
     * is current, and there it picks the brightness and color path.
     */
    private var warmSwitch = false
    private var isOnline = false
    private var timerOn = false
    private var hasVoicePermission = false
    private var timerRepeat = 0
    private var sceneId = 0
    /**
     * Timer start and end as minutes after midnight. They stay -1 until a general_timer attribute
     * or a timer screen result supplies them, and are sent as they are in vm.setTimer.
     */
    private var timerStartTimeMin = -1
    private var timerEndTimeMin = -1
    /**
     * Re-entry guard for checkRecordPermission. It is set when a check starts and cleared by the
     * permission callbacks, or at once when the settings dialog is shown instead of a request.
     */
    private var checkPermission = false
    private lateinit var device: TBDevice
    private var is24Hour = false
    /**
     * Timer type flag carried in the optional last byte of general_timer; it defaults to true when
     * that byte is absent.
     */
    private var timerType = true
    var deviceName = ""
    /**
     * Product class derived in initData: 1, 2, 3 or 4. Types 2 and 4 skip the record-permission
     * flow and send brightness straight to the view model, and type 4 also hides the timer and
     * uses the Bluetooth-only firmware and settings paths.
     */
    var deviceType = 1
    lateinit var recordPermissionData: DialogCommonData
    /**
     * Time in ms of the last accepted startRecorde call, used to drop calls that come less than
     * 100 ms apart.
     */
    private var lastStartRecord = 0L

    /**
     * Pending firmware tasks found by the updateVersionValue observer: wifiTask for package type
     * 0, bleTask and blePackInfo for type 1. They are cleared on a successful upgrade and handed
     * to the upgrade and settings screens.
     */
    var wifiTask: FirmwareUpdateTask? = null
    var bleTask: FirmwareUpdateTask? = null
    var blePackInfo: FirmwareUpdatePackage? = null

    /**
     * Upgrade state handed to the upgrade and settings screens: 1 by default or the server's
     * updateStatus, 0 while an event reports updating, 100 after a reported success and -1 after a
     * failure. bleTaskState uses the same values.
     */
    var wifiTaskState = 1

    var bleTaskState = 1

    /**
     * Scene number to palette for pv_color. Keys 1 to 48 match scence_id values, and key 49 is the
     * multi-color palette that updateColor shows while vm.isMutableColors is set. Filled once by
     * initColorMap.
     */
    var colorMap: MutableMap<Int, Array<Int>> = mutableMapOf()

    /**
     * Scene number to drawable resource name, resolved with getImageID; only keys 1 to 48 exist.
     */
    var imageMap: MutableMap<Int, String> = mutableMapOf()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_details_new
    }

    override fun initData() {
        super.initData()
        // The deviceId extra must match a device known to TSmartApi. Otherwise the screen closes
        // and returns before anything else is set up, including the EventBus registration.
        val deviceId = intent.getStringExtra("deviceId")
        deviceName = intent.getStringExtra("deviceName").toString()
        if (TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId) == null) {
            this.finish()
            return
        }
        // The lookup is repeated once the null check has passed; device is lateinit and every
        // later step reads it.
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)!!
        LogUtil.i("productId=========" + device.productId)
        // Product IDs are compared case-sensitively against fixed positions of
        // Constant.ProductIDs. Index 0 gives 1, index 1 or 2 gives 2, index 3 gives 3, and index 6
        // gives 4 and also hides the timer controls; any other ID falls back to 1.
        deviceType =
            if (device.productId.equals(Constant.ProductIDs[0], ignoreCase = false)) 1
            else if (device.productId.equals(Constant.ProductIDs[1], ignoreCase = false)
                || device.productId.equals(Constant.ProductIDs[2], ignoreCase = false)
            ) 2
            else if (device.productId.equals(Constant.ProductIDs[3], ignoreCase = false)) 3
            else if (device.productId.equals(Constant.ProductIDs[6], ignoreCase = false)) {
                hintTimerLayout()
                4
            } else 1
        // Music settings are global SharedPreferences values with defaults sensitivity 50, auto
        // color off, brightness 50 and music mode 1. Only the music color key carries the device
        // ID, so each light keeps its own color, defaulting to white FFFFFF.
        vm.sensitivity = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_SENSITIVITY", 50)
        vm.isAutoColor = SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
        vm.brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)
        vm.musicMode = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_MODE", 1)
        vm.musicModeColor = SPHelper.getString("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + device.deviceId, "FFFFFF")
        // The screen starts from the cloud's online flag. While offline, the connecting layout
        // stays until btConnectStatus reports a Bluetooth connection.
        isOnline = device.isOnline
        if (isOnline) {
            layout_connect.visibility = View.GONE
            layout_details.visibility = View.VISIBLE
            pv_color.visibility = View.VISIBLE
            iv_light.visibility = View.VISIBLE
        } else {
            layout_connect.visibility = View.VISIBLE
            layout_details.visibility = View.GONE
            pv_color.visibility = View.GONE
            iv_light.visibility = View.GONE
        }
        // The power switch is usable only while the device is online at this point; the
        // btConnectStatus observer enables it once Bluetooth connects.
        sw_power.isEnabled = isOnline
        // A true result here is treated as an established link, the same way observeLiveData
        // treats it when it posts STATE_CONNECTED.
        val bleStatus =
            BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)
        btConnected = bleStatus
        tv_name.text = deviceName
        // Registered here and unregistered in onDestroy; onEvent and onMusicValueChange receive
        // their events on the main thread.
        EventBus.getDefault().register(this)
        is24Hour = SPHelper.getIs24Hour()
        // The scene palettes and icon names must exist before observeLiveData renders the first
        // attributes, because scene handling reads them.
        initColorMap()
        // alarmVersion is compared with device.version by VersionUtils.compareVersion wherever the
        // color page chooses its brightness path. It lives in the companion, so the most recent
        // initData sets it for every instance.
        alarmVersion =
            if (deviceType == 2) "2.0.4"
            else if (deviceType == 4) "1.0.0"
            else "1.0.10"

    }

    override fun initUi() {
        super.initUi()
        // The title bar and status bar are hidden and the root view is padded by statusBarHeight
        // instead, so the content starts below the system status bar.
        hintTitleView()
        layoutStatusBar?.visibility = View.GONE
        background.setPadding(0, statusBarHeight, 0, 0)
        // Page order must stay music, color, scene, DIY. vp_mode.currentItem is set to work_mode -
        // 1, and onClick sends work modes 1 to 4 for pages 0 to 3.
        val musicModeFragment = MusicModeFragment.newInstance(device, vp_mode)
        val colorLightFragment = ColorModeFragment.newInstance(device, vp_mode)
        musicModeFragment.setIsBall(deviceType)
        colorLightFragment.setIsBall(deviceType)
        val sceneModeFragment = SceneModeFragment.newInstance(device, vp_mode)
        val diyModeFragment = DiyModeFragment.newInstance(device, vp_mode)
        val fragments =
            arrayListOf(musicModeFragment, colorLightFragment, sceneModeFragment, diyModeFragment)
        val pagerAdapter = ModeAdapter(supportFragmentManager, fragments)
        vp_mode.adapter = pagerAdapter
        // With a limit of 3 all four pages stay created, so each fragment keeps its state while
        // another page is shown.
        vp_mode.offscreenPageLimit = 3
        vp_mode.isEnabled = false
        vp_mode.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // resetHeight is the pager's own method and gets each newly selected page index.
                vp_mode.resetHeight(position)
            }
        })
        btn_setting.setOnClickListener(this)
        btn_timer.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        // Only types other than 2 and 4 record audio in music mode, so only they get the listener
        // through which MusicModeFragment starts checkRecordPermission.
        if (deviceType != 2 && deviceType != 4) {
            musicModeFragment.requestRecordPermissionListener = (object :
                MusicModeFragment.RequestRecordPermissionListener {
                override fun requestRecordPermission() {
                    Log.i("MusicLog", "MusicModeFragment.RequestRecordPermissionListener")
                    checkRecordPermission()
                }

            })
        }
        // All four mode buttons share onClick with the setting, timer and back buttons.
        rb_music_mode.setOnClickListener(this)
        rb_diy_mode.setOnClickListener(this)
        rb_color_mode.setOnClickListener(this)
        rb_scene_mode.setOnClickListener(this)
        sw_power.setOnCheckedChangeListener(PowerSwitchListener(this))
        sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows progress + 1, so progress 0 reads 1% and progress 49 reads 50%.
                // Wherever progress is set from a percent, the same offset is taken off again.
                tv_brightness_percent.text = "${progress + 1}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Brightness is sent only when the drag ends, not on each progress change, so one
            // command goes out per gesture.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    var brightProgress = seekBar.progress + 1
                    if (brightProgress == 0)
                        brightProgress = 1
                    vm.brightness = brightProgress
                    if (deviceType == 2 || deviceType == 4) {
                        vm.setBrightness(brightProgress)
                    } else {
                        // color_data holds the RGB value as a decimal number. It is turned into
                        // hex and left-padded to six digits, so 255 becomes 0000ff; without the
                        // attribute, white FFFFFF is used.
                        val colorHex = device.pointDataMap["color_data"]?.let {
                            ("000000" + it.value.toLong().toString(16)).takeLast(6)
                        } ?: "FFFFFF"
                        // The branch follows the work_mode attribute, values 1 to 4, not the
                        // current pager page.
                        when (device.pointDataMap["work_mode"]?.asSignedInt) {
                            1 -> {
                                // For work_mode 1 no brightness command is sent here. The value
                                // goes to the recording config by event, is saved as the music
                                // brightness, and is written into vm.mDevice.pointDataMap as a
                                // brightness record with point index 7.
                                EventBus.getDefault().post(
                                    UpdateRecordConfig(
                                        null,
                                        null,
                                        null,
                                        brightProgress,
                                        null
                                    )
                                )
                                SPHelper.put(
                                    "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS",
                                    brightProgress
                                )
                                val rec = TBAttributeRec()
                                rec.setPointName("brightness")
                                rec.setValue("$brightProgress")
                                rec.setPointIndex(7)
                                // The local record keeps vm.mDevice in step, so later reads of its
                                // brightness point see the music value.
                                vm.mDevice.pointDataMap.put("brightness", rec)
                                EventBus.getDefault().post(
                                    UpdateRecordConfig(
                                        null,
                                        null,
                                        null,
                                        brightProgress,
                                        null
                                    )
                                )
                            }
                            2 -> {
                                // On work_mode 2, a warm switch that is on or a compareVersion
                                // result of true sends the brightness alone; otherwise the current
                                // color hex goes with it.
                                if (device.pointDataMap["warm_switch"]?.value?.toBoolean() == true || VersionUtils.compareVersion(
                                        device.version,
                                        alarmVersion
                                    )
                                ) {
                                    vm.setBrightness(brightProgress)
                                } else {
                                    vm.setBrightness(brightProgress, colorHex)
                                }
                            }
                            3, 4 -> {
                                vm.setBrightness(brightProgress)
                            }
                        }
                    }
                }
            }

        })
        sw_timer.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // isPressed is true only for a user touch, so setting sw_timer.isChecked in
                // updateDeviceAttribute does not send the timer back to the device.
                if (buttonView.isPressed) {
                    timerOn = isChecked
                    // Sends the new on state with the stored repeat, start, end and type values;
                    // the times are -1 if no timer has been read yet.
                    vm.setTimer(timerOn, timerRepeat, timerStartTimeMin, timerEndTimeMin, timerType)
                }
            }
        })
    }

    // Makes sure the app may record audio before music mode is used
    fun checkRecordPermission() {
        // Types 2 and 4 are skipped, and so is any call while an earlier check is still open.
        if (deviceType != 2 && deviceType != 4 && !checkPermission) {
            checkPermission = true
            // No rationale with a denied permission occurs both before the first request and after
            // the user chose not to be asked again. The saved flag, true by default and set false
            // on refusal, tells these two cases apart.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_DENIED
            ) {
                if (SPHelper.getBoolean(
                        "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_RECORD_PERMISSION",
                        true
                    )
                ) {
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_RECORD,
                        requestPermissionCallBack,
                        Manifest.permission.RECORD_AUDIO
                    )
                } else {
                    // After an earlier refusal the system would show no prompt, so a dialog points
                    // to the app settings page instead. The guard is released at once because no
                    // callback will follow.
                    initViocePermissionDialogData()
                    recordPermissionData.msg =
                        getString(R.string.user_record_permission_tip2)
                    DialogUtil.showCommonTipDialog(this, recordPermissionData)
                    checkPermission = false
                }
            } else {
                // When a rationale is due or the permission is already granted, the request goes
                // through permissionsManager, and the guard stays set until a callback clears it.
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_RECORD,
                    requestPermissionCallBack,
                    Manifest.permission.RECORD_AUDIO
                )
            }
        }
    }

    /**
     * Handles RECORD_AUDIO results from permissionsManager; other request codes fall through both
     * branches unchanged.
     */
    private val requestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {
            override fun onPermissionsSuccess(requestCode: Int) {
                when (requestCode) {
                    PERMISSION_REQUEST_CODE_RECORD -> {
                        // A grant resets the saved flag to true, starts recording right away, and
                        // records the permission for getHasVoicePermission.
                        SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_RECORD_PERMISSION", true)
                        Log.i("MusicLog", "onPermissionsSuccess")
                        startRecorde()
                        setHasVoicePermission(true)
                        checkPermission = false
                    }

                }
            }

            override fun onPermissionsFailure(requestCode: Int) {
                when (requestCode) {
                    PERMISSION_REQUEST_CODE_RECORD -> {
                        // The refusal message depends on vm.bluetoothEnable: when true, a
                        // missing-permission message, otherwise a Bluetooth connection hint.
                        // Saving false makes the next check show the settings dialog instead of a
                        // request.
                        if (vm.bluetoothEnable(this@DeviceDetailsActivity)) {
                            playToast(getString(com.velrivik.base.R.string.not_permission_record))
                        } else {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                        }
                        SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_RECORD_PERMISSION", false)
                        checkPermission = false
                    }

                }
            }
        }

    /**
     * Built only once per screen; later calls reuse the same data, and the caller resets only its
     * msg.
     */
    private fun initViocePermissionDialogData() {
        if (this::recordPermissionData.isInitialized)
            return
        recordPermissionData = DialogCommonData()
        recordPermissionData.title = getString(R.string.tips_common)
        recordPermissionData.msg = getString(R.string.user_record_permission_tip2)
        recordPermissionData.msgGravity = Gravity.CENTER
        recordPermissionData.leftBtnText = getString(R.string.cancel)
        recordPermissionData.rightBtnText = getString(R.string.set_now)
        recordPermissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        // The right button closes the dialog and opens this app's system details page, addressed
        // by a package: URI, where the permission can be turned on by hand.
        recordPermissionData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()

            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            )
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    /**
     * Accessors for sceneId, which updateDeviceAttribute also sets from the scence_id attribute.
     */
    fun getSceneId(): Int {
        return sceneId
    }

    fun setSceneId(sceneId: Int) {
        this.sceneId = sceneId
    }


    /**
     * Handles the full cached map with isInit true, or a partial update from the view model with
     * isInit false. Merging into device.pointDataMap comes first, so later reads of
     * device.pointDataMap, in the brightness slider or in setSelectMode, see the new values.
     */
    private fun updateDeviceAttribute(
        attributeMap: Map<String, TBAttributeRec>,
        isInit: Boolean
    ) {
        for (item in attributeMap.entries) {
            Log.i("AttributeLog", "${item.key} ${item.value}")
        }
        device.pointDataMap.putAll(attributeMap)
        // work_mode is applied first because every later branch reads vp_mode.currentItem.
        // Example: work_mode "2" gives page 1, the color page, with the slider enabled.
        attributeMap["work_mode"]?.let {
            val workMode = it.value.toInt() - 1
            // A work_mode outside 1 to 5 returns from the whole method, because return inside this
            // inline let leaves updateDeviceAttribute; the rest of the map is then not shown.
            if (workMode < 0 || workMode > 4) {
                return
            }
            // The slider is usable only on pages 0 and 1.
            sb_brightness.isEnabled = workMode < 2
            tv_brightness.isEnabled = workMode < 2
            vp_mode.currentItem = workMode
            // isInit reaches setSelectMode so that showing the cached state does not start the
            // record-permission request.
            setSelectMode(workMode, isInit)
        }
        attributeMap["general_timer"]?.let {
            // hex digits: on flag and repeat days, start minute, end minute and, with 12 digits, the timer type
            if (it.value.length == 12 || it.value.length == 10) {
                // a 10-digit value carries no type, so the default type is used
                timerType = if(it.value.length==12){
                    // With 12 digits, a last byte equal to 1 gives true and any other value gives
                    // false.
                    it.value.substring(10, 12).toInt(16) == 1
                }else true
                Log.i("Timer","timerType==$timerType")
                // Example: "8501E0030C01" has first byte 0x85 = 133, so the timer is on with
                // repeat 133 - 128 = 5; start 0x01E0 = 480 (8:00), end 0x030C = 780 (13:00), and
                // the type byte 01 gives true.
                timerOn = it.value.substring(0, 2).toInt(16) >= 128
                timerRepeat = if (timerOn) {
                    it.value.substring(0, 2).toInt(16) - 128
                } else {
                    it.value.substring(0, 2).toInt(16)
                }
                // Type 4 leaves the repeat label hidden as hintTimerLayout set it.
                if (deviceType != 4) {
                    tv_timer_repeat.visibility = View.VISIBLE
                    tv_timer_repeat.text = TimeUtils.getRepeatString(this, timerRepeat)
                }

                timerStartTimeMin = it.value.substring(2, 6).toInt(16)
                timerEndTimeMin = it.value.substring(6, 10).toInt(16)
                // This isChecked change is programmatic, so the sw_timer listener ignores it.
                sw_timer.isChecked = timerOn
                sw_timer.isEnabled = true
                if (is24Hour) {
                    // A start later than the end means the range runs past midnight and gets the
                    // tmr suffix; for example start 1320 (22:00) with end 420 (7:00).
                    if (timerStartTimeMin > timerEndTimeMin) {
                        tv_time_slot.text = "${TimeUtils.minutesToTime(timerStartTimeMin)} - ${
                            TimeUtils.minutesToTime(
                                timerEndTimeMin
                            )
                        } tmr"
                    } else {
                        tv_time_slot.text =
                            "${TimeUtils.minutesToTime(timerStartTimeMin)} - ${TimeUtils.minutesToTime(timerEndTimeMin)}"
                    }
                } else {
                    if (timerStartTimeMin > timerEndTimeMin) {
                        tv_time_slot.text = "${TimeUtils.minutesToHalfDayTime(timerStartTimeMin)} - ${
                            TimeUtils.minutesToHalfDayTime(
                                timerEndTimeMin
                            )
                        } tmr"
                    } else {
                        tv_time_slot.text =
                            "${TimeUtils.minutesToHalfDayTime(timerStartTimeMin)} - ${
                                TimeUtils.minutesToHalfDayTime(
                                    timerEndTimeMin
                                )
                            }"
                    }
                }
            } else {
                // Any other length leaves the stored timer fields as they were and only disables
                // the switch.
                sw_timer.isEnabled = false
            }
        }
        // While audio is recording, color_data changes the color and brightness only on the
        // initial render, so live updates do not override the music-mode preview.
        if (isInit || !vm.isRecording) {
            attributeMap["color_data"]?.let {
                // Example: 8323072 is 7f0000. Its HSV value 127/255 ≈ 0.498 gives brightness 50,
                // and with the value forced to 1 the shown color becomes FF0000, so brightness
                // goes to the slider and hue to the preview.
                val rgbStr = ("000000" + it.value.toLong().toString(16)).takeLast(6)
                val hsv = FloatArray(3)
                Color.colorToHSV(Color.parseColor("#$rgbStr"), hsv)
                // An HSV value of 0 gives brightness 0, which correctBrightness turns into 100;
                // black 000000 therefore shows 100%.
                val brightness = (hsv[2] * 100).toDouble().roundToInt().correctBrightness()
                hsv[2] = 1f
                val color = Color.HSVToColor(hsv)
                if (deviceType != 2 && deviceType != 4) {
                    // Page 0 shows the saved music brightness instead of the device value. Page 1
                    // takes the color's brightness only with warm light off and compareVersion
                    // false; in the other cases the brightness attribute below updates the slider.
                    if (vp_mode.currentItem == 0) {
                        vm.brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)
                        sb_brightness.progress = vm.brightness - 1
                        tv_brightness_percent.text = "${vm.brightness}%"
                    } else if (vp_mode.currentItem == 1 && !warmSwitch && !VersionUtils.compareVersion(device.version,alarmVersion)) {
                        vm.brightness = brightness
                        sb_brightness.progress = brightness - 1
                        tv_brightness_percent.text = "$brightness%"
                    }
                }
                // On page 0 of types 1 and 3 the preview color is the saved per-device music
                // color, not color_data. Every other case follows color_data at full value, shown
                // grey while unreachable or switched off.
                if (vp_mode.currentItem == 0 && (deviceType == 1 || deviceType == 3)) {
                    vm.currentColor = (
                        SPHelper.getString(
                            "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + device.deviceId,
                            "FFFFFF"
                        )
                    )
                } else {
                    // intColorToHexRGB gives the hex string kept in vm.currentColor, the form that
                    // updateColor and the color mode button read.
                    vm.currentColor = ColorUtils.intColorToHexRGB(color)
                    if (isOnline || btConnected) {
                        if (sw_power.isChecked) {
                            updateColor(vm.currentColor)
                        } else {
                            updateColor("A2A2A2")
                        }
                    } else {
                        updateColor("A2A2A2")
                    }
                }
            }
        }
        // On the color page of types other than 2 and 4, warm_switch decides the preview: with it
        // on and power on, temp_value / 100 goes to ColorUtil.getWarmColor (5000 gives 50.0), or
        // FAE9B6 is used without temp_value; otherwise color_data at full value.
        if (deviceType != 2 && deviceType != 4) {
            if (vp_mode.currentItem == 1) {
                attributeMap["warm_switch"]?.let {
                    // toBoolean is true only for the text "true" in any letter case; anything else
                    // counts as off.
                    warmSwitch = it.value.toBoolean()
                    if (warmSwitch && sw_power.isChecked) {
                        val colorHex = attributeMap["temp_value"]?.let {
                            val value = it.value.toInt() / 100f
                            ColorUtil.intColorToHexRGB(ColorUtil.getWarmColor(value))
                        } ?: "FAE9B6"
                        vm.currentColor = colorHex
                        updateColor(colorHex)
                    } else {
                        attributeMap["color_data"]?.let {
                            val rgbStr = ("000000" + it.value.toLong().toString(16)).takeLast(6)
                            val hsv = FloatArray(3)
                            Color.colorToHSV(Color.parseColor("#$rgbStr"), hsv)
                            hsv[2] = 1f
                            val color = Color.HSVToColor(hsv)
                            vm.currentColor = ColorUtils.intColorToHexRGB(color)
                        }
                        updateColor(vm.currentColor)
                    }
                }
            }
        }
        attributeMap["brightness"]?.let {
            // correctBrightness keeps the value in 1 to 100, and bright is what getBright returns.
            bright = it.value.toInt().correctBrightness()
            vm.brightness = bright
            // Types 2 and 4 always show the device value. For the others, page 0 keeps the saved
            // music brightness, page 1 takes the value only with warm light on or compareVersion
            // true, and pages 2 and 3 show it directly.
            if (deviceType == 2 || deviceType == 4) {
                sb_brightness.progress = bright - 1
                tv_brightness_percent.text = "$bright%"
            } else {
                when (vp_mode.currentItem) {
                    0 -> {
                        vm.brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)
                        sb_brightness.progress = vm.brightness - 1
                        tv_brightness_percent.text = "${vm.brightness}%"
                    }
                    1 -> {
                        if (warmSwitch || VersionUtils.compareVersion(device.version,alarmVersion)) {
                                // In that case the value also becomes the saved music brightness,
                                // is posted to the recording config, and is stored in
                                // vm.mDevice.pointDataMap with point index 7, as the slider does
                                // for work_mode 1.
                                SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", bright)
                                EventBus.getDefault().post(
                                    UpdateRecordConfig(
                                        null,
                                        null,
                                        null,
                                        bright,
                                        null
                                    )
                                )
                                val rec = TBAttributeRec()
                                rec.setPointName("brightness")
                                rec.setValue("$bright")
                                rec.setPointIndex(7)
                                vm.mDevice.pointDataMap.put("brightness", rec)
                                sb_brightness.progress = bright - 1
                                tv_brightness_percent.text = "$bright%"
                        }
                    }
                    2, 3 -> {
                        sb_brightness.progress = bright - 1
                        tv_brightness_percent.text = "$bright%"
                    }
                }
            }
        }
        // Only scene numbers 1 to 48 have an icon and a palette; other values are kept in sceneId
        // but leave the preview as it is.
        attributeMap["scence_id"]?.let {
            sceneId = it.value.toInt()
            if (sceneId in 1..48) {
                // getImageID turns the stored resource name into an ID for iv_light.
                iv_light.setImageResource(getImageID(imageMap[sceneId]))
                pv_color.setShowType(colorMap[sceneId]?.toIntArray())
            }
        }

        // Types 1 and 3 take the music auto-color setting from SharedPreferences, the others from
        // the auto_color_switch attribute, where 1 means on. Either way it applies only while page
        // 0 is current.
        when (deviceType) {
            1, 3 -> {
                if (vp_mode.currentItem == 0) {
                    val isAutoColors =
                        SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
                    vm.setIsMutableColors(isAutoColors)
                }
            }
            else -> {
                attributeMap["auto_color_switch"]?.let {
                    if (vp_mode.currentItem == 0) {
                        val isAutoColors = it.value.toInt() == 1
                        vm.setIsMutableColors(isAutoColors)
                    }
                }
            }
        }

        // The switch is set before the preview is redrawn because updateColor greys out whenever
        // sw_power is unchecked. Offline without Bluetooth the preview stays grey whatever the
        // power state.
        attributeMap["power_onoff"]?.let {
            // Same toBoolean rule: only "true", in any letter case, turns the switch on.
            sw_power.isChecked = it.value.toBoolean()
            if (!isOnline && !btConnected) {
                updateColor("A2A2A2")
            } else {
                if (sw_power.isChecked) {
                    // On the scene page the scene icon and palette are restored instead of a
                    // single color.
                    when (vp_mode.currentItem) {
                        2 -> {
                            if (sceneId in 1..48) {
                                iv_light.setImageResource(getImageID(imageMap[sceneId]))
                                pv_color.setShowType(colorMap[sceneId]?.toIntArray())
                            }
                        }
                        else -> {
                            updateColor(vm.currentColor)
                        }

                    }


                    // Power on hides the off hint and shows the on panel; power off swaps them and
                    // greys the preview.
                    device_off_tips.visibility = View.GONE
                    device_on_layout.visibility = View.VISIBLE
                } else {
                    device_off_tips.visibility = View.VISIBLE
                    device_on_layout.visibility = View.GONE
                    updateColor("A2A2A2")
                }
            }
        }
    }

    /**
     * Accessors for bright, the last device brightness after correctBrightness, and for
     * warmSwitch.
     */
    fun getBright(): Int {
        return bright
    }

    fun setBright(bright: Int) {
        this.bright = bright
    }

    fun getWarmSwitch(): Boolean {
        return warmSwitch
    }

    fun setWarmSwitch(warmSwitch: Boolean) {
        this.warmSwitch = warmSwitch
    }

    /**
     * Starts at 1, the lowest value correctBrightness lets through, until a brightness attribute
     * arrives.
     */
    private var bright = 1

    /**
     * Shows the color on the light preview.
     * @param setColor hex RGB color; grey is shown instead while the power switch is off
     */
    private fun updateColor(setColor: String) {
        // A2A2A2 is the grey used throughout for off or unreachable. The exact upper-case string
        // is compared below, so callers pass it in that form.
        Log.i("ColorLog", setColor)
        // Any call while power is off becomes grey, even when the caller passes a color.
        val color = if (!sw_power.isChecked) {
            "A2A2A2"
        } else {
            setColor
        }
        // The scene page keeps its scene icon; other pages swap in the level-list drawable, with a
        // separate one for type 4.
        if (vp_mode.currentItem != 2) {
            if (deviceType == 4) {
                iv_light.setImageResource(R.drawable.level_list_car_light)
            } else {
                iv_light.setImageResource(R.drawable.level_list_light)
            }
        }
        // With multiple colors on, a lit light shows palette 49, while grey still wins when the
        // color is A2A2A2.
        if (vm.isMutableColors) {
            if (color == "A2A2A2") {
                // Image level 2 is the grey state; levels 0 and 1 are chosen from
                // ColorUtils.usingWhiteOrBlackText for the shown color.
                iv_light.setImageLevel(2)
                pv_color.setShowType(intArrayOf(Color.parseColor("#$color")))
            } else {
                iv_light.setImageLevel(0)
                pv_color.setShowType(colorMap[49]?.toIntArray())
            }
        } else {
            if (color == "A2A2A2") {
                iv_light.setImageLevel(2)
                pv_color.setShowType(intArrayOf(Color.parseColor("#$color")))
            } else {
                // On the color page with warm_switch on in vm.mDevice, the fixed warm tone FAE9B6
                // is shown whatever color was passed in.
                if (vp_mode.currentItem == 1 && vm.mDevice.pointDataMap["warm_switch"]?.value?.toBoolean() == true) {
                    if (ColorUtils.usingWhiteOrBlackText("FAE9B6"))
                        iv_light.setImageLevel(0)
                    else
                        iv_light.setImageLevel(1)
                    pv_color.setShowType(intArrayOf(Color.parseColor("#FAE9B6")))
                } else if (vp_mode.currentItem != 2) {
                    if (ColorUtils.usingWhiteOrBlackText(color))
                        iv_light.setImageLevel(0)
                    else
                        iv_light.setImageLevel(1)
                    // White is drawn on pv_color as E5F4FF, matched in any letter case, while the
                    // image level still follows the real color.
                    if ("FFFFFF".equals(color, true)) {
                        pv_color.setShowType(intArrayOf(Color.parseColor("#E5F4FF")))
                    } else
                        pv_color.setShowType(intArrayOf(Color.parseColor("#$color")))
                }
            }
        }
    }

    /**
     * The parameter shadows the isOnline field. Bluetooth alone is enough to show the real color.
     */
    private fun updateIsOnline(isOnline: Boolean) {
        if (isOnline || btConnected) {
            if (sw_power.isChecked)
                updateColor(vm.currentColor)
            else
                updateColor("A2A2A2")
        } else {
            updateColor("A2A2A2")
        }
    }

    /**
     * Each mode button sends work modes 1 to 4 for pages 0 to 3 and then moves the pager and
     * selection marks at once; a work_mode update that comes back later is applied through
     * setSelectMode.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_timer -> {
                val intent = DeviceTimerActivity.getIntent(
                    this,
                    timerRepeat,
                    timerStartTimeMin,
                    timerEndTimeMin,
                    timerType
                )
                // The timer screen starts from the current repeat, start, end and type, and its
                // result arrives in onActivityResult.
                startActivityForResult(intent, REQUEST_EDIT_TIMER)
            }
            R.id.btn_setting -> {
                goToSetting()
            }
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.rb_music_mode -> {
                // Music mode is sent directly, without stopping a recording first.
                vm.setWorkMode(1, deviceType)
                vp_mode.setCurrentItem(0, true)
                rb_music_mode.isSelected = true
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = false
            }
            R.id.rb_color_mode -> {
                // Types 2 and 4 send the current color as it is. The others fold the slider
                // percent into it with ColorUtil.rgbAndLightToHsv, so slider progress 49 passes
                // 0.5.
                val rgb = if (deviceType == 2 || deviceType == 4) {
                    vm.currentColor
                } else {
                    val color = Color.parseColor("#" + vm.currentColor)
                    val color2 = ColorUtil.rgbAndLightToHsv(color, (sb_brightness.progress + 1).toFloat() / 100)
                    ColorUtils.intColorToHexRGB(color2)
                }
                // While recording, stopping the recording and the mode command run on a worker
                // thread with STOP_RECORD_CONTROL_DELAY ms between them, so the main thread never
                // sleeps; the pager change below does not wait for that thread.
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkModeAndColor(2, rgb)
                    }
                } else {
                    vm.setWorkModeAndColor(2, rgb)
                }
                vp_mode.setCurrentItem(1, true)
                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = true
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = false
            }
            R.id.rb_scene_mode -> {
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkMode(3, deviceType)
                    }
                } else {
                    vm.setWorkMode(3, deviceType)
                }
                vp_mode.setCurrentItem(2, true)
                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = true
                rb_diy_mode.isSelected = false
            }
            R.id.rb_diy_mode -> {
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkMode(4, deviceType)
                    }
                } else {
                    vm.setWorkMode(4, deviceType)
                }
                vp_mode.setCurrentItem(3, true)
                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = true
            }
            // tv_firmware only gets this listener once an update has been found, and loses it
            // again after a successful upgrade.
            R.id.tv_firmware -> {
                goToSetting()
            }
        }
    }

    override fun observeLiveData() {
        // View model updates are never treated as initial, so a work_mode 1 arriving here can
        // start the record-permission check.
        vm.updatedAttributeMap.observe(this, {
            updateDeviceAttribute(it, false)
        })
        vm.deviceOnlineLiveData.observe(this, {
            // isOnline is updated before updateIsOnline, so the greying rule uses the new value.
            isOnline = it
            updateIsOnline(isOnline)
            // Going offline shows the error state of the connecting layout. Coming back online
            // changes no layout here; btConnectStatus or onEvent restore the details view.
            if (!isOnline) {
                layout_connect.visibility = View.VISIBLE
                layout_details.visibility = View.GONE
                pv_color.visibility = View.GONE
                iv_light.visibility = View.GONE
                dot5.visibility = View.GONE
                dot4.visibility = View.GONE
                iv_pop_line.visibility = View.VISIBLE
                tv_status.setText(R.string.something_went_wrong)
            }
        })
        vm.btConnectStatus.observe(this, {
            // with Bluetooth connected or the device online the controls are usable, otherwise the connecting view is shown
            btConnected = it == vm.STATE_CONNECTED
            if (it == vm.STATE_CONNECTED) {
                layout_connect.visibility = View.GONE
                layout_details.visibility = View.VISIBLE
                pv_color.visibility = View.VISIBLE
                iv_light.visibility = View.VISIBLE
                tv_connected.setText(R.string.connected)
                sw_power.isEnabled = true
                // Connecting redraws the preview because btConnected alone now allows the real
                // color.
                if (sw_power.isChecked)
                    updateColor(vm.currentColor)
                else
                    updateColor("A2A2A2")
            } else if (it == vm.STATE_CONNECTING) {
                if (!isOnline) {
                    layout_connect.visibility = View.VISIBLE
                    layout_details.visibility = View.GONE
                    pv_color.visibility = View.GONE
                    iv_light.visibility = View.GONE
                    dot5.visibility = View.VISIBLE
                    dot4.visibility = View.VISIBLE
                    iv_pop_line.visibility = View.GONE
                    tv_status.setText(R.string.connecting)
                    tv_connected.setText(R.string.connecting)
                }
                //如果设备本身在线，这里不需要提示界面，就不做处理，如果不在线，需要提示
            } else if (it == vm.STATE_DISCONNECT) {
                // A dropped Bluetooth link keeps the controls usable while the cloud reports the
                // device online; offline, the error view appears and the power switch is disabled.
                if (isOnline) {
                    layout_connect.visibility = View.GONE
                    layout_details.visibility = View.VISIBLE
                    pv_color.visibility = View.VISIBLE
                    iv_light.visibility = View.VISIBLE
                    tv_connected.setText(R.string.connected)
                    sw_power.isEnabled = true
                } else {
                    layout_connect.visibility = View.VISIBLE
                    layout_details.visibility = View.GONE
                    pv_color.visibility = View.GONE
                    iv_light.visibility = View.GONE
                    dot5.visibility = View.GONE
                    dot4.visibility = View.GONE
                    iv_pop_line.visibility = View.VISIBLE
                    tv_status.setText(R.string.something_went_wrong)
                    tv_connected.setText(R.string.connecting)
                    sw_power.isEnabled = false
                }
            }
        })
        // vm.init gets the same device object whose pointDataMap this screen updates, and
        // registerProgress then starts listening for firmware results.
        vm.init(this, device)
        registerProgress()
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            // postValue reaches the btConnectStatus observer above later on the main thread, which
            // switches to the details layout; fresh attributes are then requested from the device.
            vm.btConnectStatus.postValue(vm.STATE_CONNECTED)
            BleDeviceManager.getInstance().getDeviceAttribute()
        } else {
            for (item in device.pointDataMap.entries) {
                Log.i("ControlLog", "Ble cloud ${item.key} ${item.value}")
            }
            // The cached cloud attributes are rendered as the initial state, so setSelectMode asks
            // for no audio permission. Phone Bluetooth then decides between disconnected and
            // connecting, and only the connecting path runs checkLocationPermission;
            // getPermissionSuccess, overridden below, calls vm.bleConnect.
            updateDeviceAttribute(device.pointDataMap, true)
            //手机的蓝牙是关闭状态
            if (!bluetoothEnable()) {
                vm.btConnectStatus.postValue(vm.STATE_DISCONNECT)
            } else {
                vm.btConnectStatus.postValue(vm.STATE_CONNECTING)
                checkLocationPermission()
            }
        }
        vm.brightnessLiveData.observe(this, {
            // The incoming value goes through correctBrightness. Types 2 and 4 ignore this stream;
            // for the others page 0 keeps the saved music brightness, and other pages take the
            // value only without warm light and with compareVersion false.
            val brightProgress = it.correctBrightness()
            if (deviceType != 2 && deviceType != 4) {
                when (vp_mode.currentItem) {
                    0 -> {
                        vm.brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)
                        sb_brightness.progress = vm.brightness - 1
                        tv_brightness_percent.text = "${vm.brightness}%"
                    }
                    else -> {
                        //当在暖光模式下不会执行这个分支
                        if (!warmSwitch && !VersionUtils.compareVersion(device.version,alarmVersion)) {
                            vm.brightness = brightProgress
                            sb_brightness.progress = brightProgress - 1
                            tv_brightness_percent.text = "$brightProgress%"
                        }
                    }

                }
            }
        })
        vm.colorLiveData.observe(this, {
            // A color pushed by the view model becomes the current color and is drawn, or grey
            // while off or unreachable.
            vm.currentColor = ColorUtils.intColorToHexRGB(it)
            if (isOnline || btConnected) {
                if (sw_power.isChecked)
                    updateColor(vm.currentColor)
                else
                    updateColor("A2A2A2")
            } else {
                updateColor("A2A2A2")
            }
        })

        vm.updateVersionValue.observe(this, {
            // Package type 0 is checked against deviceVersions index 0 and type 1 against index 1,
            // comparing the software version string with packageVersion of endVersionNo. A missing
            // or different version marks new firmware, stores the task and may show the prompt.
            it.forEach { updateVersion ->
                if (updateVersion.firmwareUpdateTask.packageType == 0) {
                    if (!(device.deviceVersions.size > 0 && VersionUtils.getSoftwareVersion(
                            device.deviceVersions,
                            0
                        ) == packageVersion(
                            updateVersion.firmwareUpdateTask.endVersionNo.toInt()
                        ))
                    ) {
                        tv_firmware.setOnClickListener(this)
                        tv_firmware.text =
                            getString(R.string.new_firmware_found)
                        iv_dot.visibility = View.VISIBLE
                        wifiTask = updateVersion.firmwareUpdateTask
                        showTipsDialog(
                            updateVersion.firmwareUpdateTask.endVersionNo,
                            updateVersion.firmwareUpdateTask.packageType
                        )
                    }
                    // The server's updateStatus, default 1, is stored whether or not the version
                    // differs.
                    wifiTaskState = updateVersion.updateStatus ?: 1
                } else if (updateVersion.firmwareUpdateTask?.packageType == 1) {
                    if (!(device.deviceVersions.size > 1 && VersionUtils.getSoftwareVersion(
                            device.deviceVersions,
                            1
                        ) == packageVersion(updateVersion.firmwareUpdateTask.endVersionNo.toInt()))
                    ) {
                        tv_firmware.setOnClickListener(this)
                        tv_firmware.text =
                            getString(R.string.new_firmware_found)
                        iv_dot.visibility = View.VISIBLE
                        bleTask = updateVersion.firmwareUpdateTask
                        // For package type 1 the package info is kept as well, for the upgrade and
                        // settings screens.
                        blePackInfo = updateVersion.firmwareUpdatePackage
                        showTipsDialog(
                            updateVersion.firmwareUpdateTask.endVersionNo,
                            updateVersion.firmwareUpdateTask.packageType
                        )
                    }
                    bleTaskState = updateVersion.updateStatus ?: 1
                }
            }
        })

        //蓝牙升级
        vm.updateTaskValue.observe(this, { fup ->
            blePackInfo = fup
            // The first non-type-0 entry of deviceVersions is compared numerically with the
            // package versionNo, unlike the string comparison above; a lower device version raises
            // the marker and the prompt for package type 1.
            device.deviceVersions?.filter { it.type != 0 }?.getOrNull(0)?.let { versionEntity ->
                fup?.let {

                    if (versionEntity.softwareVersionNum < fup.versionNo) {
                        tv_firmware.setOnClickListener(this)
                        tv_firmware.text =
                            getString(R.string.new_firmware_found)
                        iv_dot.visibility = View.VISIBLE
                        showTipsDialog(
                            fup.versionNo,
                            1
                        )
                    }
                }
            }
        })

        vm.deviceVersionUpdateLiveData.observe(this, {
            // Rechecks the stored blePackInfo after device versions change, but only while the
            // marker is not yet shown, so the same package is not offered twice from here.
            blePackInfo?.let { fup ->
                if (iv_dot.visibility != View.VISIBLE && fup.versionNo != null) {
                    device.deviceVersions?.filter { it.type != 0 }?.getOrNull(0)?.let {
                        if (it.softwareVersionNum < blePackInfo!!.versionNo) {
                            tv_firmware.setOnClickListener(this)
                            tv_firmware.text =
                                getString(R.string.new_firmware_found)
                            iv_dot.visibility = View.VISIBLE
                            showTipsDialog(
                                blePackInfo!!.versionNo,
                                1
                            )
                        }
                    }
                }
            }
        })

        vm.updateTopColorLiveData.observe(this, {
            // Colors pushed for the top preview go straight to updateColor; null is ignored.
            it?.let { updateColor(it) }
        })
        // Type 4 asks for packages by product ID through getBlePakage, the other types by device
        // ID through getPakage.
        if (deviceType == 4)
            vm.getBlePakage(device.productId)
        else
            vm.getPakage(device.deviceId)
    }

    /**
     * Reads the adapter switch through BluetoothManager and also hands it to vm.setbleEnable, so
     * the view model holds the state of this last check.
     */
    private fun bluetoothEnable(): Boolean {
        val bluetoothManager =
            getSystemService(
                BLUETOOTH_SERVICE
            ) as BluetoothManager
        // 获取手机本地的蓝牙适配器
        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
        // The enabled state is read once per call; nothing here listens for later changes.
        val lastBlueEnable = bluetoothAdapter.isEnabled
        vm.setbleEnable(lastBlueEnable)
        return lastBlueEnable
    }

    /**
     * Called by the base class on permission success; starts the Bluetooth connection through
     * vm.bleConnect.
     */
    override fun getPermissionSuccess() {
        vm.bleConnect()
    }

    override fun removeObserverLiveData() {
        // The view model releases its hold on this activity when the base class removes observers.
        vm.release(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_TIMER) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // Timer results with RESULT_OK and data replace the fields first, with defaults
                // repeat 0, times -1 and type true, so a second visit to the timer screen starts
                // from them.
                timerRepeat = data.getIntExtra("repeat", 0)
                timerStartTimeMin = data.getIntExtra("startTimeMin", -1)
                timerEndTimeMin = data.getIntExtra("endTimeMin", -1)
                timerType = data.getBooleanExtra("type", true)
                tv_timer_repeat.visibility = View.VISIBLE
                tv_timer_repeat.text = TimeUtils.getRepeatString(this, timerRepeat)
                // The 24-hour setting read in initData picks minutesToTime or
                // minutesToHalfDayTime, with the same tmr rule as a general_timer attribute.
                if (is24Hour) {
                    if (timerStartTimeMin > timerEndTimeMin) {
                        tv_time_slot.text = "${TimeUtils.minutesToTime(timerStartTimeMin)} - ${
                            TimeUtils.minutesToTime(
                                timerEndTimeMin
                            )
                        } tmr"
                    } else {
                        tv_time_slot.text =
                            "${TimeUtils.minutesToTime(timerStartTimeMin)} - ${TimeUtils.minutesToTime(timerEndTimeMin)}"
                    }
                } else {
                    if (timerStartTimeMin > timerEndTimeMin) {
                        tv_time_slot.text = "${TimeUtils.minutesToHalfDayTime(timerStartTimeMin)} - ${
                            TimeUtils.minutesToHalfDayTime(
                                timerEndTimeMin
                            )
                        } tmr"
                    } else {
                        tv_time_slot.text =
                            "${TimeUtils.minutesToHalfDayTime(timerStartTimeMin)} - ${
                                TimeUtils.minutesToHalfDayTime(
                                    timerEndTimeMin
                                )
                            }"
                    }
                }
                // The result is sent at once; the on flag comes from sw_timer.isChecked, since
                // only repeat, times and type are read from the result.
                vm.setTimer(
                    sw_timer.isChecked,
                    timerRepeat,
                    timerStartTimeMin,
                    timerEndTimeMin,
                    timerType
                )
            }
        } else if (requestCode == REQUEST_SETTING) {
            // RESULT_OK from either settings screen closes this screen as well.
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    /**
     * hasVoicePermission is set true by the grant callback in this class.
     */
    fun getHasVoicePermission(): Boolean {
        return hasVoicePermission
    }

    fun setHasVoicePermission(hasVoicePermission: Boolean) {
        this.hasVoicePermission = hasVoicePermission
    }

    fun getLastStartRecord(): Long {
        return lastStartRecord
    }

    fun setLastStartRecord(lastStartRecord: Long) {
        this.lastStartRecord = lastStartRecord
    }

    /**
     * Recording needs a live Bluetooth link to vm.mDevice.extAddr; without it a toast is shown and
     * nothing starts.
     */
    fun startRecorde() {
        Log.i("MusicLog", "startRecorde")
        if (System.currentTimeMillis() - lastStartRecord > 100) {// ignore repeated calls within 100 ms
            lastStartRecord = System.currentTimeMillis()
            if (!BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                Log.i("brightnessLog", "没有连接蓝牙")
                playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                // lastStartRecord is already updated at this point, so another call within 100 ms
                // is dropped as well.
                return
            }
            vm.startRecord(this)
        }
    }

    /**
     * When BleManager reports isConnecting, disconnect is called; the EventBus subscription and
     * the firmware callback are removed too.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        EventBus.getDefault().unregister(this)
        unRegisterProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Updating events set the matching state to 0; success clears both tasks and the marker
        // and sets bleTaskState to 100, and failure sets bleTaskState to -1.
        if (event.type == Event.TYPE_REFRESH_DEVICE_NAME) {
            tv_name.setText(event.content)
        } else if (event.type == Event.TYPE_UPGRADE_WIFI_UPDATING) {
            wifiTaskState = 0
        } else if (event.type == Event.TYPE_UPGRADE_BLE_UPDATING) {

            bleTaskState = 0
        } else if (event.type == Event.TYPE_UPGRADE_SUCESS) {
            wifiTask = null
            bleTask = null
            tv_firmware.text = ""
            tv_firmware.setOnClickListener(null)
            iv_dot.visibility = View.GONE
            // On this event only bleTaskState becomes 100; wifiTaskState keeps its value.
            bleTaskState = 100
            playToast(R.string.firmware_updated_successfully)
        } else if (event.type == Event.TYPE_UPGRADE_FAIL) {
            playToast(R.string.firmware_updated_failed)
            bleTaskState = -1
        } else if (event.type == Event.TYPE_BLE_STATE_CHANGE) {
            // Content "0" is handled like a Bluetooth disconnect, with the layout chosen by online
            // state; any other content starts vm.bleConnect again.
            if (event.content == "0") {
                if (isOnline) {
                    layout_connect.visibility = View.GONE
                    layout_details.visibility = View.VISIBLE
                    pv_color.visibility = View.VISIBLE
                    iv_light.visibility = View.VISIBLE
                    tv_connected.setText(R.string.connected)
                    sw_power.isEnabled = true
                } else {
                    layout_connect.visibility = View.VISIBLE
                    layout_details.visibility = View.GONE
                    pv_color.visibility = View.GONE
                    iv_light.visibility = View.GONE
                    dot5.visibility = View.GONE
                    dot4.visibility = View.GONE
                    iv_pop_line.visibility = View.VISIBLE
                    tv_status.setText(R.string.something_went_wrong)
                    tv_connected.setText(R.string.connecting)
                    sw_power.isEnabled = false
                }
            } else {
                vm.bleConnect()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicValueChange(event: MusicValueEvent) {
        // Music values change the device color only while the Bluetooth link to vm.mDevice.extAddr
        // is up.
        if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
            vm.setColor(event.color)
        }
    }

    /**
     * Marks the one selected mode button for the page position and sets the view model's
     * multi-color flag: false on pages 1 and 2, true on page 3, and from auto_color_switch on page
     * 0 when no permission check runs.
     */
    private fun setSelectMode(position: Int, init: Boolean) {
        when (position) {
            0 -> {
                rb_music_mode.isSelected = true
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = false
                // The record-permission check runs only for types other than 2 and 4 on a live
                // update, and only while vm.bluetoothEnable returns true; otherwise the user gets
                // a Bluetooth hint.
                if (deviceType != 2 && deviceType != 4 && !init) {
                    if (vm.bluetoothEnable(this)) {
                        Log.i("MusicLog", "setSelectMode")
                        checkRecordPermission()
                    } else {
                        playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    }
                } else {
                    // Reached for types 2 and 4 and for the initial render; the multi-color flag
                    // is on only when auto_color_switch equals 1.
                    vm.setIsMutableColors(device.pointDataMap["auto_color_switch"]?.value?.toInt() == 1)
                }
            }
            1 -> {
                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = true
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = false
                vm.setIsMutableColors(false)
            }
            2 -> {

                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = true
                rb_diy_mode.isSelected = false

                vm.setIsMutableColors(false)
                // The scene page redraws the scene icon and palette for a sceneId from 1 to 48.
                if (sceneId in 1..48) {
                    iv_light.setImageResource(getImageID(imageMap[sceneId]))
                    pv_color.setShowType(colorMap[sceneId]?.toIntArray())
                }
            }
            3 -> {
                rb_music_mode.isSelected = false
                rb_color_mode.isSelected = false
                rb_scene_mode.isSelected = false
                rb_diy_mode.isSelected = true

                vm.setIsMutableColors(true)
            }
        }
    }

    /**
     * The last prompt is saved per device as version, package type and time joined by underscores.
     * Example: "66051_1_" followed by a time two days old blocks a prompt for version 66051 type
     * 1, while another version or type, or three days passing, shows it again.
     */
    private fun showTipsDialog(versinNum: Int, packageType: Int) {
        var show = true
        SPHelper.getString(
            "${device.deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time",
            ""
        )?.let {
            if (!TextUtils.isEmpty(it)) {
                val array = it.split("_")
                // Nothing saved means the prompt shows; otherwise the three parts are compared
                // with the current version, package type and clock.
                val timeRel = System.currentTimeMillis() - array[2].toLong()
                if (array[0].toInt() == versinNum && array[1].toInt() == packageType && timeRel < threeDay)
                    show = false
            }
        }
        if (show) {
            val sbValue =
                "${versinNum}_${packageType}_${System.currentTimeMillis()}"
            SPHelper.put(

                "${device.deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time",
                sbValue
            )
            val dialogData = DialogCommonData().apply {
                title = getString(R.string.note)
                msg = getString(R.string.download_new_firmware_tips)
                rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    // Download on type 4 opens the upgrade screen with blePackInfo. Other types
                    // pass a task with its state, and nothing opens when no task is pending.
                    if (deviceType == 4) {
                        val intent =
                            Intent(this@DeviceDetailsActivity, DeviceUpgradeActivity::class.java)
                        intent.putExtra("blePackInfo", blePackInfo as Parcelable?)
                        intent.putExtra("deviceId", device.deviceId)
                        startActivityForResult(intent, 21)
                    } else {
                        // wifiTask wins when both tasks are pending.
                        var task: FirmwareUpdateTask? = null
                        var state = 0
                        if (null != wifiTask) {
                            task = wifiTask
                            state = wifiTaskState
                        } else if (null != bleTask) {
                            task = bleTask
                            state = bleTaskState
                        }
                        if (task != null) {
                            val intent =
                                Intent(this@DeviceDetailsActivity, DeviceUpgradeActivity::class.java)
                            intent.putExtra("deviceId", device.deviceId)
                            intent.putExtra("task", task as Parcelable)
                            intent.putExtra("taskState", state)
                            startActivityForResult(intent, 21)
                        }
                    }
                }
                rightBtnText = getString(R.string.download)
                leftClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                }
                leftBtnText = getString(R.string.cancel)
            }
            DialogUtil.showCommonTipDialog(this, dialogData)
        }
    }

    /**
     * Palettes are ARGB values written as unsigned hex literals and converted with toInt; each key
     * holds one to four colors.
     */
    private fun initColorMap() {
        with(colorMap) {
            var color = intArrayOf(
                0xFFFF6A4D.toInt(),
                0xFFEA80FF.toInt(),
                0xFF1BFFB3.toInt(),
            )
            // Keys run from 1 to 49 without gaps.
            put(1, color.toTypedArray())
            color = intArrayOf(
                0xFFFFCCFF.toInt(),
            )
            put(2, color.toTypedArray())
            color = intArrayOf(
                0xFF34DDFF.toInt(),
            )
            put(3, color.toTypedArray())
            color = intArrayOf(
                0xFFFFB2F2.toInt(),
                0xFFFF1B67.toInt(),
            )
            put(4, color.toTypedArray())
            color = intArrayOf(
                0xFF1BFFFF.toInt(),
                0xFFC34BFF.toInt(),
                0xFFFF5533.toInt(),
            )
            put(5, color.toTypedArray())
            color = intArrayOf(
                0xFFFF24B6.toInt(),
            )
            put(6, color.toTypedArray())
            color = intArrayOf(
                0xFFFF8934.toInt(),
            )
            put(7, color.toTypedArray())
            color = intArrayOf(
                0xFF80FFEA.toInt(),
                0xFF81C0FF.toInt(),
            )
            put(8, color.toTypedArray())
            color = intArrayOf(
                0xFFFFC61B.toInt(),
                0xFFFF1A1A.toInt(),
            )
            put(9, color.toTypedArray())
            color = intArrayOf(
                0xFFFFE14D.toInt(),
                0xFFFF22D6.toInt(),
                0xFFFF67CB.toInt(),
            )
            put(10, color.toTypedArray())
            color = intArrayOf(
                0xFF81EAFF.toInt(),
                0xFF7E7EFF.toInt(),
            )
            put(11, color.toTypedArray())
            color = intArrayOf(
                0xFFA2BDCB.toInt(),
                0xFF3E3E4D.toInt(),
            )
            put(12, color.toTypedArray())
            color = intArrayOf(
                0xFF4BFF4B.toInt(),
                0xFF4BE1FF.toInt(),
            )
            put(13, color.toTypedArray())
            color = intArrayOf(
                0xFFFFFF4D.toInt(),
                0xFFFF4DFF.toInt(),
            )
            put(14, color.toTypedArray())
            color = intArrayOf(
                0xFFFFFF4D.toInt(),
                0xFFFF6A4D.toInt(),
            )
            put(15, color.toTypedArray())
            color = intArrayOf(
                0xFF4EE1FF.toInt(),
                0xFF4D69FF.toInt(),
            )
            put(16, color.toTypedArray())
            color = intArrayOf(
                0xFFFFFF4E.toInt(),
                0xFF18E439.toInt(),
            )
            put(17, color.toTypedArray())
            color = intArrayOf(
                0xFF4EC4FF.toInt(),
                0xFF6A4DFF.toInt(),
            )
            put(18, color.toTypedArray())
            color = intArrayOf(
                0xFF4B4BFF.toInt(),
                0xFFFF1A66.toInt(),
                0xFFFFFF00.toInt(),
            )
            put(19, color.toTypedArray())
            color = intArrayOf(
                0xFFFF9500.toInt(),
            )
            put(20, color.toTypedArray())
            color = intArrayOf(
                0xFF55FF00.toInt(),
                0xFFE7E700.toInt(),
                0xFFFF671B.toInt(),
            )
            put(21, color.toTypedArray())
            color = intArrayOf(
                0xFFFFD600.toInt(),
                0xFFFF401A.toInt(),
            )
            put(22, color.toTypedArray())
            color = intArrayOf(
                0xFFFF1865.toInt(),
            )
            put(23, color.toTypedArray())
            color = intArrayOf(
                0xFFFF80BF.toInt(),
            )
            put(24, color.toTypedArray())
            color = intArrayOf(
                0xFFD581FF.toInt(),
            )
            put(25, color.toTypedArray())
            color = intArrayOf(
                0xFF4E7AFF.toInt(),
            )
            put(26, color.toTypedArray())
            color = intArrayOf(
                0xFFFFBF00.toInt(),
            )
            put(27, color.toTypedArray())

            color = intArrayOf(
                0xFFFF4DA6.toInt(),
                0xFFB973FF.toInt(),
                0xFF32BBFF.toInt(),
                0xFF33FF78.toInt(),
            )
            put(28, color.toTypedArray())
            color = intArrayOf(
                0xFFFF231B.toInt(),
                0xFF4D6AFF.toInt(),
                0xFF18FF65.toInt(),
            )
            put(29, color.toTypedArray())
            color = intArrayOf(
                0xFFFF7EC9.toInt(),
                0xFFBF7EFF.toInt(),
            )
            put(30, color.toTypedArray())
            color = intArrayOf(
                0xFFFF9A34.toInt(),
            )
            put(31, color.toTypedArray())
            color = intArrayOf(
                0xFFF1F100.toInt(),
                0xFF16E47D.toInt(),
                0xFF188CFF.toInt(),
            )
            put(32, color.toTypedArray())
            color = intArrayOf(
                0xFF00E573.toInt(),
                0xFF7272FF.toInt(),
                0xFFFF276F.toInt(),
            )
            put(33, color.toTypedArray())
            color = intArrayOf(
                0xFFFF4D6A.toInt(),
                0xFFA64DFF.toInt(),
                0xFF4D88FF.toInt(),
            )
            put(34, color.toTypedArray())
            color = intArrayOf(
                0xFF81C0FF.toInt(),
            )
            put(35, color.toTypedArray())
            color = intArrayOf(
                0xFFCCEEFF.toInt(),
            )
            put(36, color.toTypedArray())
            color = intArrayOf(
                0xFFFFE8A5.toInt(),
            )
            put(37, color.toTypedArray())
            color = intArrayOf(
                0xFFCCEEFF.toInt(),
            )
            put(38, color.toTypedArray())
            color = intArrayOf(
                0xFF4B87FF.toInt(),
                0xFFA64EFF.toInt(),
                0xFFFF4B87.toInt(),
            )
            put(39, color.toTypedArray())
            color = intArrayOf(
                0xFFFF65CB.toInt(),
            )
            put(40, color.toTypedArray())
            color = intArrayOf(
                0xFFFF4B4B.toInt(),
                0xFFE14DFF.toInt(),
            )
            put(41, color.toTypedArray())
            color = intArrayOf(
                0xFFFF7733.toInt(),
                0xFFE7E700.toInt(),
                0xFF17E55C.toInt(),
            )
            put(42, color.toTypedArray())
            color = intArrayOf(
                0xFF25FF92.toInt(),
                0xFF26B7FF.toInt(),
            )
            put(43, color.toTypedArray())
            color = intArrayOf(
                0xFFFF9832.toInt(),
                0xFFFF5533.toInt(),
            )
            put(44, color.toTypedArray())
            color = intArrayOf(
                0xFF00E79A.toInt(),
            )
            put(45, color.toTypedArray())
            color = intArrayOf(
                0xFF3287FF.toInt(),
            )
            put(46, color.toTypedArray())
            color = intArrayOf(
                0xFFFF7EC9.toInt(),
                0xFF7E7EFF.toInt(),
            )
            put(47, color.toTypedArray())
            color = intArrayOf(
                0xFF32FFFF.toInt(),
                0xFF3478FF.toInt(),
            )
            put(48, color.toTypedArray())
            color = intArrayOf(
                0xFFFF679A.toInt(),
                0xFFAB8DFF.toInt(),
                0xFF32E6FF.toInt(),
                0xFF4DFF89.toInt(),
            )
            // Key 49 has no scene: updateColor uses it for the multi-color preview.
            put(49, color.toTypedArray())

        }
        // The names must match drawable resources, since getImageID looks them up at runtime.
        with(imageMap) {
            put(1, "scene_emotion_vivid_icon")
            put(2, "scene_life_reading_icon")
            put(3, "scene_emotion_relax_icon")
            put(4, "scene_life_romantic_icon")
            put(5, "scene_emotion_breathe_icon")
            put(6, "scene_nature_sunrise_icon")
            put(7, "scene_nature_sunset_icon")
            put(8, "scene_nature_aurora_icon")
            put(9, "scene_nature_dusk_icon")
            put(10, "scene_nature_glow_icon")
            put(11, "scene_nature_star_icon")
            put(12, "scene_nature_lightning_icon")
            put(13, "scene_nature_spring_icon")
            put(14, "scene_nature_summer_icon")
            put(15, "scene_nature_fall_icon")
            put(16, "scene_nature_winter_icon")
            put(17, "scene_nature_forest_icon")
            put(18, "scene_nature_river_icon")
            put(19, "scene_festival_party_icon")
            put(20, "scene_festival_candlelight_icon")
            put(21, "scene_festival_christmas_icon")
            put(22, "scene_festival_halloween_icon")
            put(23, "scene_festival_ghost_icon")
            put(24, "scene_festival_valentine_icon")
            put(25, "scene_festival_mother_icon")
            put(26, "scene_festival_father_icon")
            put(27, "scene_festival_thanksgiving_icon")
            put(28, "scene_festival_dance_icon")
            put(29, "scene_festival_disco_icon")
            put(30, "scene_life_sweet_icon")
            put(31, "scene_life_dating_icon")
            put(32, "scene_life_twinkle_icon")
            put(33, "scene_life_sports_icon")
            put(34, "scene_life_game_icon")
            put(35, "scene_life_movie_icon")
            put(36, "scene_life_study_icon")
            put(37, "scene_life_business_icon")
            put(38, "scene_life_work_icon")
            put(39, "scene_life_fight_icon")
            put(40, "scene_emotion_happy_icon")
            put(41, "scene_emotion_enthusiastic_icon")
            put(42, "scene_emotion_exicited_icon")
            put(43, "scene_emotion_active_icon")
            put(44, "scene_emotion_warm_icon")
            put(45, "scene_emotion_quiet_icon")
            put(46, "scene_emotion_profound_icon")
            put(47, "scene_emotion_longing_icon")
            put(48, "scene_emotion_dreamland_icon")

        }
    }

    /**
     * Resolves a drawable by name through Resources.getIdentifier, which returns 0 when no such
     * resource exists.
     */
    fun getImageID(name: String?): Int {
        return resources.getIdentifier(
            name, "drawable", packageName
        )
    }

    /**
     * Splits the packed number into three dot-separated parts: the bits from 16 up, bits 8 to 15,
     * and bits 0 to 7. The infix calls run left to right, so the middle part is (n and 0xFFFF) shr
     * 8. Example: 66051 (0x010203) gives "1.2.3".
     */
    private fun packageVersion(versionNumber: Int): String {
        return (versionNumber shr 16).toString() + "."+(versionNumber and 0xFFFF shr 8).toString() + "."+(versionNumber and 0xFF).toString()
    }

    /**
     * Firmware results from AppMqtt are matched to this device by MAC, case-sensitive; status 100
     * means success and -1 failure, and any other status is ignored.
     */
    fun registerProgress() {
        AppMqtt.instance()
            .setFirmwareUpdateResultCallback { firmwareUpdateResultList ->
                for (item in firmwareUpdateResultList) {
                    // Results for other devices in the same list are skipped.
                    if (item.mac.equals(device.extAddr, ignoreCase = false)) {
                        if (item.status == 100) {
                            bleTask = null
                            wifiTask = null
                            tv_firmware.text = ""
                            tv_firmware.setOnClickListener(null)
                            iv_dot.visibility = View.GONE
                            // Event type 12 goes to the other registered subscribers. This
                            // activity leaves the bus while posting, so its onEvent does not
                            // receive it.
                            EventBus.getDefault().unregister(this@DeviceDetailsActivity)
                            EventBus.getDefault().post(Event().apply { type = Event.TYPE_UPGRADE_SUCESS })
                            EventBus.getDefault().register(this@DeviceDetailsActivity)
                            // Type 0 updates the Wi-Fi state; any other type updates the Bluetooth
                            // state.
                            if (item.type == 0)
                                wifiTaskState = 100
                            else
                                bleTaskState = 100
                            playToast(R.string.firmware_updated_successfully)
                        } else if (item.status == -1) {
                            // The failure path leaves and rejoins the bus around its post in the
                            // same way as the success path.
                            EventBus.getDefault().unregister(this@DeviceDetailsActivity)
                            EventBus.getDefault().post(Event().apply { type = Event.TYPE_UPGRADE_FAIL })
                            EventBus.getDefault().register(this@DeviceDetailsActivity)
                            if (item.type == 0)
                                wifiTaskState = -1
                            else
                                bleTaskState = -1
                            playToast(R.string.firmware_updated_failed)
                        }
                    }
                }
            }
    }

    /**
     * Clears the callback, so firmware results stop reaching this screen after onDestroy.
     */
    fun unRegisterProgress() {
        AppMqtt.instance().setFirmwareUpdateResultCallback(null)
    }

    /**
     * Type 4 opens BleSettingActivity, with blePackInfo when one is known. Other types open
     * DeviceSettingActivity with whichever Wi-Fi and Bluetooth tasks and states are pending. Both
     * use REQUEST_SETTING.
     */
    private fun goToSetting() {
        if (deviceType == 4) {//ble
            val intent = Intent(this, BleSettingActivity::class.java)
            intent.putExtra("deviceId", device.deviceId)
            intent.putExtra("deviceName", device.deviceName)
            intent.putExtra("uid", device.deviceUid)
            intent.putExtra("type", 1)
            blePackInfo?.let {
                intent.putExtra("blePackInfo", it as Parcelable)
            }
            startActivityForResult(intent, REQUEST_SETTING)
        } else {
            val intent = Intent(this, DeviceSettingActivity::class.java)
            intent.putExtra("deviceId", device.deviceId)
            intent.putExtra("deviceName", device.deviceName)
            intent.putExtra("uid", device.deviceUid)
            intent.putExtra("type", 1)
            wifiTask?.let {
                intent.putExtra("wifiTask", it as Parcelable)
                intent.putExtra("wifiState", wifiTaskState)
            }
            bleTask?.let {
                intent.putExtra("bleTask", it as Parcelable)
                intent.putExtra("bleState", bleTaskState)
            }
            startActivityForResult(intent, REQUEST_SETTING)
        }
    }

    /**
     * Called from initData while deviceType is chosen for type 4; hides every timer view.
     */
    private fun hintTimerLayout() {
        iv_timer.visibility = View.GONE
        timer_divider_line.visibility = View.GONE
        btn_timer.visibility = View.GONE
        tv_timer.visibility = View.GONE
        tv_timer_repeat.visibility = View.GONE
        tv_time_slot.visibility = View.GONE
        sw_timer.visibility = View.GONE
    }

    /**
     * Keeps brightness in 1 to 100: negative values become 1, while 0 and anything from 100 up
     * become 100. Examples: -5 gives 1, 0 gives 100, 42 stays 42 and 150 gives 100.
     */
    private fun Int.correctBrightness(): Int {
        return when {
            this < 0 -> 1
            this == 0 || this >= 100 -> 100
            else -> this
        }
    }

    companion object {
        /**
         * Set in initData before any compareVersion use, and shared by every instance as a
         * companion field.
         */
        lateinit var alarmVersion: String
    }
}
