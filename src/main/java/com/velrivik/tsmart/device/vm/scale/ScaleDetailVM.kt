/*
 * Connects one smart scale's Bluetooth link to the app's HTTP calls and shows the results through
 * LiveData. init looks up the device record, attaches the discovery, connection and data
 * listeners, starts scanning and registers with EventBus. When a scanned device's normalized MAC
 * matches the record, it is kept and connected using the profile of the selected or guest user.
 * Live weights and finished readings go out as EventBus events, and readings stored on the scale
 * are uploaded as unassigned data. Network methods load users, recent data and a seven-day trend;
 * release detaches the listeners, disconnects and unregisters.
 */
package com.velrivik.tsmart.device.vm.scale

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.qn.device.constant.CheckStatus
import com.qn.device.constant.UserGoal
import com.qn.device.constant.UserShape
import com.qn.device.listener.QNBleConnectionChangeListener
import com.qn.device.listener.QNBleDeviceDiscoveryListener
import com.qn.device.listener.QNResultCallback
import com.qn.device.listener.QNScaleDataListener
import com.qn.device.out.QNBleApi
import com.qn.device.out.QNBleBroadcastDevice
import com.qn.device.out.QNBleDevice
import com.qn.device.out.QNBleKitchenDevice
import com.qn.device.out.QNScaleData
import com.qn.device.out.QNScaleStoreData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleHistoryTrendEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.event.ScaleDataEvent
import com.velrivik.tsmart.device.event.ScaleDisconnectEvent
import com.velrivik.tsmart.device.event.ScaleDoDisconnectDeviceEvent
import com.velrivik.tsmart.device.event.ScaleGuestEvent
import com.velrivik.tsmart.device.event.ScaleWeightEvent
import com.velrivik.tsmart.interfaces.TSmartApi

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 体重秤设备vm
 */
class ScaleDetailVM : BaseViewModel() {
    /**
     * Set only in init, so any method that touches the SDK before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mQNBleApi: QNBleApi
    /**
     * Set by onDeviceDiscover when the MAC matches mTBDevice; connectDevice and disConnectDevice
     * act on it.
     */
    private var qnBleDevice: QNBleDevice? = null

    //当前用户信息
    var scaleUser: ScaleUserEntity? = null
    /**
     * Posted with the user whose selected flag is 1 when the user list loads.
     */
    val currentUserLiveData = MutableLiveData<ScaleUserEntity>()

    //是否需要添加用户
    val needAddUserLiveDate = MutableLiveData<Boolean>()

    //是否测量中
    var isMeasuring = false
    /**
     * Posted true once per measurement, when the first unsteady weight arrives and no guest,
     * measuring or setting state blocks it.
     */
    val scaleMeasuringLiveData = MutableLiveData<Boolean>()

    //最近一次数据
    var recentData: ScaleHistoryDetailEntity? = null
    val recentDataLiveData = MutableLiveData<ScaleHistoryDetailEntity>()

    //设备数据
    var mTBDevice: TBDevice? = null

    //本次测量数据
    val storeDataLiveData = MutableLiveData<QNScaleData>()

    //保持测量记录
    val saveMeasureDataLiveData = MutableLiveData<JsonObject>()
    /**
     * Set true in onConnected and false in onDisconnected; onDeviceDiscover checks it so repeated
     * scan hits do not start a second connection.
     */
    private var connecting = false

    //趋势数据
    val liveData = MutableLiveData<List<ScaleHistoryTrendEntity>>()

    //修改设备名称
    val updateDeviceName = MutableLiveData<String>()

    //获取趋势数据
    var trendLiveData = MutableLiveData<Map<String, java.util.ArrayList<Any>>>()

    //体重秤用户列表
    var userListLiveData = MutableLiveData<List<ScaleUserEntity>>()

    //获取绑定体重秤之前的数据
    var unassignedDataLiveData = MutableLiveData<List<UnassignedDataEntity.UnassignedDataBean>>()

    //添加体重秤之前的数据
    var addUnassignedDataLiveData = MutableLiveData<JsonObject>()

    //修改当前用户
    val setCurrentUserLiveData = MutableLiveData<String>()

    //体验功能是否开启
    private var inGuestMode = false
    /**
     * While true, incoming weights do not switch the view model into measuring mode.
     */
    var isSetting = false

    //X轴点的位置
    var mXAxisList = ArrayList<String>()

    //体验用户
    private var guestUser: ScaleUserEntity? = null


    /**
     * Must run before any other method. The listeners are attached before scanDevice so the first
     * discovery callback is not lost. EventBus registration here is undone only by release.
     */
    fun init(context: Context, deviceId: String) {
        mQNBleApi = QNBleApi.getInstance(context)
        mTBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        mQNBleApi.setBleDeviceDiscoveryListener(discoveryListener)
        mQNBleApi.setBleConnectionChangeListener(connectListener)
        mQNBleApi.setDataListener(scaleDataListener)
        scanDevice()
        EventBus.getDefault().register(this)
    }


    /**
     * 获取用户列表
     */
    fun getUserList(deviceId: String) {
        // Passing userListLiveData lets the base callback publish the full list; this override
        // adds selection, connection and unit setup on top of it.
        HttpManage.queryScaleUserList(deviceId, object : HttpUICallback<List<ScaleUserEntity>>(userListLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<ScaleUserEntity>) {
                super.onSuccess(iHttpBaseTask, t)
                //没有用户 去添加用户
                if (t.isEmpty()) {
                    // An empty list stops here, so no user is selected, no connection is made and
                    // the scale unit is left unchanged.
                    needAddUserLiveDate.postValue(true)
                    return
                }
                //根据selected判断当前用户
                for (scaleUser in t) {
                    // If several users have selected == 1, each match overwrites the previous one,
                    // so the last in the list wins.
                    if (scaleUser.selected == 1) {
                        this@ScaleDetailVM.scaleUser = scaleUser
                        currentUserLiveData.postValue(scaleUser)
                    }
                }
                // Covers the case where the scale was found before the user list arrived, since
                // onDeviceDiscover connects only when scaleUser is already set.
                if (qnBleDevice != null) {
                    connectDevice()
                }
                val qnConfig = mQNBleApi.config
                Log.i("ScaleLog", "qnConfig.unit ${qnConfig.unit}")
                //根据用户的体重单位设置秤的单位
                val unit = when (scaleUser?.weightUnit) {
                    1 -> {
                        0
                    }
                    2 -> {
                        1
                    }
                    3 -> {
                        4
                    }
                    else -> {
                        1
                    }
                }
                qnConfig.unit = unit
                // Persists the changed unit in the SDK config; the result code and message are
                // ignored.
                qnConfig.save { code, msg -> }

            }
        })
    }

    /**
     * 获取以前未关联用户信息
     */
    fun getUnassignedData(deviceId: String) {
        // Asks for the first page with a page size of one, and publishes the beans only when the
        // response carries a list.
        HttpManage.queryUnassignedDataList(deviceId, 1, 1, object : HttpUICallback<UnassignedDataEntity>(null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, units: UnassignedDataEntity) {
                val unassignedDataBeans = units.unassignedDataBeans
                if (unassignedDataBeans != null) {
                    unassignedDataLiveData.postValue(unassignedDataBeans)
                }
            }
        })
    }

    /**
     * 添加未关联的历史
     */
    fun addUnassignedData(data: List<UnassignedDataEntity.UnassignedDataBean>) {
        // Uploads readings that the scale stored before they were tied to a user; the base
        // callback posts the server reply to addUnassignedDataLiveData.
        HttpManage.addUnassignedData(data, object : HttpUICallback<JsonObject>(addUnassignedDataLiveData) {})
    }

    /**
     * 获取最近测量数据
     */
    fun getRecentData(deviceId: String, userId: String) {
        // The empty string is passed as the third query argument, and the reply fills both
        // recentDataLiveData and the recentData cache.
        HttpManage.queryHistoryMeasureDetail(deviceId, userId, "", object : HttpUICallback<ScaleHistoryDetailEntity>(recentDataLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: ScaleHistoryDetailEntity) {
                super.onSuccess(iHttpBaseTask, t)
                recentData = t
            }

            // Error code 200264 is handled as "no data": the cache is cleared and null is posted
            // instead of passing the error to the base handler.
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                //数据为空
                if (code == 200264) {
                    recentData = null
                    recentDataLiveData.postValue(null)
                } else {
                    super.onFailure(iHttpBaseTask, code, error)
                }
            }
        })
    }

    /**
     * 搜索设备
     */
    fun scanDevice() {
        // Scanning starts only when init found a device record, because onDeviceDiscover needs its
        // extAddr to match devices.
        if (mTBDevice != null) {
            Log.i("ScaleLog", "搜索设备")
            mQNBleApi.startBleDeviceDiscovery { code, data ->
                Log.i("ScaleLog", "扫描设备 code:$code;msg:$data")
                CheckStatus.OK.code
            }
        }
    }

    /**
     * Uses the guest profile while guest mode is on, otherwise the selected user. With no profile
     * nothing happens. A missing device is only logged before the non-null assertion on the
     * connect call.
     */
    fun connectDevice() {
        var tempUser: ScaleUserEntity? = null
        if (inGuestMode) {
            tempUser = guestUser
        } else {
            tempUser = scaleUser
        }
        Log.i("ScaleLog", "连接设备 $tempUser")
        if (qnBleDevice == null) {
            Log.i("ScaleLog", "还未搜索到设备")
        }
        if (tempUser != null) {
            // The height string is parsed as a double and truncated, so "170.6" gives 170.
            val height = tempUser.height.toDouble().toInt()
            val gender = if (tempUser.gender == 1) "male" else "female"
            val birthday = tempUser.birthday
            // The birthday is expected as year-month-day. "1990-05-12" sets year 1990, month 4
            // (Calendar months start at 0) and day 12.
            val split = birthday.split("-".toRegex()).toTypedArray()
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = Integer.valueOf(split[0])
            calendar[Calendar.MONTH] = Integer.valueOf(split[1]) - 1
            calendar[Calendar.DAY_OF_MONTH] = Integer.valueOf(split[2])
            val user = mQNBleApi.buildUser(tempUser.userId, height, gender, calendar.time, tempUser.athleteMode, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, QNResultCallback { code, msg -> Log.d("ConnectActivity", "创建用户信息返回:$msg") })
            mQNBleApi.connectDevice(qnBleDevice!!, user, QNResultCallback { code, msg -> Log.i("ScaleLog", "连接设备返回:$msg") })
        }
    }

    /**
     * Does nothing if no matching scale has been discovered yet.
     */
    private fun disConnectDevice() {
        Log.i("ScaleLog", "断开设备")
        if (qnBleDevice != null) {
            mQNBleApi.disconnectDevice(qnBleDevice, QNResultCallback { code, msg -> Log.i("ScaleLog", "断开设备返回:$msg") })
        }
    }

    /**
     * Listeners are cleared before disconnecting, so onDisconnected, which would restart scanning,
     * is no longer attached when the link drops.
     */
    fun release() {
        Log.i("ScaleLog", "release")
        mQNBleApi.setDataListener(null)
        mQNBleApi.setBleConnectionChangeListener(null)
        mQNBleApi.setBleStateListener(null)
        mQNBleApi.setBleDeviceDiscoveryListener(null)
        mQNBleApi.stopBleDeviceDiscovery(QNResultCallback { code, msg -> Log.i("ScaleLog", "停止扫描设备 code:$code;msg:$msg") })
        disConnectDevice()
        EventBus.getDefault().unregister(this)
    }

    private val discoveryListener: QNBleDeviceDiscoveryListener = object : QNBleDeviceDiscoveryListener {
        override fun onStartScan() {}
        override fun onStopScan() {}
        override fun onScanFail(p0: Int) {

        }

        // Strips colons and lowercases the MAC before comparing, so "AA:BB:CC:00:11:22" becomes
        // "aabbcc001122". A null device gives the text "null" and never matches a real address.
        override fun onDeviceDiscover(device: QNBleDevice?) {
            Log.i("ScaleLog", "发现设备 $device")
            val mac = device?.mac.toString().replace(":".toRegex(), "").lowercase()
            if (mac == mTBDevice?.extAddr) {
                Log.i("ScaleLog", "发现对应设备 " + (scaleUser != null) + " " + !connecting)
                // The matching device is stored even when no user is loaded yet, so getUserList
                // can connect to it later.
                qnBleDevice = device
                //有用户且未连接时 去连接设备
                if (scaleUser != null && !connecting) {
                    connectDevice()
                }
            } else {
                Log.i("ScaleLog", "不是对应设备")
            }
        }

        override fun onBroadcastDeviceDiscover(p0: QNBleBroadcastDevice?) {

        }

        override fun onKitchenDeviceDiscover(p0: QNBleKitchenDevice?) {

        }
    }

    private val connectListener: QNBleConnectionChangeListener = object : QNBleConnectionChangeListener {
        override fun onConnecting(device: QNBleDevice?) {
            Log.i("ScaleLog", "设备连接中")
        }

        override fun onConnected(device: QNBleDevice?) {
            Log.i("ScaleLog", "设备已连接")
            // Only this callback sets connecting, so the flag stays false during the connecting
            // phase and after a connect error.
            connecting = true
        }

        override fun onServiceSearchComplete(device: QNBleDevice?) {
            Log.i("ScaleLog", "onServiceSearchComplete")
        }

        override fun onDisconnecting(device: QNBleDevice?) {
            Log.i("ScaleLog", "设备断开")
        }

        // Clears the connection and measuring flags, then stops and restarts discovery so the
        // scale can be found again and reconnected through onDeviceDiscover.
        override fun onDisconnected(device: QNBleDevice?) {
            Log.i("ScaleLog", "设备已断开")
            EventBus.getDefault().post(ScaleDisconnectEvent())
            connecting = false
            isMeasuring = false
            mQNBleApi.stopBleDeviceDiscovery { code, msg -> Log.i("ScaleLog", "停止扫描设备 code:$code;msg:$msg") }
            scanDevice()
        }

        override fun onConnectError(device: QNBleDevice?, errorCode: Int) {
            Log.i("ScaleLog", "连接出错 错误码$errorCode")
        }
    }

    private val scaleDataListener: QNScaleDataListener = object : QNScaleDataListener {
        // Every weight is broadcast. Only the first one of a measurement flips isMeasuring, and in
        // this class only onDisconnected clears it again.
        override fun onGetUnsteadyWeight(device: QNBleDevice?, weight: Double) {
            Log.i("ScaleLog", "获取到重量")
            EventBus.getDefault().post(ScaleWeightEvent(weight))
            if (inGuestMode || isMeasuring || isSetting) {
                return
            }
            isMeasuring = true
            scaleMeasuringLiveData.postValue(true)
        }

        // A finished reading is broadcast only while measuring or in guest mode; a null reading is
        // ignored apart from the log line.
        override fun onGetScaleData(device: QNBleDevice?, data: QNScaleData?) {
            Log.i("ScaleLog", "获取到数据 $isMeasuring")
            data?.let {
                Log.i("ScaleLog", "it.qnUser.height ${it.qnUser.height}")
                if (isMeasuring || inGuestMode) {
                    //通知发送
                    EventBus.getDefault().post(ScaleDataEvent(it))
                }
            }
        }

        // Turns each stored reading into an unassigned-data bean and uploads the whole batch in
        // one call.
        override fun onGetStoredScale(device: QNBleDevice?, storedData: MutableList<QNScaleStoreData>?) {
            Log.i("ScaleLog", "获取到保存数据")
            storedData?.let {
                val data = ArrayList<UnassignedDataEntity.UnassignedDataBean>()
                for (storedDatum in storedData) {
                    val dataBean = UnassignedDataEntity.UnassignedDataBean()
                    dataBean.deviceId = mTBDevice?.getDeviceId()
                    dataBean.mac = storedDatum.mac
                    dataBean.hmac = storedDatum.hmac
                    dataBean.weight = storedDatum.weight.toString()
                    dataBean.height = storedDatum.height.toString()
                    val time = storedDatum.measureTime
                    // The SDK time is in milliseconds and the bean stores seconds, so
                    // 1700000000123 becomes 1700000000.
                    dataBean.measureTime = time.time / 1000
                    dataBean.completeData = 0
                    data.add(dataBean)
                }
                addUnassignedData(data)
            }
        }

        override fun onScaleStateChange(device: QNBleDevice?, scaleState: Int) {
            Log.i("ScaleLog", "onScaleStateChange $scaleState")
        }

        override fun onGetElectric(device: QNBleDevice?, electric: Int) {

        }

        override fun onScaleEventChange(device: QNBleDevice?, eventCode: Int) {

        }
    }


    /**
     * 体验模式切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun guestModeEvent(guestEvent: ScaleGuestEvent) {
        // A guest event with guest true turns guest mode on only if it is currently off. Any other
        // event turns it off, including a second guest-on event. The guest user is stored only
        // when switching on.
        Log.i("ScaleLog", "guestModeEvent ${guestEvent.user}")
        if (guestEvent.guest && !inGuestMode) {
            inGuestMode = true
            guestUser = guestEvent.user
        } else {
            inGuestMode = false
        }
    }

    /**
     * 断开设备事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doDisconnectEvent(doDisconnectEvent: ScaleDoDisconnectDeviceEvent) {
        // Lets other screens end the Bluetooth link through EventBus without holding a reference
        // to this view model.
        disConnectDevice()
    }

    /**
     * 保持测量结果
     */
    fun saveStoreData(qnScaleData: QNScaleData) {
        //构造实体
        val shEntity = ScaleHistoryDetailEntity()
        // Device and user ids come from the selected user, not from the reading or the guest
        // profile.
        shEntity.deivceId = this.scaleUser?.deviceId
        shEntity.userId = this.scaleUser?.userId
        // BigDecimal of the double is rounded half-up to one decimal, so 62.36 becomes "62.4".
        shEntity.weight = BigDecimal(qnScaleData.weight).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
        shEntity.bodyFat = qnScaleData.getItem(4)?.value?.toString()
        shEntity.bmi = qnScaleData.getItem(2)?.value?.toString()
        shEntity.visceralFat = qnScaleData.getItem(5)?.value?.toString()
        shEntity.bodyWater = qnScaleData.getItem(6)?.value?.toString()
        shEntity.muscleMass = qnScaleData.getItem(13)?.value?.toString()
        shEntity.boneMass = qnScaleData.getItem(8)?.value?.toString()
        shEntity.bmr = qnScaleData.getItem(9)?.value?.toString()
        shEntity.metabolivAge = qnScaleData.getItem(14)?.value?.toString()
        // The time is taken from the phone clock when saving, not from the scale reading.
        shEntity.measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
        //调用接口保持测量记录
        HttpManage.saveMeasureData(shEntity, object : HttpUICallback<JsonObject>(saveMeasureDataLiveData, loadingShow) {})
    }


    /**
     * 获取趋势数据
     */
    fun getTrendList(deviceId: String, userId: String?, type: Int) {
        // The query covers today and the six days before it, giving a seven-day date range.
        mXAxisList.clear()
        val endTime = BaseUtil.formatTime2Str(System.currentTimeMillis(), "yyyy-MM-dd")
        val startTime = BaseUtil.formatTime2Str(System.currentTimeMillis() - 86400000 * 6, "yyyy-MM-dd")
        HttpManage.queryHistoryTrend(deviceId, userId, startTime, endTime, object : HttpUICallback<List<ScaleHistoryTrendEntity>>(liveData) {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                super.onFailure(iHttpBaseTask, code, error)
                trendLiveData.postValue(null)
            }

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<ScaleHistoryTrendEntity>) {
                super.onSuccess(iHttpBaseTask, t)
                // Rebuilt from the response with each date added once, in the order it first
                // appears; sortData uses this list as its x axis.
                mXAxisList.clear()
                for (entity in t) {
                    if (!mXAxisList.contains(entity.date)) {
                        mXAxisList.add(entity.date)
                    }
                }
                trendLiveData.postValue(sortData(t))
            }
        })
    }

    /**
     * 数据处理
     */
    fun sortData(datas: List<ScaleHistoryTrendEntity>): Map<String, ArrayList<Any>> {
        // Groups entries by date while keeping insertion order, then keeps one entry per x-axis
        // date.
        val data = LinkedHashMap<String, ArrayList<Any>>()
        for (stEntity in datas) {
            if (data[stEntity.date] != null) {
                data[stEntity.date]?.add(stEntity)
            } else {
                val entities = ArrayList<Any>()
                entities.add(stEntity)
                data[stEntity.date] = entities
            }
        }
        val dataList: MutableList<Any> = ArrayList()
        for (date in mXAxisList) {
            val innerList = data[date]
            if (innerList != null) {
                // Only the last entry for a date is used. For example, entries A and B on day 1
                // and C on day 2 give the points [B, C].
                val stEntity = innerList[innerList.size - 1]
                dataList.add(stEntity)
            } else {
                // A date with no entries gets a placeholder with every metric set to "-1", so all
                // series stay the same length as mXAxisList.
                val entity = ScaleHistoryTrendEntity()
                entity.weight = "-1"
                entity.bodyFat = "-1"
                entity.bmi = "-1"
                entity.visceralFat = "-1"
                entity.bodyWater = "-1"
                entity.muscleMass = "-1"
                entity.boneMass = "-1"
                entity.bmr = "-1"
                entity.metabolivAge = "-1"
                dataList.add(entity)
            }
        }
        val list = LinkedHashMap<String, ArrayList<Any>>()
        val dates = ArrayList<Any>()
        val weights = ArrayList<Any>()
        val boyFats = ArrayList<Any>()
        val bmis = ArrayList<Any>()
        val visceralFats = ArrayList<Any>()
        val boyWaters = ArrayList<Any>()
        val muscleMasses = ArrayList<Any>()
        val boneMasses = ArrayList<Any>()
        val bmrs = ArrayList<Any>()
        val ages = ArrayList<Any>()
        // Splits the chosen entries into parallel series. Each metric string is parsed with
        // toFloat, so one value that is not numeric throws.
        for (stEntity in dataList as MutableList<ScaleHistoryTrendEntity>) {
            dates.add(stEntity.date)
            weights.add(stEntity.weight.toFloat())
            boyFats.add(stEntity.bodyFat.toFloat())
            bmis.add(stEntity.bmi.toFloat())
            visceralFats.add(stEntity.visceralFat.toFloat())
            boyWaters.add(stEntity.bodyWater.toFloat())
            muscleMasses.add(stEntity.muscleMass.toFloat())
            boneMasses.add(stEntity.boneMass.toFloat())
            bmrs.add(stEntity.bmr.toFloat())
            ages.add(stEntity.metabolivAge.toFloat())
        }
        // Chart code reads the series by these exact keys, including "bondemass".
        list["date"] = dates
        list["weight"] = weights
        list["bodyfat"] = boyFats
        list["bmi"] = bmis
        list["visceralfat"] = visceralFats
        list["bodywater"] = boyWaters
        list["musclemass"] = muscleMasses
        list["bondemass"] = boneMasses
        list["bmr"] = bmrs
        list["age"] = ages
        return list
    }


    /**
     * 设置当前用户
     */
    fun setSelectUser(deviceId: String, userId: String) {
        // Success does not call the base handler, so the loading flag is cleared here before the
        // chosen userId is posted.
        HttpManage.setScaleCurrentUser(deviceId, userId, object : HttpUICallback<JsonObject>(null, loadingShow) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                this@ScaleDetailVM.loadingShow.postValue(false)
                setCurrentUserLiveData.postValue(userId)
            }
        })
    }


    /**
     * Only TYPE_REFRESH_DEVICE_NAME events are handled; their content is posted as the new device
     * name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_DEVICE_NAME) {
            updateDeviceName.postValue(event.content)
        }
    }


}
