/*
 * Drives one smart plug's detail screen. It loads the TBDevice named by the deviceId extra, shows
 * its reported attributes on switches and labels, and turns the user's toggles into SoketDetailVm
 * commands. Attributes arrive first from the device's pointDataMap in initData and later through
 * updatedAttributeMap. The parsed schedule and countdown values are kept in fields so that
 * dialogs, the schedule editor and later commands reuse them. Firmware state lives in wifiTask and
 * wifiTaskState, which the package list, EventBus events and the AppMqtt progress callback all
 * update, and it is passed on to the settings and upgrade screens.
 */
package com.velrivik.tsmart.device.ui.soket

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.WordTimerBean
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.DataOfWeek
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.TimerWorkView
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.TimerDownDialog
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import com.velrivik.tsmart.device.ui.soket.chart.XYMarkerView
import com.velrivik.tsmart.device.ui.soket.expandable.ExpandableLayout
import com.velrivik.tsmart.device.ui.soket.timer.SoketTimerActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.device.vm.soket.SoketDetailVm
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.DecimalFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/SoketDetailsActivity")
class SoketDetailsActivity : BaseActivity<SoketDetailVm>() ,OnChartValueSelectedListener{
	/**
	 * Set in initData only after the lookup succeeds; every later method reads it, so it must not
	 * be touched if initData finished the activity early.
	 */
	private lateinit var device: TBDevice
	/**
	 * Chooses between the details layout and the connect layout in showContent; updated by
	 * deviceOnlineLiveData.
	 */
	private var isOnline: Boolean = false
	private var is24Hour = false
	private var timerOn = false
	private var timerRepeat = 0
	var wifiTask: FirmwareUpdateTask? = null
	/**
	 * Start of the schedule in minutes after midnight, parsed from Timer_message or returned by
	 * the timer editor; -1 until one of those supplies a value.
	 */
	private var timerStartTimeMin = -1
	private var timerType = true
	/**
	 * Countdown action: true labels the countdown "On in", false "Off in"; parsed from
	 * Auto_message or chosen in the countdown dialog.
	 */
	private var timerDownType = true
	/**
	 * Minutes last picked in the countdown dialog, used to preset the dialog the next time it
	 * opens; 0 until the user picks a value.
	 */
	private var timerDownTime = 0

	private val REQUEST_EDIT_TIMER = 11
	private val REQUEST_SETTING = 12
	/**
	 * 72 h in milliseconds (259,200,000, which still fits an Int), the quiet period for repeating
	 * the same firmware prompt.
	 */
	private val threeDay = 72 * 60 * 60 * 1000
	var deviceName: String =""

	override fun getCenterLayoutId(): Int {
		return R.layout.activity_soket_details
	}

	/**
	 * Order matters here: the device must be resolved before vm.init, the listeners and the first
	 * attribute pass. The chart is configured before any week data can reach setData.
	 */
	override fun initData() {
		super.initData()
		val deviceId: String? = intent.getStringExtra("deviceId")
		// A string template turns a missing extra into the text "null" rather than a Kotlin null.
		deviceName = "${intent.getStringExtra("deviceName")}"
		val deviceByDeviceId: TBDevice? = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
		// An unknown id closes the screen at once, leaving device uninitialized.
		if (null == deviceByDeviceId) {
			finish()
			return
		}
		device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
		findViewById<TextView>(R.id.tv_name).text = device.deviceName
		vm.init(device)
		registerProgress()
		is24Hour = SPHelper.getIs24Hour()
		initListener()
		initChart()
		EventBus.getDefault().register(this)
		isOnline=device.isOnline
		var pointDataMap= device.pointDataMap
		// Applies the cached attributes once, so the switches show the last known state before any
		// live update arrives.
		updateDeviceAttribute(pointDataMap,true)
		if (deviceId != null)
			vm.getTodayRunDate(deviceId,"0")
	}

	/**
	 * Views are matched by identity against findViewById results. btn_timer only opens the
	 * countdown dialog while sw_timer is off; while it is on, the switch itself is the way to
	 * cancel.
	 */
	override fun onClick(v: View) {
		if (v === findViewById<ImageView>(R.id.btn_back)) {
			this.onBackPressed()
		} else if (v === findViewById<View>(R.id.btn_timer)) {
			val isOn = findViewById<Switch>(R.id.sw_timer).isChecked
			if (!isOn) {
				showTimerDownDialog()
			}
		} else if (v === findViewById<View>(R.id.schedule_item)) {
			// Opens the editor with the current schedule fields; its answer comes back in
			// onActivityResult under REQUEST_EDIT_TIMER.
			val intent = SoketTimerActivity.getIntent(this, timerRepeat, timerStartTimeMin, timerType)
			startActivityForResult(intent, REQUEST_EDIT_TIMER)
		}else if (v == findViewById<ImageView>(R.id.btn_setting)) {
			goToSetting()
		} else if (v === findViewById<TextView>(R.id.tv_firmware)) {
			goToSetting()
		}
	}
	private fun goToSetting() {
		val intent: Intent? = Intent(this, DeviceSettingActivity::class.java)
		intent!!.putExtra("deviceId", this.device.deviceId)
		intent.putExtra("deviceName", this.device.getDeviceName())
		intent.putExtra("uid", this.device.getDeviceUid())
		intent.putExtra("type", 1)
		// The firmware task and its state are passed only when a newer package was found in
		// observeLiveData.
		if (wifiTask != null) {
			intent.putExtra("wifiTask", wifiTask)
			intent.putExtra("wifiState", this.wifiTaskState)
		}
		startActivityForResult(intent, this.REQUEST_SETTING)
	}
	private fun initListener() {
		findViewById<ImageView>(R.id.btn_setting).setOnClickListener(this)
		findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
		findViewById<View>(R.id.btn_timer).setOnClickListener(this)
		findViewById<View>(R.id.schedule_item).setOnClickListener(this)
		findViewById<ExpandableLayout>(R.id.today_run_item).setListener { open ->
			if (open) {
				findViewById<ImageView>(R.id.iv_today_value).setImageResource(R.drawable.list_icon_arrow_down)
			} else {
				findViewById<ImageView>(R.id.iv_today_value).setImageResource(R.drawable.add_device_right_icon)
			}
		}
		findViewById<ExpandableLayout>(R.id.week_run_item).setListener { open ->
			if (open) {
				findViewById<ImageView>(R.id.iv_week_value).setImageResource(R.drawable.list_icon_arrow_down)
			} else {
				findViewById<ImageView>(R.id.iv_week_value).setImageResource(R.drawable.add_device_right_icon)
			}
		}
		// Every switch listener checks isPressed, so the isChecked writes in updateDeviceAttribute
		// and the dialogs update the UI without echoing a command back to the device.
		findViewById<Switch>(R.id.sw_power).setOnCheckedChangeListener { buttonView, isChecked ->
			if (buttonView.isPressed) {
				vm.powerSwitch(device, isChecked)
			}
		}
		findViewById<Switch>(R.id.sw_schedule).setOnCheckedChangeListener { buttonView, isChecked ->
			if (buttonView.isPressed) {
				timerOn = isChecked
				// Sends the whole schedule each time. If no Timer_message was parsed yet,
				// timerStartTimeMin is still -1.
				vm.setTimer(device, timerOn, timerType, timerStartTimeMin, timerRepeat)
			}
		}
		findViewById<Switch>(R.id.sw_timer).setOnCheckedChangeListener { buttonView, isChecked ->
			if (buttonView.isPressed) {
				if (isChecked) {
					// Turning the switch on only opens the dialog; the command is sent from the
					// dialog result, and cancelling unchecks the switch again.
					showTimerDownDialog()
				} else {
					vm.setTimeDown(device, false, timerDownType, timerDownTime)
				}
			}
		}
		findViewById<Switch>(R.id.sw_vacation).setOnCheckedChangeListener { buttonView, isChecked ->
			if (buttonView.isPressed) {
				vm.powerHoliday(device, isChecked)
			}
		}
		findViewById<Switch>(R.id.sw_state_light).setOnCheckedChangeListener { buttonView, isChecked ->
			if (buttonView.isPressed) {
				vm.lightSwitch(device, isChecked)
			}
		}
	}

	override fun initUi() {
		super.initUi()
		hintTitleView()
		showContent()
		// The device id is the value passed to getPakage.
		var productId=device.deviceId
		vm.getPakage(productId)
	}

	override fun observeLiveData() {
		// Only packages of packageType 0 are considered. A task is offered when the device reports
		// no versions, or when its version 0 string differs from endVersionNo in dotted form. For
		// example, endVersionNo 0x010203 becomes "1.2.3". If several entries qualify, the last one
		// stays in wifiTask.
		vm.updateVersionValue.observe(this, Observer { list ->
			for (packageUpdateVersion in list){
				if (packageUpdateVersion.firmwareUpdateTask.packageType!=null &&packageUpdateVersion.firmwareUpdateTask.packageType==0){
					if (device.deviceVersions.size<=0 || VersionUtils.getSoftwareVersion(device.deviceVersions, 0)!=packageVersion(packageUpdateVersion.firmwareUpdateTask.endVersionNo)){
						findViewById<TextView>(R.id.tv_firmware).setOnClickListener(this)
						findViewById<TextView>(R.id.tv_firmware).text=getString(R.string.new_firmware_found)
						findViewById<ImageView>(R.id.iv_dot).visibility= View.VISIBLE
						wifiTask = packageUpdateVersion.firmwareUpdateTask
						val versinNum = packageUpdateVersion.firmwareUpdateTask.endVersionNo
						val packageType = packageUpdateVersion.firmwareUpdateTask.packageType
						showTipsDialog(versinNum,packageType)
					}
					// Updated for every type 0 package, even when the versions match. A missing
					// updateStatus counts as 1.
					wifiTaskState = packageUpdateVersion.updateStatus ?: 1
				}
			}
		})
		//设备上下线通知
		vm.deviceOnlineLiveData.observe(this, Observer<Boolean> {
			isOnline = it
			showContent()
		})
		vm.updatedAttributeMap.observe(this, Observer<Map<String, TBAttributeRec>>(){
			updateDeviceAttribute(it,false)
		})
		// The countdown value is in seconds, and 0 clears the label and the switch. Minutes are
		// rounded up, and an exact hour carries over. For example, 3599 s gives min 60 and hour 1,
		// so "1 h 0 min". 3601 s gives hour 1 and min 61, so "1 h 1 min". 90 s gives "2 min".
		vm.timeDownValue.observe(this,Observer {
			if (it == 0) {
				findViewById<TextView>(R.id.tv_timer_repeat).visibility=View.GONE
				findViewById<Switch>(R.id.sw_timer).isChecked = false
				return@Observer
			}
			findViewById<TextView>(R.id.tv_timer_repeat).visibility=View.VISIBLE
			var hour = it/60/60
			val min = Math.ceil(it / 60.toDouble()).toInt()
			if (min != 0 && min % 60 == 0) {
				hour = min / 60
			}
			val minute: Int = (min % 60.toDouble()).toInt()
			val timeString: String = if (hour == 0) {
				minute.toString() + " min"
			} else {
				hour.toString() + " h " + minute + " min"
			}
			if (timerDownType) {
				findViewById<TextView>(R.id.tv_timer_repeat).text=("On in $timeString")
			} else {
				findViewById<TextView>(R.id.tv_timer_repeat).text=("Off in $timeString")
			}
		})
		// runTime is summed as minutes and shown as hours and minutes, so 135 gives "2 h 15 min".
		// Each timePoint hour from 0 to 11 goes to the AM view as is; later hours go to the PM
		// view shifted by 12, so timePoint 13 becomes PM slot 1.
		vm.todayDate.observe(this, Observer {
			var todayRunTimeAll = 0
			val amList: ArrayList<WordTimerBean> = ArrayList()
			val pmList: ArrayList<WordTimerBean> = ArrayList()
			//当天数据处理显示
			for (dataOfToday in it) {
				todayRunTimeAll += dataOfToday.runTime.toInt()
				if (dataOfToday.timePoint.toInt() < 12) {
					amList.add(WordTimerBean(dataOfToday.timePoint.toInt(), dataOfToday.runTime.toInt()))
				} else {
					pmList.add(WordTimerBean(dataOfToday.timePoint.toInt() - 12, dataOfToday.runTime.toInt()))
				}
			}
			findViewById<TextView>(R.id.tv_today_value).text=("${todayRunTimeAll / 60} h ${todayRunTimeAll % 60} min")
			findViewById<TimerWorkView>(R.id.am_workview).setWorkTimeData(amList)
			findViewById<TimerWorkView>(R.id.pm_workview).setWorkTimeData(pmList)
		})
		vm.weekDate.observe(this,Observer {
			setData(it)
		})
	}

	override fun removeObserverLiveData() {

	}

	/**
	 * Offline hides the details and disables the power switch, so only the connect layout and the
	 * connection label stay usable.
	 */
	private fun showContent() {
		if (isOnline) {
			findViewById<ConstraintLayout>(R.id.layout_connect).visibility= View.GONE
			findViewById<ConstraintLayout>(R.id.layout_details).visibility= View.VISIBLE
			findViewById<Switch>(R.id.sw_power).isEnabled=true
			findViewById<TextView>(R.id.tv_connected).text=getString(R.string.connected)
			findViewById<ImageView>(R.id.iv_connected).setImageResource(R.drawable.bulb_link_icon)
		} else {
			findViewById<ConstraintLayout>(R.id.layout_connect).visibility= View.VISIBLE
			findViewById<ConstraintLayout>(R.id.layout_details).visibility= View.GONE
			findViewById<Switch>(R.id.sw_power).isEnabled=false
			findViewById<TextView>(R.id.tv_connected).text=getString(R.string.connect_issue)
			findViewById<ImageView>(R.id.iv_connected).setImageResource(R.drawable.plug_icon_offline)
		}
	}
	/**
	 * Delivered on the main thread, so the view updates below are allowed directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: Event) {
		if (event.type == Event.TYPE_REFRESH_DEVICE_NAME) {
			findViewById<TextView>(R.id.tv_name).text=(event.content)
		} else if (event.type == Event.TYPE_UPGRADE_WIFI_UPDATING) {
			wifiTaskState = 0
		}  else if (event.type == Event.TYPE_UPGRADE_SUCESS) {
			wifiTask = null
			findViewById<TextView>(R.id.tv_firmware).text=("")
			findViewById<TextView>(R.id.tv_firmware).setOnClickListener(null)
			findViewById<ImageView>(R.id.iv_dot).visibility= View.GONE
			wifiTaskState = 100
			playToast(R.string.firmware_updated_successfully)
		} else if (event.type == Event.TYPE_UPGRADE_FAIL) {
			playToast(R.string.firmware_updated_failed)
			wifiTaskState = -1
		}
	}
	/**
	 * Firmware task state passed to the settings and upgrade screens. The values set in this class
	 * are 1 by default, 0 while updating, 100 on success and -1 on failure.
	 */
	var wifiTaskState = 1
	//固件升级进度更新
	private var updateProgress: FirmwareUpdateResultCallback =FirmwareUpdateResultCallback {
		// Results are matched to this plug by mac equal to extAddr, compared case-sensitively.
		// Only status 100 and -1 are handled, and wifiTaskState changes only for results of type
		// 0.
		for (updateResults in it){
			if (updateResults.mac.equals(device.extAddr,false)){
				if (updateResults.status==100){
					wifiTask = null
					findViewById<TextView>(R.id.tv_firmware).text=("")
					findViewById<TextView>(R.id.tv_firmware).setOnClickListener(null)
					findViewById<ImageView>(R.id.iv_dot).visibility= View.GONE
					val eventBus = EventBus.getDefault()
					val event = Event()
					// Event 12 and 13 are posted so that other subscribers learn the result. This
					// activity leaves the bus while posting, so its onEvent does not receive them.
					event.type = Event.TYPE_UPGRADE_SUCESS
					eventBus.unregister(this@SoketDetailsActivity)
					eventBus.post(event)
					eventBus.register(this@SoketDetailsActivity)
					if(updateResults.type==0) {
						wifiTaskState = 100
					}
					playToast(R.string.firmware_updated_successfully)
				}else if (updateResults.status==-1){
					// The failure path posts TYPE_UPGRADE_FAIL the same way, keeping the firmware
					// label and dot as they are so the update can be retried from the settings
					// screen.
					val eventBus = EventBus.getDefault()
					val event = Event()
					event.type = Event.TYPE_UPGRADE_FAIL
					eventBus.unregister(this@SoketDetailsActivity)
					eventBus.post(event)
					eventBus.register(this@SoketDetailsActivity)
					if(updateResults.type==0) {
						wifiTaskState = -1
					}
					playToast(R.string.firmware_updated_failed)
				}
			}
		}
	}
	/**
	 * Each key is handled only when it is present in the map, so a partial update leaves the other
	 * views as they were. power_onoff and Plug_status_light count as on only for the text "true"
	 * in any case, while Vacation_mode must parse as the integer 1. isInit does not change the
	 * parsing.
	 */
	private fun updateDeviceAttribute(it: Map<String, TBAttributeRec>, isInit: Boolean) {
		for (entry in it.entries) {
			Log.i("AttributeLog", "${entry.key} ${entry.value}")
		}
		val power = it["power_onoff"]
		if (power != null) {
			findViewById<Switch>(R.id.sw_power).isChecked=(power.value.toBoolean())
		}
		val lightStatus = it["Plug_status_light"]
		if (lightStatus != null) {
			findViewById<Switch>(R.id.sw_state_light).isChecked=(lightStatus.value.toBoolean())
		}
		val vacation = it["Vacation_mode"]
		if (vacation != null) {
			findViewById<Switch>(R.id.sw_vacation).isChecked=(vacation.value.toInt() == 1)
		}
		//倒计时数据 格式 开关(2位),类型(2位),结束时间UTC秒(8位)
		val autoMessage = it["Auto_message"]
		// Only a 12-character value is parsed. For example, "0100000E10" padded to "010000000E10"
		// gives switch on (01), type off (00) and an end time of 0xE10 = 3600 UTC seconds. Digits
		// that are not hex, or an end time above 7FFFFFFF, make toInt throw.
		if (autoMessage != null&&autoMessage.value.length==12) {
			//字符串从左至右，解析方式为16进制
			val mesage = autoMessage.value
			timerDownType = mesage.substring(2, 4).toInt(16) == 1
			val switchValue = mesage.substring(0, 2).toInt(16) == 1
			val utc = mesage.substring(4, 12).toInt(16)
			val currenttime = (System.currentTimeMillis() / 1000).toInt()
			// The countdown runs only while the end time lies in the future and the switch byte is
			// 1; an expired end time forces the switch off.
			val diff = utc - currenttime
			if (diff <= 0) {
				findViewById<Switch>(R.id.sw_timer).isChecked=(false)
				vm.stopTimeDown()
			} else {
				findViewById<Switch>(R.id.sw_timer).isChecked=(switchValue)
				if (switchValue) {
					vm.startTimeDown(diff)
				} else {
					vm.stopTimeDown()
				}
			}
		}
		//定时器数据 格式 重复(2位),开始分钟(4位),类型(2位),开关(2位)，16进制
		val timerMessage = it["Timer_message"]
		if (timerMessage != null) {
			// Example: "7F01E00101" gives repeat 0x7F, start 0x01E0 = 480 minutes (08:00), type 1
			// and on 1. A value of any other length disables the schedule switch but leaves the
			// stored fields as they were.
			if (timerMessage.value.length==10){
				val message = timerMessage.value
				timerType = message.substring(6, 8).toInt(16) == 1
				Log.i("Timer","timerType==$timerType")
				timerOn = message.substring(8, 10).toInt(16) == 1
				timerRepeat = message.substring(0, 2).toInt(16)
				// A repeat of 0 hides the repeat line; any other mask is turned into text by
				// TimeUtils.getRepeatString.
				if (timerRepeat == 0){
					findViewById<TextView>(R.id.tv_schedule_repeat).visibility= View.GONE
				} else{
					findViewById<TextView>(R.id.tv_schedule_repeat).visibility= View.VISIBLE
					findViewById<TextView>(R.id.tv_schedule_repeat).text=TimeUtils.getRepeatString(this, timerRepeat)
				}
				timerStartTimeMin = message.substring(2, 6).toInt(16)
				findViewById<Switch>(R.id.sw_schedule).isChecked=(timerOn)
				findViewById<Switch>(R.id.sw_schedule).isEnabled=(true)
				if (is24Hour) {
					findViewById<TextView>(R.id.tv_schedule_slot).text=TimeUtils.minutesToTime(timerStartTimeMin).toString()
				} else {
					findViewById<TextView>(R.id.tv_schedule_slot).text=TimeUtils.minutesToHalfDayTime(timerStartTimeMin).toString()
				}
			} else{
				findViewById<Switch>(R.id.sw_schedule).isEnabled=(false)
			}

		}
	}
	/**
	 * Undoes the registrations made in initData: the EventBus subscription and the AppMqtt
	 * progress callback.
	 */
	override fun onDestroy() {
		super.onDestroy()
		vm.release()
		EventBus.getDefault().unregister(this)
		unRegisterProgress()
	}
	/**
	 * The dialog opens preset with the last action and minutes. A result of 0 minutes is rejected
	 * and the switch reset; otherwise the choice is stored before setTimeDown, so the next dialog
	 * starts from it.
	 */
	fun showTimerDownDialog() {
		val build = TimerDownDialog.Builder(this).apply {
			setOperate(timerDownType)
			setTimeMinute(timerDownTime)
			setListener(object : TimerDownDialog.ResultListener {
				override fun onResult(minute: Int, isOn: Boolean) {
					if (minute == 0) {
						//无效定时
						findViewById<TextView>(R.id.tv_timer_repeat).visibility=View.GONE
						findViewById<Switch>(R.id.sw_timer).isChecked=false
						playToast("Invalid Time")
						return
					}
					timerDownTime = minute
					timerDownType = isOn
					vm.setTimeDown(device, true, timerDownType, timerDownTime)
				}

				override fun onCancle() {
					findViewById<Switch>(R.id.sw_timer).isChecked=(false)
				}
			})
		}.builder()
		build.show()
	}
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The editor returns repeat, startTimeMin and type, and they are sent together with the
		// current on/off state of sw_schedule. A cancel or missing data changes nothing.
		if (requestCode == REQUEST_EDIT_TIMER) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				timerRepeat = data.getIntExtra("repeat", 0)
				timerStartTimeMin = data.getIntExtra("startTimeMin", -1)
				timerType = data.getBooleanExtra("type", true)
				vm.setTimer(device, findViewById<Switch>(R.id.sw_schedule).isChecked, timerType, timerStartTimeMin, timerRepeat)
			}
		}else if (requestCode==REQUEST_SETTING){
			// RESULT_OK from settings closes this screen too; the stack size is only logged.
			if (resultCode == Activity.RESULT_OK) {
				var manager: com.velrivik.base.utils.ActivityManager? = ActivityManager.getManager()
				LogUtil.i("activityStack.size==" + manager!!.activityStack.size)
				finish()
			}
		}
	}
	/**
	 * The last prompt is stored per device as "version_packageType_millis". The same version and
	 * package type within threeDay are skipped. For example, after a prompt at time T, the same
	 * package is silent at T+1 h but shown again at T+73 h. The record is rewritten before the
	 * dialog opens, so cancelling also starts a new quiet period.
	 */
	private fun showTipsDialog(versinNum: Int, packageType: Int) {
		var showDialog = true
		if (!TextUtils.isEmpty(SPHelper.getString("${device.deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time",""))){
			val lastTimeShowDialog = SPHelper.getString("${device.deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time","")
			val lastTimeShowDialogArray = lastTimeShowDialog!!.split("_")
			val lastTimeShowDialogTime = lastTimeShowDialogArray[2]
			val diff = System.currentTimeMillis() - lastTimeShowDialogTime.toLong()
			if (lastTimeShowDialogArray[0].toInt() == versinNum && lastTimeShowDialogArray[1].toInt() == packageType && diff < threeDay)
				showDialog = false
		}
		if (showDialog) {
			val value = "${versinNum}_${packageType}_${System.currentTimeMillis()}"
			SPHelper.put("${device.deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time",value)
			var commonData =  DialogCommonData().apply {
				title= getString(R.string.note)
				msg=getString(R.string.download_new_firmware_tips)
				rightClick=View.OnClickListener{
					com.velrivik.base.utils.DialogUtil.dismissDialog()
					var taskState: Int = 0
					// Download does nothing if wifiTask was cleared, for example by a success
					// event, while the dialog was open.
					if (wifiTask != null) {
						taskState = wifiTaskState
					}
					if (wifiTask != null) {
						val intent: Intent = Intent(this@SoketDetailsActivity, DeviceUpgradeActivity::class.java)
						intent.putExtra("deviceId", device.deviceId)
						intent.putExtra("task", wifiTask)
						intent.putExtra("taskState", taskState)
						startActivityForResult(intent,21)
					}
				}
				rightBtnText=getString(R.string.download)
				leftClick = View.OnClickListener{
					com.velrivik.base.utils.DialogUtil.dismissDialog()
				}
				leftBtnText=getString(R.string.cancel)
			}
			com.velrivik.base.utils.DialogUtil.showCommonTipDialog(this,commonData)
		}
	}
	/**
	 * Installs updateProgress as the AppMqtt firmware result callback for as long as this screen
	 * lives.
	 */
	fun registerProgress(){
		AppMqtt.instance().setFirmwareUpdateResultCallback(updateProgress)
	}
	//解注册
	fun unRegisterProgress(){
		// Passes null in place of updateProgress when the screen is destroyed.
		AppMqtt.instance().setFirmwareUpdateResultCallback(null)
	}
	/**
	 * Splits a packed version number: bits 16 and up give the major part, bits 8–15 the minor part
	 * and bits 0–7 the revision. For example, 0x020A05 becomes "2.10.5".
	 */
	private fun packageVersion(versionNumber: Int): String {
		val major = versionNumber shr 16
		val minor = versionNumber shr 8 and 0xFF
		val revision = versionNumber and 0xFF
		return "$major.$minor.$revision"
	}


	/**
	 * Date pattern of the vm.mXAxisList entries, which the x-axis formatter rewrites into
	 * mPatternXAxis.
	 */
	val mPatternHttp = "yyyy-MM-dd"
	val mPatternXAxis = "MM/dd"
	/**
	 * Bar i takes runTimeAll of dataList[i] (minutes) divided by 60, which gives hours clamped to
	 * 0–24. For example, 150 becomes a 2.5 h bar. dataList must hold at least vm.mXAxisList.size
	 * entries, and mXAxisList must not be empty for the average below.
	 */
	private fun setData(dataList: List<DataOfWeek>) {
		val weekRunTime = ArrayList<BarEntry>()
		val xAxisCount = vm.mXAxisList.size
		var weekRunTimeAll = 0
		var hmax=0
		for (i in 0 until xAxisCount) {
			weekRunTimeAll += dataList!![i].runTimeAll.toInt()
			val minute =dataList!![i].runTimeAll.toFloat() / 60F
			// hmax keeps the whole hours of the largest bar before clamping. It picks the
			// left-axis style: under 2 gives 2 labels with one decimal, over 9 gives 4 whole-hour
			// labels, and anything else gives 3.
			if (minute>hmax){
				hmax=minute.toInt()
			}
			if (minute in 0.0..24.0) {
				weekRunTime.add(BarEntry(i.toFloat(), minute))
			} else if (minute < 0) {
				weekRunTime.add(BarEntry(i.toFloat(), 0f))
			} else if (minute > 24) {
				weekRunTime.add(BarEntry(i.toFloat(), 24f))
			}
		}
		// Integer average in minutes over the x-axis days. For example, 840 minutes over 7 days
		// gives 120, drawn as a dashed line at 2.0 h and shown as "2 h 0 min".
		val avg= weekRunTimeAll/vm.mXAxisList.size
		//按最大小时数决定纵坐标标签数量和格式
		if (hmax<2){
			val leftAxis = findViewById<BarChart>(R.id.chart).axisLeft
			leftAxis.setLabelCount(2,false)
			val format =DecimalFormat("###,###,###,##0.0")
			leftAxis.valueFormatter = object : ValueFormatter() {
				override fun getFormattedValue(value: Float): String? {
					return format.format(value) + " h"
				}
			}
		}else if (hmax<2||hmax>9){
			val leftAxis = findViewById<BarChart>(R.id.chart).axisLeft
			leftAxis.setLabelCount(4,false)
			leftAxis.valueFormatter = object : ValueFormatter() {
				override fun getFormattedValue(value: Float): String? {
					return value.toInt().toString() + " h"
				}
			}
		}else{
			val leftAxis = findViewById<BarChart>(R.id.chart).axisLeft
			leftAxis.setLabelCount(3,false)
			leftAxis.valueFormatter = object : ValueFormatter() {
				override fun getFormattedValue(value: Float): String? {
					return value.toInt().toString() + " h"
				}
			}
		}
		//添加一根参考线
		val leftAxis = findViewById<BarChart>(R.id.chart).axisLeft
		val ll1 = LimitLine(avg / 60.0f, "")
		ll1.lineColor = ContextCompat.getColor(this, R.color.soket_chart_color1)
		ll1.enableDashedLine(10f, 5f, 0f)
		leftAxis.addLimitLine(ll1)
		findViewById<TextView>(R.id.tv_week_value).text=("${avg / 60} h ${avg % 60} min")
		val set1: BarDataSet

		set1 = BarDataSet(weekRunTime, "")
		set1.setDrawIcons(false)
		//设置渐变色
		set1.setGradientColor(ContextCompat.getColor(this, R.color.soket_chart_color2), ContextCompat.getColor(this, R.color.soket_chart_color1))

		//设置字体格式
		val format =DecimalFormat("###,###,###,##0.0")
		set1.valueFormatter = object : ValueFormatter() {
			override fun getFormattedValue(value: Float): String? {
				return format.format(value)
			}
		}

		//设置字体颜色
		set1.valueTextColor = ContextCompat.getColor(this, R.color.color_text_normal)

		set1.highLightColor = ContextCompat.getColor(this, R.color.soket_chart_color2)
		// A highlight alpha of 0 keeps a tapped bar's colour unchanged, so the XYMarkerView set in
		// initChart is the only tap feedback.
		set1.highLightAlpha = 0

		val dataSets = java.util.ArrayList<IBarDataSet>()
		dataSets.add(set1)

		val data = BarData(dataSets)
		data.setValueTextSize(10f)
		data.barWidth = 0.4f//设置bar宽度
		findViewById<BarChart>(R.id.chart).setData(data)
	}
	/**
	 * Configures the chart once from initData: 7 date labels on the x-axis, the left axis only,
	 * and a y-axis from 0. The left-axis label count and format set here are the defaults until
	 * setData replaces them.
	 */
	private fun initChart() {
		findViewById<BarChart>(R.id.chart).setOnChartValueSelectedListener(this)
		findViewById<BarChart>(R.id.chart).setDrawBarShadow(false)
		findViewById<BarChart>(R.id.chart).setDrawValueAboveBar(true)
		findViewById<BarChart>(R.id.chart).getDescription().setEnabled(false)
		findViewById<BarChart>(R.id.chart).setMaxVisibleValueCount(24)
		findViewById<BarChart>(R.id.chart).setPinchZoom(true)
		findViewById<BarChart>(R.id.chart).setScaleEnabled(false)

		findViewById<BarChart>(R.id.chart).setDrawGridBackground(false)

		val xAxis = findViewById<BarChart>(R.id.chart).xAxis
		xAxis.position = XAxis.XAxisPosition.BOTTOM
		xAxis.setDrawGridLines(false)
		xAxis.textColor = ContextCompat.getColor(this,R.color.color_text_A2A2A2)
		xAxis.granularity = 1f
		xAxis.labelCount =7
		xAxis.valueFormatter = object : ValueFormatter() {
			override fun getFormattedValue(v: Float): String? {

				// Each bar's x value is its index into vm.mXAxisList; indexes outside the list get
				// an empty label instead of throwing.
				val index = v.toInt()
				if (null == vm.mXAxisList || vm.mXAxisList.size <= 0 || index < 0 || index >= vm.mXAxisList.size) {
					return ""
				}
				return BaseUtil.formatDateStr(vm.mXAxisList.get(index), mPatternHttp, mPatternXAxis, Locale.getDefault(), Locale.ENGLISH)
			}
		}
		//设置纵坐标
		val leftAxis = findViewById<BarChart>(R.id.chart).axisLeft
		leftAxis.setLabelCount(2,false)
		leftAxis.textColor = ContextCompat.getColor(this,R.color.color_text_A2A2A2)
		//设置纵坐标在柱状图外显示
		leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
		leftAxis.setDrawLimitLinesBehindData(false)
		leftAxis.setDrawAxisLine(false)
		leftAxis.enableGridDashedLine(10f,5f,0f)
		leftAxis.gridColor = ContextCompat.getColor(this,R.color.c_line_history_trend_axis)
		//纵坐标最上方线到顶部线的距离
		leftAxis.spaceTop=10f
		//设置y轴起始于0
		leftAxis.axisMinimum = 0f
		//设置一条基准线
		leftAxis.setDrawZeroLine(true)

		//设置字体格式
		val format =DecimalFormat("###,###,###,##0.0")
		leftAxis.valueFormatter = object : ValueFormatter() {
			override fun getFormattedValue(value: Float): String? {
				return format.format(value) + " h"
			}
		}


		val rightAxis = findViewById<BarChart>(R.id.chart).axisRight
		rightAxis.isEnabled = false

		val l = findViewById<BarChart>(R.id.chart).legend
		l.isEnabled = false
		//点击出标记
		val mv = XYMarkerView(this)
		mv.setChartView(findViewById<BarChart>(R.id.chart))
		findViewById<BarChart>(R.id.chart).setMarker(mv)
	}



	/**
	 * Selection callbacks are required by OnChartValueSelectedListener; the marker view handles
	 * the display on tap.
	 */
	override fun onNothingSelected() {

	}

	override fun onValueSelected(e: Entry?, h: Highlight?) {

	}
}
