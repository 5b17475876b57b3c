/*
 * Backs a socket device's detail screen, with state bound to one TBDevice that init sets and
 * release unbinds. After init, device attribute changes and online-state pushes flow through two
 * listeners into LiveData. The firmware version is published once during init. Each control method
 * encodes a TBAttribute and sends it through AppMqtt with one shared callback. HTTP calls fill
 * today's and then the week's run data. A Handler-driven countdown shares mTime and timerDownStart
 * among startTimeDown, stopTimeDown and handleMessage.
 */
package com.velrivik.tsmart.device.vm.soket

import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.DataOfToday
import com.velrivik.base.net.entity.DataOfWeek
import com.velrivik.base.net.entity.SocketRunData
import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.LogUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.ITBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

class SoketDetailVm : BaseViewModel(){
    /**
     * This is set only by init, and both listeners and release read it, so using any of them
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mDevice: TBDevice
    val updatedAttributeMap =  MutableLiveData<Map<String, TBAttributeRec>>()
    val deviceVersionUpdateLiveData = MutableLiveData<String>()

    val deviceOnlineLiveData = MutableLiveData<Boolean>()
    val todayDate = MutableLiveData<List<DataOfToday>>()

    val weekDate = MutableLiveData<List<DataOfWeek>>()

    /**
     * Remaining countdown in seconds: the handler turns it into milliseconds and takes off 60 per
     * 60000 ms tick.
     */
    var mTime: Int = 0
    /**
     * Upload dates from the latest week response, in the same order as weekDate, so they can serve
     * as chart axis labels.
     */
    var mXAxisList: ArrayList<String> = ArrayList<String>()
    /**
     * True while a countdown message is pending, so startTimeDown never schedules a second chain.
     */
    var timerDownStart = false
    /**
     * Forwards attribute updates of the current device.
     */
    private val deviceObserver: Observer = object : Observer {
        override fun update(observable: Observable?, data: Any?) {
            if (observable is TBDevice) {
                val device = observable
                // Only updates for the bound device, matched by deviceUid, are forwarded.
                // postValue lets the notification arrive on any thread.
                if (data is Map<*, *>
                        && device != null
                        && device.deviceUid == mDevice.deviceUid) {
                    // Only the Map type was checked, so this cast assumes the entries are String
                    // to TBAttributeRec.
                    val updatedAttribute = data as Map<String, TBAttributeRec>
                    for ((key, value) in updatedAttribute) {
                        Log.i("ControlLog", "\u6709\u5c5e\u6027\u66f4\u65b0 $key $value")
                    }
                    updatedAttributeMap.postValue(updatedAttribute)
                }
            }
        }
    }

    /**
     * Tracks the online state of the current device.
     */
    private val deviceOnlineStatusCallback: DeviceOnlineStatusCallback =
            object : DeviceOnlineStatusCallback {
                override fun onlineStatusChange(deviceOnlineStatusList: List<DeviceOnlineStatus>) {
                    for (deviceOnlineStatus in deviceOnlineStatusList) {
                        // This path matches by deviceId, not deviceUid. Each matching entry in the
                        // list updates mDevice and posts again, so duplicate entries post more
                        // than once.
                        if (deviceOnlineStatus.deviceId == mDevice.deviceId) {
                            LogUtil.i("deviceOnlineStatus.isOnline==" + deviceOnlineStatus.isOnline)
                            mDevice.setOnline(deviceOnlineStatus.isOnline)
                            deviceOnlineLiveData.postValue(deviceOnlineStatus.isOnline)
                        }
                    }
                }
            }

    /**
     * One callback instance is shared by every send from this ViewModel.
     */
    private val sendDataPointCallback: MqttSendCallback = SendDataPointCallback


    fun init(device: TBDevice) {
        mDevice = device

        // release removes both of these registrations. Without it the singleton AppMqtt and the
        // device keep references to this ViewModel.
        AppMqtt.instance().registerOnlineStatusCallback(deviceOnlineStatusCallback)
        device.addObserver(deviceObserver)

        // Publishes the current firmware version right away, before any attribute update arrives.
        initVersion(device)
    }

    /**
     * This must follow init, since it reads mDevice.
     */
    fun release() {
        mDevice.deleteObserver(deviceObserver)
        AppMqtt.instance().unregisterOnlineStatusCallback(deviceOnlineStatusCallback)
    }

    /**
     * On success this chains getWeekRunDate with type "1", so one call fills todayDate and then
     * weekDate. If the call fails, the week data is not requested.
     */
    fun getTodayRunDate(deviceID: String, type: String) {
        HttpManage.getDeviceRunData(deviceID, type, object : HttpFormatCallback<SocketRunData>() {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String?) {
                // A code of -2 shows a timeout toast and 200302 is ignored silently. Otherwise
                // message.toString() shows "null" when the message is null.
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: SocketRunData) {

                // setValue must run on the main thread, so this relies on the callback being
                // delivered there.
                todayDate.setValue(data.deviceDataList)
                getWeekRunDate(deviceID, "1")
            }
        })
    }

    fun getWeekRunDate(deviceID: String, type: String) {
        HttpManage.getDeviceRunData(deviceID, type, object : HttpFormatCallback<SocketRunData>() {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: SocketRunData) {
                // The list is cleared before refilling so the axis labels stay one-to-one with the
                // new weekDate list.
                mXAxisList.clear()
                for (week in data.deviceDataDtoList) {
                    mXAxisList.add(week.uploadDate)
                }
                weekDate.setValue(data.deviceDataDtoList)
            }
        })

    }
    private fun initVersion(device: TBDevice) {
        var softwareVersion=""
        // For products at ProductIDs[1] or ProductIDs[2] (case-sensitive match), the first version
        // entry with type other than 0 is used. Every other product uses the first entry with type
        // 0. When there is no match or no list, the version is "".
        if (device.productId.equals(Constant.ProductIDs[1], ignoreCase = false) || device.productId.equals(
                Constant.ProductIDs[2], ignoreCase = false)){
            softwareVersion = device.deviceVersions?.filter {
                it.type!=0
            }?.getOrNull(0)?.softwareVersion ?: ""
        }else{
            softwareVersion = device.deviceVersions?.filter {
                it.type==0
            }?.getOrNull(0)?.softwareVersion ?: ""
        }
        // The chosen version is written back onto the device object as well as posted.
        device.version =softwareVersion
        deviceVersionUpdateLiveData.postValue(if (softwareVersion.isNullOrEmpty()) "" else softwareVersion)

    }
    fun powerSwitch(device: TBDevice, powerOn: Boolean) {
        val attribute = TBAttribute.newTBAttribute(1.toShort(), DataTypeEnum.BOOL, powerOn)
        control(device, attribute)
    }
    fun powerHoliday(device: TBDevice, powerOn: Boolean) {
        // Attribute 2 goes out as a byte with value 1 or 0, unlike the boolean attributes 1 and 3.
        val attribute = TBAttribute.newByteAttribute(2.toShort(), (if (powerOn) 1 else 0).toShort())
        control(device, attribute)
    }
    fun lightSwitch(device: TBDevice, powerOn: Boolean) {
        val attribute = TBAttribute.newTBAttribute(3.toShort(), DataTypeEnum.BOOL, powerOn)
        control(device, attribute)
    }

    /**
     * Sends a timer: repeat mask (1 byte), time in minutes (2 bytes), timer type and enable flag.
     */
    fun setTimer(device: TBDevice, enable: Boolean, timerType: Boolean, timeMin: Int, repeat: Int) {
        // Example: repeat 5, timeMin 90, timerType true, enable false gives "05" + "005a" + "01" +
        // "00" = "05005a0100", which is five bytes. takeLast keeps only the low 2 or 4 hex digits,
        // so larger values are truncated.
        val repeatHex = ("00" + repeat.toString(16)).takeLast(2)
        val timeHex = ("0000" + timeMin.toString(16)).takeLast(4)
        val str: String = repeatHex + timeHex + (if (timerType) "01" else "00") + (if (enable) "01" else "00")
        val byte = Tools.hexStringToBytes(str)
        val attribute = TBAttribute.newByteArrayAttribute(4.toShort(), byte)
        control(device, attribute)
    }


    /**
     * Sends a countdown: enable flag, timer type and the end time in epoch seconds.
     */
    fun setTimeDown(device: TBDevice, enable: Boolean, timerType: Boolean, timeMin: Int) {
        // The end time is the current epoch second plus timeMin minutes. The device gets an
        // absolute time, not a duration.
        val offTime: Long = (System.currentTimeMillis() / 1000 + 60 * timeMin)
        var time = offTime.toString(16)
        // Only the last 8 hex digits are kept. The payload is two flag bytes followed by the time,
        // in the hex digit order written.
        time = ("0000" + time).takeLast(8)

        val str: String = (if (enable) "01" else "00") + (if (timerType) "01" else "00") + time
        val byte = Tools.hexStringToBytes(str)

        val attribute = TBAttribute.newByteArrayAttribute(5.toShort(), byte)
        control(device, attribute)
    }


    /**
     * Wraps the single attribute in a one-element list for sendDataPoint.
     */
    private fun control(device: TBDevice, attribute: TBAttribute) {
        Log.i("ControlLog", "\u53d1\u9001\u5c5e\u6027 $attribute")
        AppMqtt.instance().sendDataPoint(device as ITBDevice, arrayListOf(attribute), sendDataPointCallback)
    }


    /**
     * Logs each attribute when a list is given, then sends the list as passed, including null.
     */
    private fun control(device: TBDevice, attributes: ArrayList<TBAttribute>?) {

        if (attributes != null) {

            for (attribute in attributes) {
                Log.i("ControlLog", "22\u53d1\u9001\u5c5e\u6027 $attribute")
            }
        }
        AppMqtt.instance().sendDataPoint(device as ITBDevice, attributes, sendDataPointCallback)
    }
    var updateVersionValue = MutableLiveData<List<FirmwareUpdateVersion>>()
    fun getPakage(deviceID: String) {
        TSmartApi.TSmartDevice().checkFirmwareVersion(
                deviceID,
                object : HttpFormatCallback<List<FirmwareUpdateVersion>>() {
                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String?) {
                        // On failure an empty list is posted, so observers always get a value.
                        // Failure then looks the same as having no updates.
                        updateVersionValue.setValue(ArrayList())
                    }

                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: List<FirmwareUpdateVersion>) {
                        updateVersionValue.setValue(data)
                    }
                })
    }

    var timeDownValue:MutableLiveData<Int> = MutableLiveData<Int>()
    fun startTimeDown(time: Int) {
        // mTime is reset and published even while a countdown runs. The pending tick then carries
        // on from the new value.
        mTime = time
        timeDownValue.setValue(time)
        LogUtil.i("startTimeDown mTime =  " + mTime)
        LogUtil.i("startTimeDown timerDownStart =  " + timerDownStart)
        // Example: time 150 ticks after 60 s to 90, after 60 s to 30, then after 30 s to 0, which
        // is 150 s in all.
        if (!timerDownStart) {
            timerDownStart = true
            if (mTime > 60) {
                delaySendMessage(60000)
            } else {
                delaySendMessage((mTime * 1000).toLong())
            }
        }
    }

    fun stopTimeDown() {
        // Passing null removes every pending message on this handler, which ends the tick chain.
        mhandler.removeCallbacksAndMessages(null)
        mTime = 0
        timeDownValue.setValue(0)
        timerDownStart = false
    }

    private fun delaySendMessage(delayTime: Long) {
        // What code 100 is the only message handleMessage acts on.
        mhandler.sendEmptyMessageDelayed(100, delayTime)
    }

    /**
     * Counts the remaining time down in steps of at most one minute.
     */
    val mhandler = object : Handler() {
        // Handler() binds to the looper of the thread that builds the ViewModel, and the setValue
        // calls here run on that looper.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtil.i("handleMessage mTime =  " + mTime)
            if (msg.what == 100) {
                // More than 60 s left takes off one minute and reschedules. Otherwise the last
                // partial tick has already elapsed, so the countdown ends at 0 and clears
                // timerDownStart.
                if (mTime > 60) {
                    mTime -= 60
                    timeDownValue.setValue(mTime)
                    if (mTime > 60) {
                        delaySendMessage(60000)
                    } else {
                        delaySendMessage((mTime * 1000).toLong())
                    }
                } else {
                    mTime = 0
                    timerDownStart = false
                    timeDownValue.setValue(0)
                }
            }
        }
    }

}
