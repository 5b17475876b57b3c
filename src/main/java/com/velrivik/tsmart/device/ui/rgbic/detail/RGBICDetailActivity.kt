/*
 * Runs the detail screen for one light device: it loads the device by id, builds four mode pages
 * in a view pager, and passes user actions for power, brightness, timer and mode to
 * RgbicDetailsVM. Device state comes back as attribute maps from the view model's LiveData.
 * updateDeviceAttribute merges each map into device.pointDataMap and then renders it, and
 * updateColor and updateBrightness read that shared map, so they must run after the merge.
 * Reachability combines the cloud online flag with the Bluetooth link. Firmware update offers,
 * audio-record permission for music mode and EventBus messages from other screens are handled here
 * too, and onDestroy undoes the EventBus, recording and firmware-callback registrations.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.polygonView.PolygonView2
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ModeAdapter
import com.velrivik.tsmart.device.event.MusicValueEvent
import com.velrivik.tsmart.device.event.MyColorUpdateEvent
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.light.timer.DeviceTimerActivity
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.color.ColorModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.diy.DiyModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.music.MusicModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene.SceneModeFragment
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.device.vm.rgbic.RgbicDetailsVM
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.concurrent.thread

/**
 * ARouter maps this path to the activity, so callers reach it by the string. It needs deviceId and
 * deviceName extras: initData reads both and asserts deviceName non-null, so a missing name
 * throws.
 */
@Route(path = "/device/RGBICDetailsActivity")
class RGBICDetailActivity : BaseActivity<RgbicDetailsVM>() {

    override fun getCenterLayoutId(): Int = R.layout.activity_device_details_new

    /**
     * Assigned in initData from TSmartApi and read by most methods below. If the lookup fails, the
     * activity finishes before this is assigned.
     */
    private lateinit var device: TBDevice
    /**
     * isOnline follows the cloud online flag and btConnected the Bluetooth link. The power, color
     * and layout checks count the device as reachable when either one is true.
     */
    private var isOnline = false
    private var btConnected = false
    /**
     * Request codes for the timer editor, the settings screen and the audio-record permission;
     * onActivityResult and requestPermissionCallBack branch on them.
     */
    private val REQUEST_EDIT_TIMER = 11
    private val REQUEST_SETTING = 12
    private val PERMISSION_REQUEST_CODE_RECORD = 22
    /**
     * Timer state decoded from general_timer or returned by the timer editor. timerOn is the top
     * bit of the first byte and timerRepeat the remaining seven bits.
     */
    private var timerOn = false
    private var timerRepeat: Int = 0

    /**
     * hasVoicePermission is set once RECORD_AUDIO is granted. checkPermission blocks a second
     * request while one is pending. lastStartRecord holds the time of the last accepted
     * startRecorde call, for its 100 ms debounce.
     */
    var hasVoicePermission = false
    private var checkPermission = false
    var lastStartRecord = 0L

    private lateinit var permissionData: DialogCommonData
    private lateinit var recordPermissionData: DialogCommonData

    /**
     * 72 hours in milliseconds, 259,200,000. showTipsDialog holds back a repeat of the same
     * firmware prompt for this long.
     */
    private val threeDay = 72 * 60 * 60 * 1000
    /**
     * -1 means no timer window is known yet. Otherwise these are minutes from midnight decoded
     * from general_timer. timerType comes from its optional sixth byte and defaults to true.
     */
    private var timerStartTimeMin = -1
    private var timerType: Boolean = true
    private var timerEndTimeMin = -1
    var deviceName = ""

    /**
     * Read once in initData. It picks minutesToTime or minutesToHalfDayTime whenever the timer
     * window is rendered.
     */
    private var is24Hour = false

    /**
     * Only values 1..48 select a scene icon and palette. The initial 0 shows neither.
     */
    var sceneId = 0

    /**
     * Firmware task state: 1 at first, 0 after an updating event, 100 after a success result and
     * -1 after a failure. It is passed to the settings and upgrade screens along with the task.
     */
    var wifiTaskState = 1

    /**
     * Same state values as wifiTaskState, for the task whose packageType is 1.
     */
    var bleTaskState = 1

    /**
     * Filled by initColorMap. Keys 1..48 hold the palette shown for each scene id. Key 49 holds a
     * multi-color palette used whenever no single color applies.
     */
    var colorMap: MutableMap<Int, Array<Int>> = mutableMapOf()

    /**
     * Maps a scene id to a drawable name, which getImageID resolves at runtime. Its keys match
     * colorMap keys 1..48.
     */
    var imageMap: MutableMap<Int, String> = mutableMapOf()

    /**
     * Pending firmware offers for packageType 0 and 1. updateProgress clears both when an update
     * for this device reports status 100.
     */
    var wifiTask: FirmwareUpdateTask? = null

    var bleTask: FirmwareUpdateTask? = null

    override fun initData() {
        super.initData()
        val deviceId = intent.getStringExtra("deviceId")
        // The !! makes a start without the deviceName extra throw here.
        deviceName = intent.getStringExtra("deviceName")!!

        // Sensitivity, auto color, music mode and brightness use global keys, but the music color
        // key ends with the device id, so each device keeps its own color. First-run defaults are
        // 50, false, 1, FFFFFF and 50.
        vm.sensitivity = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_SENSITIVITY", 50)//灵敏度
        vm.isAutoColor = SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
        vm.musicMode = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_MODE", 1)
        vm.musicModeColor =
            SPHelper.getString("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + deviceId, "FFFFFF")
        vm.brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)

        // An unknown id finishes the activity and returns before device is assigned.
        if (TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId) == null) {
            finish()
            return
        }
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        LogUtil.i("productId=========${device.productId}")
        isOnline = device.isOnline
        // The first layout follows only the cloud flag. The btConnectStatus observer in
        // observeLiveData may switch it afterwards.
        if (isOnline) {
            findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.VISIBLE
            findViewById<PolygonView2>(R.id.pv_color).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_light).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.GONE
            findViewById<PolygonView2>(R.id.pv_color).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
        }
        findViewById<Switch>(R.id.sw_power).isEnabled = isOnline
        // Checks once whether BleDeviceManager is already linked to this device's extAddr. The
        // btConnectStatus observer keeps the flag current after that.
        btConnected = BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)
        findViewById<TextView>(R.id.tv_name).text = deviceName
        // Registered here and unregistered in onDestroy. The @Subscribe methods below receive
        // rename, upgrade, color and music events.
        EventBus.getDefault().register(this)
        is24Hour = SPHelper.getIs24Hour()
        // colorMap must be filled before any updateColor call, because every fallback path reads
        // its entry 49.
        initColorMap()
        vm.getMyColor()
    }

    override fun initUi() {
        super.initUi()
        hintTitleView()
        // The status bar strip is hidden and its height is added as top padding, so the background
        // draws beneath it.
        layoutStatusBar?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.background).setPadding(0, statusBarHeight, 0, 0)
        // All four pages get the same device object and the pager. Their list order fixes the page
        // index, and work_mode is the index plus one: music 0 → 1, color 1 → 2, scene 2 → 3, DIY 3
        // → 4.
        val musicModeFragment: MusicModeFragment =
            MusicModeFragment.newInstance(
                device,
                findViewById(R.id.vp_mode)
            )
        val colorModeFragment = ColorModeFragment.newInstance(
            device,
            findViewById(R.id.vp_mode)
        )
        val sceneModeFragment = SceneModeFragment.newInstance(
            device, findViewById(R.id.vp_mode)
        )
        val diyModeFragment = DiyModeFragment.newInstance(
            device, findViewById(R.id.vp_mode)
        )
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragments: ArrayList<Fragment> =
            arrayListOf<Fragment>(
                musicModeFragment,
                colorModeFragment,
                sceneModeFragment,
                diyModeFragment
            )
        val modeAdapter = ModeAdapter(fragmentManager, fragments)
        findViewById<CustomViewPager>(R.id.vp_mode).adapter = modeAdapter
        // A limit of 3 keeps all four fragments alive, so switching modes does not recreate any
        // page.
        findViewById<CustomViewPager>(R.id.vp_mode).offscreenPageLimit = 3
        findViewById<CustomViewPager>(R.id.vp_mode).isEnabled = false
        findViewById<CustomViewPager>(R.id.vp_mode).currentItem = 0
        findViewById<CustomViewPager>(R.id.vp_mode).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            // Fires both for taps that call setCurrentItem and for other page changes. It writes
            // the new work_mode into the cached point map only, so updateColor and
            // updateBrightness see the mode at once. The command to the device goes through vm in
            // onClick.
            override fun onPageSelected(position: Int) {
                Log.i("ViewPageLog", "onPageSelected")
                findViewById<CustomViewPager>(R.id.vp_mode).resetHeight(position)
                (device.pointDataMap["work_mode"] ?: null)?.value = (position + 1).toString()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener(this)//设置

        findViewById<View>(R.id.btn_timer).setOnClickListener(this)
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        // The music page asks the activity for RECORD_AUDIO through this listener.
        // checkRecordPermission ignores repeat requests while one is pending.
        musicModeFragment.requestRecordPermissionListener = (object :
            MusicModeFragment.RequestRecordPermissionListener {
            override fun requestRecordPermission() {
                Log.i("MusicLog", "MusicModeFragment.RequestRecordPermissionListener")
                checkRecordPermission()
            }
        })
        findViewById<TextView>(R.id.rb_music_mode).setOnClickListener(this)//audio
        findViewById<TextView>(R.id.rb_diy_mode).setOnClickListener(this)//diy
        findViewById<TextView>(R.id.rb_color_mode).setOnClickListener(this)//color
        findViewById<TextView>(R.id.rb_scene_mode).setOnClickListener(this)//scene

        // The listener gets the music page and a lambda that reads device.pointDataMap each time
        // it runs, rather than the map as it is now.
        findViewById<Switch>(R.id.sw_power).setOnCheckedChangeListener(
            RGBICDetailPowerListener(
                this, musicModeFragment
            ) { device.pointDataMap }
        )


        findViewById<AppCompatSeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // The label shows progress + 1, so progress 0 reads 1% and progress 99 reads 100%.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_brightness_percent).text = "${progress + 1}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Sends only when the finger lifts, not on every move. Progress 49 sends 50. The same
            // value is cached in vm.brightness and posted as the brightness argument of
            // UpdateRecordConfig for that event's subscribers.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    var value = it.progress + 1

                    if (value == 0) {
                        value = 1
                    }
                    vm.setDeviceBrightness(value)
                    vm.brightness = value
                    EventBus.getDefault().post(UpdateRecordConfig(null, null, null, value, null))
                }
            }
        })
        findViewById<Switch>(R.id.sw_timer).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // isPressed is true only for touch input. The programmatic isChecked set in
                // updateDeviceAttribute therefore sends no timer command back to the device.
                if (buttonView.isPressed) {
                    timerOn = isChecked
                    vm.setTimer(timerOn, timerRepeat, timerStartTimeMin, timerEndTimeMin, timerType)
                }
            }
        })
    }

    /**
     * checkPermission stays true from the request until one of the callbacks clears it. While a
     * dialog is pending, further calls from the music page return at once.
     */
    fun checkRecordPermission() {
        if (checkPermission) {
            return
        } else {
            Log.i("MusicLog", "checkRecordPermission")
            checkPermission = true
            getPermissionsManager()?.requestPermissions(
                PERMISSION_REQUEST_CODE_RECORD,
                requestPermissionCallBack,
                Manifest.permission.RECORD_AUDIO
            )
        }
    }

    /**
     * Kept apart from the activity's own onPermissionsSuccess, which handles the location request.
     * Only PERMISSION_REQUEST_CODE_RECORD is acted on here.
     */
    private val requestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {
            override fun onPermissionsSuccess(requestCode: Int) {
                when (requestCode) {
                    PERMISSION_REQUEST_CODE_RECORD -> {
                        Log.i("MusicLog", "onPermissionsSuccess")
                        // startRecorde runs before hasVoicePermission is set, and it checks the
                        // Bluetooth link itself before recording.
                        startRecorde()
                        hasVoicePermission = true
                        checkPermission = false
                    }
                }
            }

            override fun onPermissionsFailure(requestCode: Int) {
                when (requestCode) {
                    PERMISSION_REQUEST_CODE_RECORD -> {
                        // On denial, the message depends on vm.bluetoothEnable. If Bluetooth is
                        // on, the user hears that the permission is missing; if it is off, they
                        // are told to connect the device first.
                        if (vm.bluetoothEnable(this@RGBICDetailActivity)) {
                            playToast(getString(com.velrivik.base.R.string.not_permission_record))
                        } else {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                        }
                        checkPermission = false
                    }
                }
            }
        }


    /**
     * Takes attribute batches from vm.updatedAttributeMap with init false, and the cached device
     * map at start-up with init true. It merges the batch into device.pointDataMap first, so
     * helpers reading that map see new values. Then it applies each known key present in the
     * batch. Keys absent from the batch leave their views as they were.
     */
    private fun updateDeviceAttribute(
        attributes: Map<String, TBAttributeRec>,
        init: Boolean,
    ) {
        for (entry in attributes.entries) {
            Log.i("AttributeLog", "${entry.key} ${entry.value}")
        }
        device.pointDataMap.putAll(attributes)

        // work_mode values are 1-based, so "3" becomes page 2, the scene page. An out-of-range
        // value returns from the whole method. Timer, brightness and power keys in the same batch
        // are then merged into the map but not rendered.
        attributes["work_mode"]?.let {
            val mode = it.value.toInt() - 1
            if (mode < 0 || mode > 4) {
                return
            } else {
                // Brightness is refreshed here because updateBrightness has a music-mode rule that
                // depends on the new work_mode.
                updateBrightness()
                Log.i("ViewPageLog", "vp_mode.currentItem = $mode")
                findViewById<CustomViewPager>(R.id.vp_mode).currentItem = mode
                setSelectMode(mode, init)
                updateColor(vm.currentColor)
            }
        }

        // general_timer is a hex string of 10 or 12 characters. Byte 0 holds the on flag in its
        // top bit and the repeat value in the rest. Bytes 1-2 hold the start minute, bytes 3-4 the
        // end minute, and an optional byte 5 the type, where 01 means true. Any other length
        // disables the timer switch and leaves the other timer fields unchanged.
        attributes["general_timer"]?.let {

            if (it.value.length != 12 && it.value.length != 10) {
                findViewById<Switch>(R.id.sw_timer).isEnabled = false

            } else {
                timerType =
                    if (it.value.length == 12) it.value.substring(10, 12).toInt(16) == 1 else true
                Log.i("Timer", "timerType==$timerType")
                // For "8F01E0041A01": 0x8F ≥ 0x80, so timerOn is true and repeat is 0x8F − 0x80 =
                // 15. The start is 0x01E0 = 480 and the end 0x041A = 1050. Type byte 01 gives
                // true, and a 10-character value keeps type true.
                timerOn = it.value.substring(0, 2).toInt(16) >= 0x80
                timerRepeat =
                    if (timerOn) it.value.substring(0, 2).toInt(16) - 0x80 else it.value.substring(
                        0,
                        2
                    )
                        .toInt(16)
                findViewById<TextView>(R.id.tv_timer_repeat).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_timer_repeat).text =
                    TimeUtils.getRepeatString(this, timerRepeat)

                timerStartTimeMin = it.value.substring(2, 6).toInt(16)
                timerEndTimeMin = it.value.substring(6, 10).toInt(16)
                // Setting isChecked here sends nothing, because the sw_timer listener reacts only
                // to pressed changes.
                findViewById<Switch>(R.id.sw_timer).isChecked = timerOn
                findViewById<Switch>(R.id.sw_timer).isEnabled = true
                // A start later than the end, for example 1320 and 360, means the window ends the
                // next day, and " tmr" is appended. is24Hour chooses the formatter.
                if (is24Hour) {
                    if (timerStartTimeMin > timerEndTimeMin) {
                        findViewById<TextView>(R.id.tv_time_slot).text =
                            TimeUtils.minutesToTime(timerStartTimeMin) + " - " + TimeUtils.minutesToTime(
                                timerEndTimeMin
                            ) + " tmr"
                    } else {
                        findViewById<TextView>(R.id.tv_time_slot).text =
                            TimeUtils.minutesToTime(timerStartTimeMin) + " - " + TimeUtils.minutesToTime(
                                timerEndTimeMin
                            )
                    }
                } else {
                    if (timerStartTimeMin > timerEndTimeMin) {
                        findViewById<TextView>(R.id.tv_time_slot).text =
                            TimeUtils.minutesToHalfDayTime(
                                timerStartTimeMin
                            ) + " - " + TimeUtils.minutesToHalfDayTime(
                                timerEndTimeMin
                            ) + " tmr"
                    } else {
                        findViewById<TextView>(R.id.tv_time_slot).text =
                            TimeUtils.minutesToHalfDayTime(
                                timerStartTimeMin
                            ) + " - " + TimeUtils.minutesToHalfDayTime(
                                timerEndTimeMin
                            )
                    }
                }
            }
        }
        // The raw device value goes through correctBrightness before it is cached in vm and shown.
        attributes["brightness"]?.let {
            vm.brightness = correctBrightness(it.value.toInt())
            updateBrightness()
        }
        // toBoolean sets the switch on only for "true" in any letter case. If the device is
        // reachable and on, the control area is shown, along with the scene palette (scene page
        // and sceneId 1..48) or else the current color. If it is off, the off tip and grey are
        // shown. If it is unreachable, only the preview turns grey.
        attributes["power_onoff"]?.let {
            findViewById<Switch>(R.id.sw_power).isChecked = it.value.toBoolean()
            if (isOnline || btConnected) {
                if (findViewById<Switch>(R.id.sw_power).isChecked) {
                    if (findViewById<CustomViewPager>(R.id.vp_mode).currentItem == 2) {
                        if (sceneId in 1..48) {
                            findViewById<ImageView>(R.id.iv_light).setImageResource(getImageID(imageMap.get(sceneId)))
                            findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                colorMap.get(
                                    sceneId
                                )?.toIntArray()
                            )
                        }
                    } else {
                        updateColor(vm.currentColor)
                    }
                    findViewById<TextView>(R.id.device_off_tips).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.device_on_layout).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.device_off_tips).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.device_on_layout).visibility = View.GONE
                    // "A2A2A2" is the grey value that updateColor treats as off in every mode.
                    updateColor("A2A2A2")
                }

            } else {
                updateColor("A2A2A2")
            }
        }
        // These three keys change which branch of updateColor applies in music mode, so each one
        // triggers a redraw with the current color.
        attributes["auto_color_switch"]?.let {
            updateColor(vm.currentColor)
        }
        attributes["music_mode"]?.let {
            updateColor(vm.currentColor)
        }
        attributes["pickup_equipment"]?.let {
            updateColor(vm.currentColor)
        }
    }

    /**
     * In music mode (work_mode 1) with pickup_equipment 1, the slider shows the brightness saved
     * under the music brightness key and returns without posting; a saved 50 gives progress 49 and
     * 50%. Otherwise the device brightness is corrected, shown, cached in vm and broadcast. A
     * stored "0" becomes 100, progress 99 and label 100%.
     */
    private fun updateBrightness() {
        device.pointDataMap?.let {
            if (it["work_mode"]?.value?.toInt() == 1 && it["pickup_equipment"]?.value?.toInt() == 1) {
                val brightness = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50)
                findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress = brightness - 1
                findViewById<TextView>(R.id.tv_brightness_percent).text = "${brightness}%"
                return
            }
        }
        (device.pointDataMap["brightness"] ?: null)?.let {
            val brightness = correctBrightness(it.value.toInt())
            findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress = brightness - 1
            findViewById<TextView>(R.id.tv_brightness_percent).text = "${brightness}%"
            vm.brightness = brightness
            EventBus.getDefault().post(UpdateRecordConfig(null, null, null, brightness, null))
        }
    }

    /**
     * Maps a raw device value into 1..100. Negatives become 1, while 0 and anything ≥ 100 become
     * 100, and the rest pass through. So -5 → 1, 0 → 100, 150 → 100 and 42 → 42.
     */
    private fun correctBrightness(
        brightness: Int,
    ): Int {
        if (brightness < 0) {
            return 1
        } else if (brightness == 0 || brightness >= 100) {
            return 100
        } else {
            return brightness
        }
    }

    /**
     * Redraws the top preview by giving iv_light a drawable level and pv_color one or more colors.
     * The grey value or an off power switch gives level 2 and grey. Otherwise the cached work_mode
     * picks the branch: music mode (1) resolves a color from the pickup source, the auto-color
     * flag and the stored music config, and other modes show palette 49. setColor matters only
     * where pickup_equipment is nonzero and auto color is off. With no work_mode in the map, only
     * the final drawable reset runs.
     */
    private fun updateColor(
        setColor: String,
    ) {
        if (findViewById<Switch>(R.id.sw_power).isChecked && !setColor.equals("A2A2A2")) {
            // A missing pickup_equipment, auto_color_switch or music_mode entry throws at !!, and
            // a bad color string throws in parseColor. The catch turns either one into palette 49
            // at level 0.
            try {
                device.pointDataMap?.let {
                    it["work_mode"]?.let { workMode ->
                        if (workMode.value.toInt() == 1) {
                            if (it["pickup_equipment"]!!.value.toInt() == 0) {
                                if (it["auto_color_switch"]!!.value.toInt() == 1) {
                                    findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                    findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                        colorMap.get(
                                            49
                                        )?.toIntArray()
                                    )
                                } else {
                                    // With pickup_equipment 0 and auto color off, colors come from
                                    // the saved MusicModeConfig for the device's music_mode, or a
                                    // new one if none is stored. A blank list gets defaults by
                                    // mode: one color for modes 1 and 2, seven for modes 3 and 4.
                                    val mode = it["music_mode"]!!.value.toInt()
                                    val musicModeConfig = DeviceDBManager.getInstance()
                                        .getMusicModeConfig(mode) ?: MusicModeConfig(mode)
                                    if (musicModeConfig.colors.isNullOrBlank()) {
                                        when (musicModeConfig.mode) {
                                            1, 2 -> musicModeConfig.colors = "#00FFF0"
                                            3, 4 -> musicModeConfig.colors =
                                                "#00FFF0,#FFA500,#FFFF00,#00FF00,#0000FF,#00FFFF,#A020F0"
                                        }
                                    }
                                    // Blank pieces, such as the one after a trailing comma, are
                                    // dropped, so "#FF0000," gives one color. Exactly one color is
                                    // shown solid, with #FFFFFF previewed as #E5F4FF. Two or more
                                    // show palette 49.
                                    val colors = musicModeConfig.colors.split(",")
                                        .filter { s -> s.isNotBlank() }
                                    if (colors.size == 1) {
                                        val colorStr = colors[0]
                                        if (colorStr == "#FFFFFF") {
                                            findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                                intArrayOf(Color.parseColor("#E5F4FF"))
                                            )
                                        } else {
                                            findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                                intArrayOf(Color.parseColor(colorStr))
                                            )
                                        }
                                        val iconColor = colorStr.replace("#", "")
                                        // The color is passed without its #. A true result from
                                        // usingWhiteOrBlackText selects icon level 0 and false
                                        // selects level 1.
                                        if (ColorUtils.usingWhiteOrBlackText(iconColor)) {
                                            findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                        } else {
                                            findViewById<ImageView>(R.id.iv_light).setImageLevel(1)
                                        }
                                    } else {
                                        findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                        findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                            colorMap.get(
                                                49
                                            )?.toIntArray()
                                        )
                                    }
                                }
                            } else {
                                // With pickup_equipment nonzero, the auto-color flag is read from
                                // SPHelper rather than from the device's auto_color_switch
                                // attribute.
                                if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)) {
                                    findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                    findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                        colorMap.get(
                                            49
                                        )?.toIntArray()
                                    )
                                } else {
                                    // FFFFFF, matched ignoring case, is previewed as #E5F4FF.
                                    // Other values are parsed with a # prepended, so they arrive
                                    // as bare hex digits.
                                    if (setColor.equals("FFFFFF", true)) {
                                        findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                            intArrayOf(Color.parseColor("#E5F4FF"))
                                        )
                                        findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                    } else {
                                        findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                            intArrayOf(Color.parseColor("#$setColor"))
                                        )
                                        if (ColorUtils.usingWhiteOrBlackText(setColor)) {
                                            findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                                        } else {
                                            findViewById<ImageView>(R.id.iv_light).setImageLevel(1)
                                        }
                                    }
                                }
                            }
                        } else {
                            findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                            findViewById<PolygonView2>(R.id.pv_color).setShowType(
                                colorMap.get(
                                    49
                                )?.toIntArray()
                            )
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                findViewById<ImageView>(R.id.iv_light).setImageLevel(0)
                findViewById<PolygonView2>(R.id.pv_color).setShowType(
                    colorMap.get(
                        49
                    )?.toIntArray()
                )
            }
        } else {
            findViewById<ImageView>(R.id.iv_light).setImageLevel(2)
            findViewById<PolygonView2>(R.id.pv_color).setShowType(
                intArrayOf(
                    Color.parseColor(
                        "#A2A2A2"
                    )
                )
            )
        }
        // Every call ends by setting level_list_light. ImageView keeps the level set above and
        // applies it to this drawable, and the call also replaces any scene icon shown earlier.
        findViewById<ImageView>(R.id.iv_light).setImageResource(R.drawable.level_list_light)
    }

    /**
     * Can only grey the preview. When the device is reachable and powered on it returns without
     * redrawing, so color comes back through other paths such as the Bluetooth connected observer.
     * The parameter is checked together with the btConnected field.
     */
    private fun updateIsOnline(
        isOnline: Boolean,
    ) {
        if (isOnline || btConnected) {
            if (findViewById<Switch>(R.id.sw_power).isChecked) {
                return
            }
        }
        updateColor("A2A2A2")
    }

    /**
     * Each mode button sends the mode and moves the pager. The pager change then fires
     * onPageSelected, which updates the cached work_mode.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_timer -> {
                // The timer editor receives the current window and returns its edits to
                // onActivityResult under REQUEST_EDIT_TIMER.
                startActivityForResult(
                    DeviceTimerActivity.getIntent(
                        this,
                        timerRepeat,
                        timerStartTimeMin,
                        timerEndTimeMin,
                        timerType,
                    ), REQUEST_EDIT_TIMER
                )
            }

            R.id.btn_setting -> {
                goToSetting()
            }

            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.rb_music_mode -> {
                // Music mode is sent directly, even if a recording is running.
                vm.setWorkMode(1)
                findViewById<CustomViewPager>(R.id.vp_mode).setCurrentItem(0, true)
                findViewById<TextView>(R.id.rb_music_mode).isSelected = true
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
            }

            R.id.rb_color_mode -> {
                // While recording, a worker thread runs stopRecord, sleeps
                // vm.STOP_RECORD_CONTROL_DELAY and then sends the new mode. The mode command thus
                // follows the stop after that delay without blocking the main thread, while the
                // pager switches at once.
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkModeAndColorSegment(2)
                    }
                } else {
                    vm.setWorkModeAndColorSegment(2)
                }
                findViewById<CustomViewPager>(R.id.vp_mode).setCurrentItem(1, true)
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = true
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
            }

            // After stopping a recording, scene and DIY use setWorkModeAndBright; otherwise they
            // use plain setWorkMode. Color mode uses setWorkModeAndColorSegment in both cases.
            R.id.rb_scene_mode -> {
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkModeAndBright(3)
                    }
                } else {
                    vm.setWorkMode(3)
                }
                findViewById<CustomViewPager>(R.id.vp_mode).setCurrentItem(2, true)
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = true
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
            }

            R.id.rb_diy_mode -> {
                if (vm.isRecording) {
                    thread {
                        vm.stopRecord(this)
                        Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                        vm.setWorkModeAndBright(4)
                    }
                } else {
                    vm.setWorkMode(4)
                }
                Log.i("ViewPageLog", "setCurrentItem")
                findViewById<CustomViewPager>(R.id.vp_mode).setCurrentItem(3, true)
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = true
            }

            // tv_firmware gets a click listener only after updateVersionValue finds an update. It
            // opens the same settings screen as goToSetting, passing whichever tasks and states
            // are known.
            R.id.tv_firmware -> {
                val intent = Intent( this, DeviceSettingActivity::class.java)
                intent.putExtra("deviceId", device.deviceId)
                intent.putExtra("deviceName", device.deviceName)
                intent.putExtra("uid", device.deviceUid)
                intent.putExtra("type", 1)
                wifiTask?.let {
                    intent.putExtra("wifiTask", wifiTask as Parcelable?)
                    intent.putExtra("wifiState", wifiTaskState)
                }
                bleTask?.let {
                    intent.putExtra("bleTask", bleTask as Parcelable?)
                    intent.putExtra("bleState", bleTaskState)
                }
                startActivityForResult(intent, REQUEST_SETTING)
            }
        }
    }

    /**
     * All observers are registered before vm.init and the first connection attempt, so values
     * posted during start-up are seen. If the device is already linked, it is asked for its
     * attributes. Otherwise the cached map is rendered with init true and a connection starts,
     * requesting location permission first when Bluetooth is on; onPermissionsSuccess with code 1
     * then calls vm.bleConnect.
     */
    override fun observeLiveData() {
        vm.updatedAttributeMap.observe(this) { attributes ->
            updateDeviceAttribute(attributes, false)
        }
        // Going offline switches to the error layout. Coming online only runs updateIsOnline here;
        // this observer never shows the details layout again.
        vm.deviceOnlineLiveData.observe(this) { isOnline ->
            this.isOnline = isOnline
            updateIsOnline(this.isOnline)
            if (!this.isOnline) {
                findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.GONE
                findViewById<PolygonView2>(R.id.pv_color).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
                findViewById<ImageView>(R.id.dot5).visibility = View.GONE
                findViewById<ImageView>(R.id.dot4).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_pop_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).setText(R.string.something_went_wrong)
            }
        }
        // btConnected is updated first, so updateColor sees the new link state. Connected shows
        // the controls, redraws by power state and queries firmware versions. Connecting shows the
        // progress layout only when the cloud flag is off. Disconnected keeps the controls if the
        // device is online through the cloud; otherwise it disables power and shows the error
        // layout.
        vm.btConnectStatus.observe(this, Observer { status ->
            btConnected = (status == vm.STATE_CONNECTED)
            if (status == vm.STATE_CONNECTED) {
                findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.VISIBLE
                findViewById<PolygonView2>(R.id.pv_color).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_light).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_connected).setText(R.string.connected)
                findViewById<Switch>(R.id.sw_power).isEnabled = true
                if (findViewById<Switch>(R.id.sw_power).isChecked) {
                    updateColor(vm.currentColor)
                } else {
                    updateColor("A2A2A2")
                }
                vm.queryVersion()
            } else if (status == vm.STATE_CONNECTING) {
                if (!isOnline) {
                    findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.GONE
                    findViewById<PolygonView2>(R.id.pv_color).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
                    findViewById<ImageView>(R.id.dot5).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.dot4).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_pop_line).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_status).setText(R.string.connecting)
                    findViewById<TextView>(R.id.tv_connected).setText(R.string.connecting)
                }
            } else if (status == vm.STATE_DISCONNECT) {
                if (isOnline) {
                    findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.VISIBLE
                    findViewById<PolygonView2>(R.id.pv_color).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_light).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_connected).setText(R.string.connected)
                    findViewById<Switch>(R.id.sw_power).isEnabled = true
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_connect).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.layout_details).visibility = View.GONE
                    findViewById<PolygonView2>(R.id.pv_color).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
                    findViewById<ImageView>(R.id.dot5).visibility = View.GONE
                    findViewById<ImageView>(R.id.dot4).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_pop_line).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_status).setText(R.string.something_went_wrong)
                    findViewById<TextView>(R.id.tv_connected).setText(R.string.connecting)
                    findViewById<Switch>(R.id.sw_power).isEnabled = false
                }
            }
        })
        vm.init(this, device)
        // Installs the firmware result callback; onDestroy removes it through unRegisterProgress.
        registerProgress()
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            // postValue delivers later on the main thread, so the connected layout appears after
            // this method returns.
            vm.btConnectStatus.postValue(vm.STATE_CONNECTED)
            BleDeviceManager.getInstance().getDeviceAttribute()
        } else {
            // Passes init true, so a cached work_mode of 1 only redraws color and does not warn or
            // ask for record permission.
            updateDeviceAttribute(device.pointDataMap, true)
            if (!bluetoothEnable()) {
                vm.btConnectStatus.postValue(vm.STATE_DISCONNECT)
            } else {
                vm.btConnectStatus.postValue(vm.STATE_CONNECTING)
                Log.i("MusicLog", "LOCATION")
                getPermissionsManager()?.requestPermissions(
                    1,
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        }
        // Any brightness change reported by vm re-reads the point map rather than using the
        // emitted value.
        vm.brightnessLiveData.observe(this) { brightness ->
            updateBrightness()
        }
        // Each offered task is compared against a version slot: packageType 0 with slot 0 and
        // packageType 1 with slot 1. The hint, the stored task and the prompt appear unless the
        // device already reports the offered version. The state is stored either way, with a null
        // updateStatus counted as 1.
        vm.updateVersionValue.observe(this) {
            for (version in it) {
                if (version.firmwareUpdateTask.packageType == 0) {
                    // Show the update hint only when the installed version differs from the offered one
                    if (!(device.deviceVersions.size > 0 && VersionUtils.getSoftwareVersion(
                            device.deviceVersions, 0
                        ) == packageVersion(version.firmwareUpdateTask.endVersionNo.toInt()))
                    ) {
                        findViewById<TextView>(R.id.tv_firmware).setOnClickListener(this)
                        findViewById<TextView>(R.id.tv_firmware).text =
                            getString(R.string.new_firmware_found)
                        findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
                        wifiTask = version.firmwareUpdateTask
                        showTipsDialog(version.firmwareUpdateTask)
                    }
                    wifiTaskState = version.updateStatus ?: 1
                } else if (version.firmwareUpdateTask.packageType == 1) {
                    if (!(device.deviceVersions.size > 1 && VersionUtils.getSoftwareVersion(
                            device.deviceVersions, 1
                        ) == packageVersion(version.firmwareUpdateTask.endVersionNo.toInt()))
                    ) {
                        findViewById<TextView>(R.id.tv_firmware).setOnClickListener(this)
                        findViewById<TextView>(R.id.tv_firmware).text =
                            getString(R.string.new_firmware_found)
                        findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
                        bleTask = version.firmwareUpdateTask
                        showTipsDialog(version.firmwareUpdateTask)
                    }
                    bleTaskState = version.updateStatus ?: 1
                }
            }
        }

        vm.deviceVersionUpdateLiveData.observe(this, Observer { })
        // vm can push a hex color for the preview; null emissions are ignored.
        vm.updateTopColorLiveData.observe(this, Observer {
            it?.let {
                updateColor(it)
            }
        })
        vm.getPakage(device.deviceId)
    }

    /**
     * Reads the adapter state and passes it to vm.setbleEnable before returning it, so the view
     * model's flag matches each check made here.
     */
    private fun bluetoothEnable(): Boolean {
        val bluetoothManager: BluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.getAdapter()
        val bluetoothEnable = bluetoothAdapter.isEnabled()
        vm.setbleEnable(bluetoothEnable)
        return bluetoothEnable
    }

    /**
     * Request code 1 is the location request from observeLiveData; granting it starts the
     * Bluetooth connection.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            1 -> {
                vm.bleConnect()
            }
        }
    }

    override fun removeObserverLiveData() {
        vm.release(this)
    }

    /**
     * Timer edits are stored and shown locally. A settings result of RESULT_OK also finishes this
     * screen. Request code 4 with RESULT_OK reloads the saved colors through vm.getMyColor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_TIMER) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    // Missing extras fall back to repeat 0, minutes -1 and type true, the same
                    // values these fields start with.
                    timerRepeat = data.getIntExtra("repeat", 0)
                    timerStartTimeMin = data.getIntExtra("startTimeMin", -1)
                    timerEndTimeMin = data.getIntExtra("endTimeMin", -1)
                    timerType = data.getBooleanExtra("type", true)
                    findViewById<TextView>(R.id.tv_timer_repeat).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_timer_repeat).text =
                        TimeUtils.getRepeatString(this, timerRepeat)
                    if (is24Hour) {
                        if (timerStartTimeMin > timerEndTimeMin) {
                            findViewById<TextView>(R.id.tv_time_slot).text =
                                TimeUtils.minutesToTime(timerStartTimeMin) + " - " + TimeUtils.minutesToTime(
                                    timerEndTimeMin
                                ) + " tmr"
                        } else {
                            findViewById<TextView>(R.id.tv_time_slot).text =
                                TimeUtils.minutesToTime(timerStartTimeMin) + " - " + TimeUtils.minutesToTime(
                                    timerEndTimeMin
                                )
                        }
                    } else {
                        if (timerStartTimeMin > timerEndTimeMin) {
                            findViewById<TextView>(R.id.tv_time_slot).text =
                                TimeUtils.minutesToHalfDayTime(
                                    timerStartTimeMin
                                ) + " - " + TimeUtils.minutesToHalfDayTime(
                                    timerEndTimeMin
                                ) + " tmr"
                        } else {
                            findViewById<TextView>(R.id.tv_time_slot).text =
                                TimeUtils.minutesToHalfDayTime(
                                    timerStartTimeMin
                                ) + " - " + TimeUtils.minutesToHalfDayTime(
                                    timerEndTimeMin
                                )
                        }
                    }

                    // The command uses the switch's current checked state, not the timerOn value
                    // decoded earlier.
                    vm.setTimer(
                        findViewById<Switch>(R.id.sw_timer).isChecked,
                        timerRepeat,
                        timerStartTimeMin,
                        timerEndTimeMin,
                        timerType
                    )
                }
            }
        } else if (requestCode == REQUEST_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.i("activityStack.size==${ActivityManager.getManager().activityStack.size}")
                this.finish()
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                vm.getMyColor()
            }
        }
    }


    /**
     * Calls within 100 ms of the last accepted one are dropped, so calls at t=1000 and t=1050
     * start recording once. Recording needs a Bluetooth link to vm.mDevice; without one the user
     * gets a toast.
     */
    fun startRecorde() {
        Log.i("MusicLog", "startRecorde")
        if (System.currentTimeMillis() - lastStartRecord > 100) {
            lastStartRecord = System.currentTimeMillis()
            if (!BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                Log.i("brightnessLog", "没有连接蓝牙")
                playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
            } else {
                vm.startRecord(this)
            }
        }
    }

    /**
     * Disconnects BleManager if it is mid-connection, stops any recording, unregisters from
     * EventBus and clears the firmware result callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        vm.stopRecord(this)
        EventBus.getDefault().unregister(this)
        unRegisterProgress()
    }

    /**
     * Runs on the main thread. A rename updates the title, and an upgrade-in-progress event sets
     * the matching task state to 0, which is later passed to the settings and upgrade screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_DEVICE_NAME -> findViewById<TextView>(R.id.tv_name).text = event.content
            Event.TYPE_UPGRADE_WIFI_UPDATING -> wifiTaskState = 0
            Event.TYPE_UPGRADE_BLE_UPDATING -> bleTaskState = 0
        }
    }

    /**
     * type 1 reloads the single saved color; any other type reloads the multi-color list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMyColorEvent(
        event: MyColorUpdateEvent,
    ) {
        if (event.type == 1) {
            vm.getMySingleColor()
        } else {
            vm.getMyMultiColorList()
        }
    }

    /**
     * Music color changes are forwarded to the device only while Bluetooth is linked; otherwise
     * the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicValueChange(
        event: MusicValueEvent,
    ) {
        if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
            vm.setColor(event.color)
        }
    }

    /**
     * Highlights the tab for a page index and sets the per-mode view-model flag: the color and
     * scene pages clear multi-color and DIY sets it. For music with init false, it warns when
     * Bluetooth is off, and when already recording with a nonzero pickup_equipment it asks for
     * record permission. With init true it only redraws the color.
     */
    private fun setSelectMode(
        index: Int,
        init: Boolean,
    ) {
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.rb_music_mode).isSelected = true
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
                if (!init) {
                    if (!vm.bluetoothEnable(this)) {
                        playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    } else {
                        if (vm.isRecording) {
                            Log.i("MusicLog", "setSelectMode")
                            if (device.pointDataMap != null) {
                                Log.i("MusicLog", "sw_power.setOnCheckedChangeListener")
                                device.pointDataMap?.get("pickup_equipment")?.let {
                                    if (it.value.toInt() != 0) {
                                        checkRecordPermission()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    updateColor(vm.currentColor)
                }
            }

            1 -> {
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = true
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
                vm.setIsMutableColors(false)
            }

            2 -> {
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = true
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = false
                vm.setIsMutableColors(false)
                // The scene preview needs a known sceneId in 1..48; any other id leaves the
                // preview as it was.
                if (sceneId in 1..48) {
                    findViewById<ImageView>(R.id.iv_light).setImageResource(getImageID(imageMap.get(sceneId)))
                    findViewById<PolygonView2>(R.id.pv_color).setShowType(
                        colorMap.get(
                            sceneId
                        )?.toIntArray()
                    )
                }
            }

            3 -> {
                findViewById<TextView>(R.id.rb_music_mode).isSelected = false
                findViewById<TextView>(R.id.rb_color_mode).isSelected = false
                findViewById<TextView>(R.id.rb_scene_mode).isSelected = false
                findViewById<TextView>(R.id.rb_diy_mode).isSelected = true
                vm.setIsMutableColors(true)
            }
        }
    }


    /**
     * For example, a stored record "257_0_T" with a task of endVersionNo 257 and packageType 0,
     * where T is under 72 hours ago, shows no dialog. A different version, type or older T shows
     * the dialog and overwrites the record with the current time.
     */
    private fun showTipsDialog(
        task: FirmwareUpdateTask,
    ) {
        // Stored as "<endVersionNo>_<packageType>_<timestamp>"; the same update is not offered again within three days
        val lastTimeTips =
            SPHelper.getString(device.deviceId + "_com.velrivik.tsmart.last_time_show_update_firmware_time", "")
        var needShow = true
        if (!TextUtils.isEmpty(lastTimeTips)) {
            val spTips = lastTimeTips.split("_")
            // Parses the three underscore-separated parts that the write below stores.
            val interval = System.currentTimeMillis() - spTips[2].toLong()
            if (spTips[0].toInt() == task.endVersionNo && spTips[1].toInt() == task.packageType && interval < threeDay) {
                needShow = false
            }
        }
        if (needShow) {
            val value = "${task.endVersionNo}_${task.packageType}_${System.currentTimeMillis()}"
            SPHelper.put(
                device.deviceId + "_com.velrivik.tsmart.last_time_show_update_firmware_time", value
            )
            val data = DialogCommonData()
            data.title = getString(R.string.note)
            data.msg = getString(R.string.download_new_firmware_tips)
            // The download button dismisses the dialog and opens the upgrade screen with the task
            // and the state for its package type.
            data.rightClick = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    DialogUtil.dismissDialog()
                    val intent = Intent( this@RGBICDetailActivity, DeviceUpgradeActivity::class.java)
                    intent.putExtra("deviceId", device.deviceId)
                    intent.putExtra("task", task as Parcelable)
                    intent.putExtra("taskState", if (task.packageType == 0) wifiTaskState else bleTaskState)
                    startActivityForResult(intent, 21)
                }
            }
            data.rightBtnText = getString(R.string.download)

            data.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
            data.leftBtnText = getString(R.string.cancel)
            DialogUtil.showCommonTipDialog(this, data)
        }
    }

    /**
     * Fixed lookup tables. Keys 1..48 must stay aligned between the two maps, and key 49 exists
     * only in colorMap as the fallback palette.
     */
    private fun initColorMap() {
        colorMap.put(
            1, arrayOf(
                0xffff6a4d.toInt(), 0xffea80ff.toInt(), 0xff1bffb3.toInt()
            )
        )
        colorMap.put(2, arrayOf(0xffffccff.toInt()))
        colorMap.put(3, arrayOf(0xff34ddff.toInt()))
        colorMap.put(
            4, arrayOf(
                0xffffb2f2.toInt(), 0xffff1b67.toInt()
            )
        )
        colorMap.put(
            5, arrayOf(
                0xff1bffff.toInt(), 0xffc34bff.toInt(), 0xffff5533.toInt()
            )
        )
        colorMap.put(6, arrayOf(0xffff3456.toInt()))
        colorMap.put(7, arrayOf(0xffff8934.toInt()))
        colorMap.put(
            8, arrayOf(
                0xff80ffea.toInt(), 0xff81c0ff.toInt()
            )
        )
        colorMap.put(9, arrayOf(0xffffc61b.toInt(), 0xffff1a1a.toInt()))
        colorMap.put(10, arrayOf(0xffffe14d.toInt(), 0xffff3276.toInt(), 0xffff67cb.toInt()))
        colorMap.put(
            11, arrayOf(
                0xff81eaff.toInt(), 0xff7e7eff.toInt()
            )
        )
        colorMap.put(12, arrayOf(0xffa2bdcb.toInt(), 0xff3e3e4d.toInt()))
        colorMap.put(13, arrayOf(0xff4bff4b.toInt(), 0xff4be1ff.toInt()))
        colorMap.put(
            14, arrayOf(
                0xffffff4d.toInt(), 0xffff4dff.toInt()
            )
        )
        colorMap.put(
            15, arrayOf(
                0xffffff4d.toInt(), 0xffff6a4d.toInt()
            )
        )
        colorMap.put(
            16, arrayOf(
                0xff4ee1ff.toInt(), 0xff4d69ff.toInt()
            )
        )
        colorMap.put(
            17, arrayOf(
                0xffffff4e.toInt(), 0xff18e439.toInt()
            )
        )
        colorMap.put(
            18, arrayOf(
                0xff4ec4ff.toInt(), 0xff6a4dff.toInt()
            )
        )
        colorMap.put(
            19, arrayOf(
                0xff4b4bff.toInt(), 0xffff1a66.toInt(), 0xffffff00.toInt()
            )
        )
        colorMap.put(20, arrayOf(0xffff9500.toInt()))
        colorMap.put(
            21, arrayOf(
                0xff55ff00.toInt(), 0xffe7e700.toInt(), 0xffff671b.toInt()
            )
        )
        colorMap.put(
            22, arrayOf(
                0xffffd600.toInt(), 0xffff401a.toInt()
            )
        )
        colorMap.put(23, arrayOf(0xffff1865.toInt()))
        colorMap.put(24, arrayOf(0xffff80bf.toInt()))
        colorMap.put(25, arrayOf(0xffd581ff.toInt()))
        colorMap.put(26, arrayOf(0xff4e7aff.toInt()))
        colorMap.put(27, arrayOf(0xffffbf00.toInt()))
        colorMap.put(
            28, arrayOf(
                0xffff4da6.toInt(), 0xffb973ff.toInt(), 0xff32bbff.toInt(), 0xff33ff78.toInt()
            )
        )
        colorMap.put(
            29, arrayOf(
                0xffff32bb.toInt(), 0xff4d6aff.toInt(), 0xff18ff65.toInt()
            )
        )
        colorMap.put(
            30, arrayOf(
                0xffff7ec9.toInt(), 0xffbf7eff.toInt()
            )
        )
        colorMap.put(31, arrayOf(0xffff9a34.toInt()))
        colorMap.put(
            32, arrayOf(
                0xfff1f100.toInt(), 0xff16e47d.toInt(), 0xff188cff.toInt()
            )
        )
        colorMap.put(
            33, arrayOf(
                0xff00e573.toInt(), 0xff7272ff.toInt(), 0xffff276f.toInt()
            )
        )
        colorMap.put(
            34, arrayOf(
                0xffff4d6a.toInt(), 0xffa64dff.toInt(), 0xff4d88ff.toInt()
            )
        )
        colorMap.put(35, arrayOf(0xff81c0ff.toInt()))
        colorMap.put(36, arrayOf(0xffcceeff.toInt()))
        colorMap.put(37, arrayOf(0xffffe8a5.toInt()))
        colorMap.put(38, arrayOf(0xffcceeff.toInt()))
        colorMap.put(
            39, arrayOf(
                0xff4b87ff.toInt(), 0xffa64eff.toInt(), 0xffff4b87.toInt()
            )
        )
        colorMap.put(40, arrayOf(0xffff65cb.toInt()))
        colorMap.put(
            41, arrayOf(
                0xffff4b4b.toInt(), 0xffe14dff.toInt()
            )
        )
        colorMap.put(
            42, arrayOf(
                0xffff7733.toInt(), 0xffe7e700.toInt(), 0xff17e55c.toInt()
            )
        )
        colorMap.put(
            43, arrayOf(
                0xff25ff92.toInt(), 0xff26b7ff.toInt()
            )
        )
        colorMap.put(
            44, arrayOf(
                0xffff9832.toInt(), 0xffff5533.toInt()
            )
        )
        colorMap.put(45, arrayOf(0xff00e79a.toInt()))
        colorMap.put(46, arrayOf(0xff3287ff.toInt()))
        colorMap.put(
            47, arrayOf(
                0xffff7ec9.toInt(), 0xff7e7eff.toInt()
            )
        )
        colorMap.put(
            48, arrayOf(
                0xff32ffff.toInt(), 0xff3478ff.toInt()
            )
        )
        colorMap.put(
            49, arrayOf(
                0xff4dff89.toInt(), 0xff32e6ff.toInt(), 0xffab8dff.toInt(), 0xffff679a.toInt()
            )
        )

        imageMap.put(1, "scene_emotion_vivid_icon")
        imageMap.put(2, "scene_life_reading_icon")
        imageMap.put(3, "scene_emotion_relax_icon")
        imageMap.put(4, "scene_life_romantic_icon")
        imageMap.put(5, "scene_emotion_breathe_icon")
        imageMap.put(6, "scene_nature_sunrise_icon")
        imageMap.put(7, "scene_nature_sunset_icon")
        imageMap.put(8, "scene_nature_aurora_icon")
        imageMap.put(9, "scene_nature_dusk_icon")
        imageMap.put(10, "scene_nature_glow_icon")
        imageMap.put(11, "scene_nature_star_icon")
        imageMap.put(12, "scene_nature_lightning_icon")
        imageMap.put(13, "scene_nature_spring_icon")
        imageMap.put(14, "scene_nature_summer_icon")
        imageMap.put(15, "scene_nature_fall_icon")
        imageMap.put(16, "scene_nature_winter_icon")
        imageMap.put(17, "scene_nature_forest_icon")
        imageMap.put(18, "scene_nature_river_icon")
        imageMap.put(19, "scene_festival_party_icon")
        imageMap.put(20, "scene_festival_candlelight_icon")
        imageMap.put(21, "scene_festival_christmas_icon")
        imageMap.put(22, "scene_festival_halloween_icon")
        imageMap.put(23, "scene_festival_ghost_icon")
        imageMap.put(24, "scene_festival_valentine_icon")
        imageMap.put(25, "scene_festival_mother_icon")
        imageMap.put(26, "scene_festival_father_icon")
        imageMap.put(27, "scene_festival_thanksgiving_icon")
        imageMap.put(28, "scene_festival_dance_icon")
        imageMap.put(29, "scene_festival_disco_icon")
        imageMap.put(30, "scene_life_sweet_icon")
        imageMap.put(31, "scene_life_dating_icon")
        imageMap.put(32, "scene_life_twinkle_icon")
        imageMap.put(33, "scene_life_sports_icon")
        imageMap.put(34, "scene_life_game_icon")
        imageMap.put(35, "scene_life_movie_icon")
        imageMap.put(36, "scene_life_study_icon")
        imageMap.put(37, "scene_life_business_icon")
        imageMap.put(38, "scene_life_work_icon")
        imageMap.put(39, "scene_life_fight_icon")
        imageMap.put(40, "scene_emotion_happy_icon")
        imageMap.put(41, "scene_emotion_enthusiastic_icon")
        imageMap.put(42, "scene_emotion_exicited_icon")
        imageMap.put(43, "scene_emotion_active_icon")
        imageMap.put(44, "scene_emotion_warm_icon")
        imageMap.put(45, "scene_emotion_quiet_icon")
        imageMap.put(46, "scene_emotion_profound_icon")
        imageMap.put(47, "scene_emotion_longing_icon")
        imageMap.put(48, "scene_emotion_dreamland_icon")
    }

    /**
     * Resolves a drawable by name at runtime; Resources.getIdentifier returns 0 when no drawable
     * has that name.
     */
    @SuppressLint("DiscouragedApi")
    fun getImageID(imageName: String?): Int {
        return resources.getIdentifier(imageName, "drawable", packageName)
    }

    /**
     * A RESULT_OK from this screen under REQUEST_SETTING finishes this activity in
     * onActivityResult.
     */
    private fun goToSetting() {
        val intent = Intent( this, DeviceSettingActivity::class.java)
        intent.putExtra("deviceId", device.deviceId)
        intent.putExtra("deviceName", device.deviceName)
        intent.putExtra("uid", device.deviceUid)
        intent.putExtra("type", 1)
        wifiTask?.let {
            intent.putExtra("wifiTask", wifiTask as Parcelable?)
            intent.putExtra("wifiState", wifiTaskState)
        }
        bleTask?.let {
            intent.putExtra("bleTask", bleTask as Parcelable?)
            intent.putExtra("bleState", bleTaskState)
        }
        startActivityForResult(intent, REQUEST_SETTING)
    }

    /**
     * Splits a packed integer into three fields: the bits above 16, then bits 8..15, then bits
     * 0..7. Subtraction binds tighter than shr, so 66051 (0x010203) gives 1, (66051 − 65536) shr 8
     * = 2 and 515 − 512 = 3, which is "1.2.3".
     */
    private fun packageVersion(
        versionNumber: Int,
    ): String {
        val main_version = versionNumber shr 16
        val sub_version = versionNumber - (main_version shl 16) shr 8
        val reversion_version = versionNumber - (main_version shl 16) - (sub_version shl 8)
        return main_version.toString() + "." + sub_version + "." + reversion_version
    }

    /**
     * Matches results by exact, case-sensitive mac. Status 100 clears both pending tasks and the
     * hint, posts TYPE_UPGRADE_SUCESS and sets the reported type's state to 100. Status -1 posts
     * the failure event and sets -1. Other statuses are ignored.
     */
    private var updateProgress = FirmwareUpdateResultCallback { taskResults ->
        for (result in taskResults) {
            if (result.mac.equals(device.extAddr, false)) {
                if (result.status == 100) {
                    wifiTask = null
                    bleTask = null
                    findViewById<TextView>(R.id.tv_firmware).text = ""
                    findViewById<TextView>(R.id.tv_firmware).setOnClickListener(null)
                    findViewById<ImageView>(R.id.iv_dot).visibility = View.GONE
                    EventBus.getDefault().post(Event().apply { type = Event.TYPE_UPGRADE_SUCESS })
                    if (result.type == 0) {
                        wifiTaskState = 100
                    } else {
                        bleTaskState = 100
                    }
                    playToast(R.string.firmware_updated_successfully)
                } else if (result.status == -1) {
                    EventBus.getDefault().post(Event().apply { type = Event.TYPE_UPGRADE_FAIL })
                    if (result.type == 0) {
                        wifiTaskState = -1
                    } else {
                        bleTaskState = -1
                    }
                    playToast(R.string.firmware_updated_failed)
                }
            }
        }
    }


    fun registerProgress() {
        AppMqtt.instance().setFirmwareUpdateResultCallback(updateProgress)
    }

    /**
     * Passing null replaces this activity's callback on the AppMqtt instance.
     */
    fun unRegisterProgress() {
        AppMqtt.instance().setFirmwareUpdateResultCallback(null)
    }
}
