/*
 * Shows one smart scale's detail screen: the current scale user, the latest measurement, a weight
 * trend line chart, a notice for unassigned readings and a Bluetooth-off warning. A
 * pull-to-refresh, started automatically on launch, asks ScaleDetailVM for the user list and
 * unassigned data. The current user it returns drives a request for the recent record, and that
 * record's arrival drives a trend request whose map feeds the chart. Child screens for user
 * editing, measuring, settings, trend and unassigned data are opened for results, and
 * onActivityResult either reloads view-model data or closes this screen, depending on the request
 * code and result. A Bluetooth broadcast receiver registered in initData and unregistered in
 * onDestroy toggles the warning text.
 */
package com.velrivik.tsmart.device.ui.scale.detail

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.gson.JsonObject
import com.qn.device.out.QNScaleData
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ScaleDetailUserAdapter
import com.velrivik.tsmart.device.adapter.ScaleUserDialogAdapter
import com.velrivik.tsmart.device.dialog.scaleUser.ScaleUserPopupWindow
import com.velrivik.tsmart.device.ui.scale.history.ScaleTrendActivity
import com.velrivik.tsmart.device.ui.scale.measure.BaseScaleMeasureResultActivity
import com.velrivik.tsmart.device.ui.scale.measure.ScaleMeasuringActivity
import com.velrivik.tsmart.device.ui.scale.setting.ScaleSettingActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.EditScaleUserActivity
import com.velrivik.tsmart.device.ui.scale.unassign.data.UnassignedDataActivity
import com.velrivik.tsmart.device.view.CustomLineCharView
import com.velrivik.tsmart.device.vm.scale.ScaleDetailVM
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Locale

@Route(path = "/scale/ScaleDetailActivity")
class ScaleDetailActivity: BaseScaleMeasureResultActivity<ScaleDetailVM>() {

    /**
     * Read from the "deviceId" extra in initData and passed to the view-model calls and child
     * screens below; a missing extra becomes the text "null" through toString.
     */
    lateinit var deviceId: String
    private lateinit var deviceName: String
    /**
     * Last map received from trendLiveData; only its "weight" list is read here, as chart y-values
     * matched by index to vm.mXAxisList.
     */
    private var mHistoryDataMap: Map<String, ArrayList<Any>>? = null
    private lateinit var userAdapter: ScaleDetailUserAdapter
    /**
     * Popup listing all scale users; it is rebuilt each time switchUser fires and kept as a field
     * so its own callbacks can dismiss it.
     */
    var userWindow: ScaleUserPopupWindow? = null

    /**
     * Request codes that let onActivityResult tell which child screen returned; each must stay
     * distinct.
     */
    private val REQUEST_ADD_USER = 1
    private val REQUEST_MEASURE = 2
    private val REQUEST_SETTING = 3
    private val REQUEST_TREND = 4
    private val REQUEST_ADD_NORMAL_USER = 5
    private val REQUEST_UNASSIGNED_DATA = 6

    override fun getCenterLayoutId(): Int = R.layout.activity_scale_detail

    /**
     * Left empty, so nothing is removed here; the observers added in observeLiveData are bound to
     * this activity as lifecycle owner.
     */
    override fun removeObserverLiveData() {

    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        deviceName = intent.getStringExtra("deviceName").toString()
        // The view model is initialised with the device before any refresh or scan can call into
        // it.
        vm.init(this, deviceId)
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        // Keeps the Bluetooth warning in step while the screen is open; the matching unregister is
        // in onDestroy.
        registerReceiver(blueToothReceiver, filter)
        // getPermissionSuccess below is the hook that starts the device scan once permission is
        // reported granted.
        checkLocationPermission()
        findViewById<ImageView>(R.id.btn_close).setImageResource(R.drawable.scale_white_back_icon2)
        // A programmatic refresh runs the OnRefreshListener set in initUi, so the first user list
        // and unassigned data load without a pull.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).autoRefresh()
    }

    override fun initUi() {
        super.initUi()
        // This is a static header label, so it affects every ClassicsHeader created afterwards,
        // not only this one.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_to_refresh)
        val header = ClassicsHeader(this)
        header.setEnableLastTime(false)
        header.setBackgroundColor(Color.parseColor("#000000"))
        header.setAccentColor(Color.parseColor("#ffffff"))
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setRefreshHeader(header)
        // deviceName is lateinit and filled in initData, so initData has to have run before this
        // line or the access throws; the updateDeviceName observer can replace the text later.
        findViewById<TextView>(R.id.tv_device_name).text = deviceName
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener(object :
            OnRefreshListener {
            // The spinner is stopped in the currentUserLiveData observer, so a refresh ends only
            // once a current user arrives.
            override fun onRefresh(it: RefreshLayout) {
                vm.getUserList(deviceId)
                vm.getUnassignedData(deviceId)
            }
        })
        val adapter: BluetoothAdapter? =
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The warning starts visible only if Bluetooth is off at creation, and blueToothReceiver
        // updates it afterwards; the !! assumes the device has a Bluetooth adapter.
        if (!adapter!!.isEnabled) {
            findViewById<TextView>(R.id.tv_error_tips).visibility = View.VISIBLE
        }
        findViewById<CustomLineCharView>(R.id.line_chart).setNoDataText(getString(R.string.no_data))
        findViewById<CustomLineCharView>(R.id.line_chart).setNoDataTextColor(
            ContextCompat.getColor(
                this,
                R.color.c_bg_history_trend_blue
            )
        )
        //初始化用户列表
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Each user item gets one eighth of the screen width; for example, a screen 1080 px wide
        // gives 135 px items.
        val size = dm.widthPixels / 8f
        userAdapter = ScaleDetailUserAdapter(this, size)
        findViewById<RecyclerView>(R.id.rcv_user_list).adapter = userAdapter
        findViewById<RecyclerView>(R.id.rcv_user_list).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        userAdapter.itemClickListener = object : ScaleDetailUserAdapter.OnUserListClickListener {
            // Adding from the header list does nothing here; adding a user goes through the popup
            // below.
            override fun addUser() {
            }

            // Tapping the shown user opens a drop-down of all users from userListLiveData; nothing
            // happens if that list has not loaded yet.
            override fun switchUser(user: ScaleUserEntity) {
                val userList = vm.userListLiveData.value
                if (userList != null){
                    userWindow = ScaleUserPopupWindow(this@ScaleDetailActivity, userList, object : ScaleUserDialogAdapter.OnUserListClickListener {
                        override fun addUser() {
                            val intent = Intent(this@ScaleDetailActivity, EditScaleUserActivity::class.java)
                            intent.putExtra("type", EditScaleUserActivity.TYPE_NORMAL_USER)
                            intent.putExtra("deviceId", deviceId)
                            startActivityForResult(intent, REQUEST_ADD_NORMAL_USER)
                            if (userWindow != null){
                                userWindow!!.dismiss()
                            }
                        }

                        override fun switchUser(user: ScaleUserEntity) {
                            // The choice goes through the view model, whose setCurrentUserLiveData
                            // answer triggers a user list reload that updates the displayed user.
                            vm.setSelectUser(deviceId, user.userId)
                            if (userWindow != null){
                                userWindow!!.dismiss()
                            }
                        }
                    })
                    if (userWindow != null){
                      // Shifted 93 dp left of the user list's start to position the popup relative
                      // to the header.
                      userWindow!!.showAsDropDown(findViewById<RecyclerView>(R.id.rcv_user_list), -DensityUtil.dip2px(this@ScaleDetailActivity, 93.0f), 0)
                    }
                    val window = window
                    val params = window.attributes
                    // Dims the whole activity window to 60% opacity behind the popup; the dismiss
                    // listener below restores full opacity however the popup closes.
                    params.alpha = 0.6f
                    window.attributes = params
                    if (userWindow != null){
                        userWindow!!.setOnDismissListener {
                            val window = window
                            val params = window.attributes
                            params.alpha = 1f
                            window.attributes = params
                        }
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener(this)
        findViewById<View>(R.id.layout_trend).setOnClickListener(this)
        findViewById<View>(R.id.layout_unassigned_data).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_setting -> {
                // Settings need a current scale user, so without one the tap is ignored; isSetting
                // stays true until the settings screen returns RESULT_OK.
                val user = vm.scaleUser ?: return
                vm.isSetting = true
                val intent = Intent(this, ScaleSettingActivity::class.java)
                intent.putExtra("user", user)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("uid", vm.mTBDevice?.deviceUid)
                startActivityForResult(intent, REQUEST_SETTING)
            }
            R.id.btn_close ->{
                onBackPressed()
            }
            // The chart registers this activity as its click listener in initLineChartView, so
            // chart taps open the trend screen just like the trend row.
            R.id.layout_trend ,R.id.line_chart-> {
                val user = vm.scaleUser ?: return
                val intent = Intent(this, ScaleTrendActivity::class.java)
                intent.putExtra("user", user)
                intent.putExtra("deviceId", deviceId)
                startActivityForResult(intent, REQUEST_TREND)
            }
            R.id.layout_unassigned_data -> {
                // Uses the user property inherited from the base class, which the
                // currentUserLiveData observer assigns, to pass the weight unit to the unassigned
                // data screen.
                if (user == null) return
                val intent = Intent(this, UnassignedDataActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("unit", user!!.weightUnit)
                startActivityForResult(intent, REQUEST_UNASSIGNED_DATA)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the measuring flag whenever the screen comes back to the foreground, including on
        // return from the measuring screen.
        vm.isMeasuring = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases view-model resources, then unregisters the receiver that initData registered.
        vm.release()
        unregisterReceiver(blueToothReceiver)
    }

    override fun observeLiveData() {
        // Fires when the view model reports that the device needs a primary user; the edit screen
        // is prefilled with the logged-in account's name, email and avatar, and a cancelled result
        // closes this screen in onActivityResult.
        vm.needAddUserLiveDate.observe(this, object : Observer<Boolean>{
            override fun onChanged(it: Boolean?) {
                val intent = Intent(this@ScaleDetailActivity, EditScaleUserActivity::class.java)
                intent.putExtra("type", EditScaleUserActivity.TYPE_PRIMARY_USER)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("nickname", TSmartApi.TSmartUser().loginUser().userName)
                intent.putExtra("email", TSmartApi.TSmartUser().loginUser().email)
                intent.putExtra("iconUrl", TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                startActivityForResult(intent, REQUEST_ADD_USER)
            }
        })
        vm.scaleMeasuringLiveData.observe(this, object : Observer<Boolean>{
            override fun onChanged(it: Boolean?) {
                val intent = Intent(this@ScaleDetailActivity, ScaleMeasuringActivity::class.java)
                // The guest flag travels as the string "false", not as a Boolean extra; lastWeight
                // is null when no recent record is held.
                intent.putExtra("isGuest", "false")
                intent.putExtra("user", vm.scaleUser)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("lastWeight", vm.recentData?.weight?.toDouble())
                startActivityForResult(intent, REQUEST_MEASURE)
            }
        })
        vm.recentDataLiveData.observe(this, object : Observer<ScaleHistoryDetailEntity?> {
            override fun onChanged(t: ScaleHistoryDetailEntity?) {
                val user = vm.scaleUser
                if (user != null) {
                    updateDataUi(t, user.weightUnit)
                }
                // Trend data is requested after every recent record, even when vm.scaleUser is
                // null and the UI was not updated; it reads the inherited user, so that must
                // already be assigned.
                vm.getTrendList(deviceId, this@ScaleDetailActivity.user.userId, 0)
            }
        })
        vm.storeDataLiveData.observe(this, object : Observer<QNScaleData?> {
            override fun onChanged(t: QNScaleData?) {
                // A reading stored on the scale arrives here and only null is ignored; saving
                // happens through the dialog's right button, while the left button gets no click
                // handler in this code.
                if (t != null) {
                    val data = DialogCommonData()
                    data.title = getString(R.string.you_have_a_new_data)
                    data.msg = "${getString(R.string.weight)}:${
                        UnitConversionUtil.getValueByWeightUnit(
                            this@ScaleDetailActivity,
                            t.weight, user.weightUnit, true)
                    }"
                    data.rightClick = View.OnClickListener {
                        vm.saveStoreData(t)
                        DialogUtil.dismissDialog()
                    }
                    data.rightBtnText = getString(R.string.save)
                    data.leftBtnText = getString(R.string.not_mine)
                    DialogUtil.showCommonTipDialog(this@ScaleDetailActivity, data)
                }
            }
        })
        vm.saveMeasureDataLiveData.observe(this, object : Observer<JsonObject?>{
            override fun onChanged(t: JsonObject?) {
                playToast(R.string.saved_successfully)
            }
        })

        vm.trendLiveData.observe(this, object : Observer<Map<String,ArrayList<Any>>>{
            override fun onChanged(it: Map<String, ArrayList<Any>>?) {
                Log.i("LineChartLog", "trendLiveData observe ${it?.get("weight")?.size}")
                if (it != null){
                    // Both the axis setup and the data build read only the "weight" list; x
                    // positions and labels come from vm.mXAxisList instead of this map.
                    mHistoryDataMap = it
                    initLineChartView(findViewById(R.id.line_chart), mHistoryDataMap?.get("weight"))
                    createLineChartData(findViewById(R.id.line_chart), mHistoryDataMap?.get("weight"))
                }
            }
        })
        vm.updateDeviceName.observe(this,object : Observer<String>{
            override fun onChanged(it: String?) {
                if (it != null){
                    findViewById<TextView>(R.id.tv_device_name).text = it

                }
            }
        })
        vm.userListLiveData.observe(this, object : Observer<List<ScaleUserEntity>> {
            override fun onChanged(it: List<ScaleUserEntity>?) {
            }
        })
        vm.currentUserLiveData.observe(this, object : Observer<ScaleUserEntity>{
            override fun onChanged(t: ScaleUserEntity?) {
                // The !! means a null emission throws. Each emission shows just this one user,
                // ends the refresh spinner and requests that user's recent record, continuing the
                // load chain.
                user = t!!
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh(true)
                val list = arrayListOf(t)
                findViewById<RecyclerView>(R.id.rcv_user_list).visibility = View.VISIBLE
                userAdapter.updateData(list)
                vm.getRecentData(deviceId, user.userId)
            }
        })
        vm.setCurrentUserLiveData.observe(this, object : Observer<String>{
            override fun onChanged(t: String?) {
                // A non-null answer to setSelectUser reloads the list so the newly selected user
                // is shown.
                if (t != null) {
                    vm.getUserList(deviceId)
                }
            }
        })
        vm.unassignedDataLiveData.observe(this, object : Observer<List<UnassignedDataEntity.UnassignedDataBean>?>{
            override fun onChanged(t: List<UnassignedDataEntity.UnassignedDataBean>?) {
                // The row shows only when the list has at least one entry; null and empty lists
                // both hide it.
                findViewById<View>(R.id.layout_unassigned_data).visibility = if(t != null && t.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        vm.addUnassignedDataLiveData.observe(this, object : Observer<JsonObject?>{
            override fun onChanged(t: JsonObject?) {
                // Adding an unassigned reading shows the row without reloading the list.
                findViewById<View>(R.id.layout_unassigned_data).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Configures a fixed, non-interactive chart whose x axis spans indices 0 to mXAxisList.size -
     * 1 and is labelled from those date strings; mYAxisList is cast here but not otherwise used.
     */
    private  fun initLineChartView(lineChart: CustomLineCharView?, mYAxisList : ArrayList<Any>?) {
        Log.i("LineChartLog", "initLineChartView ${mYAxisList?.size}")
        //数据列表必须非空
        mYAxisList as ArrayList<Float>
        if (null == lineChart){return}
        //不允许缩放
        lineChart.setScaleEnabled(false)
        //设置是否允许触摸
        lineChart.setTouchEnabled(false)
        //设置是否允许双击屏幕放大图表
        lineChart.setDoubleTapToZoomEnabled(false)
        //设置是否可以通过双指缩放X轴
        lineChart.setScaleXEnabled(false)
        //设置是否可以通过双指缩放Y轴
        lineChart.setScaleYEnabled(false)
        //隐藏图注
        lineChart.getLegend().setEnabled(false)
        //隐藏图表描述
        lineChart.getDescription().setEnabled(false)
        lineChart.setBackgroundColor(ContextCompat.getColor(this, R.color.c_bg_history_trend_chart))
        //不显示X轴网格线
        lineChart.getXAxis().setDrawGridLines(false)
        //设置X轴在底部显示
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        //设置X轴绘制的最小值
        lineChart.getXAxis().axisMinimum = 0f
        //设置X轴绘制的最大值
        lineChart.getXAxis().axisMaximum = (vm.mXAxisList.size - 1).toFloat()
        //X轴只有两个数据时强制使用指定的标签数量
        if (vm.mXAxisList.size == 2){
            lineChart.getXAxis().setLabelCount(vm.mXAxisList.size - 1, true)
        }else{
            lineChart.getXAxis().setLabelCount(vm.mXAxisList.size - 1)
        }
        //设置图表距离左右的间距
        lineChart.setExtraOffsets(20f,0f,20f,0f)
        lineChart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.c_text_history_trend_axis))
        lineChart.getXAxis().valueFormatter = object : ValueFormatter(){
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // The label value is a point index: 3.0 picks the fourth date string and reformats
                // it from yyyy-MM-dd to MM/dd, while indices outside the list get an empty label.
                val position: Int = value.toInt()
                if (position >= 0 && position < vm.mXAxisList.size) {
                    return BaseUtil.formatDateStr(vm.mXAxisList[position], "yyyy-MM-dd",
                        "MM/dd", Locale.getDefault(),
                        Locale.ENGLISH)
                }
                return ""
            }
        }
        //隐藏右侧Y轴
        lineChart.getAxisRight().setEnabled(false)
        //隐藏左侧Y轴
        lineChart.getAxisLeft().setEnabled(false)
        // Routes chart taps to onClick, which opens the trend screen.
        lineChart.setOnClickListener(this)
    }

    /**
     * Builds a single line from the weight list, pairing index i of mYAxisList with x position i;
     * an empty date list clears the chart so its no-data text is drawn.
     */
    private fun createLineChartData(lineChart: CustomLineCharView?, mYAxisList : ArrayList<Any>?) {
        Log.i("LineChartLog", "${mYAxisList?.size}")
        if (null == lineChart){return}
        if (vm.mXAxisList.size == 0){
            lineChart.setData(null)
            lineChart.invalidate()
            return
        }
        val entries = ArrayList<Entry>()
        for (i in 0 until vm.mXAxisList.size) {
            // The loop runs over the date count, so the weight list needs at least that many
            // items. Points are skipped when their text is empty or their value is negative, so
            // gaps keep their x: weights [60.5, -1.0, 61.0] give entries at x = 0 and x = 2. Each
            // value is cast to Float, so other types throw.
            if (TextUtils.isEmpty(mYAxisList?.get(i).toString())){continue}
            val yValue: Float = mYAxisList?.get(i) as Float
            if (yValue >= 0){
                entries.add(Entry(i.toFloat(), mYAxisList?.get(i) as Float))
            }
        }
        // 每一个LineDataSet代表一条线
        val lineDataSet = LineDataSet(entries, "Weight")
        lineDataSet.color = ContextCompat.getColor(this, R.color.c_bg_history_trend_blue)
        //设置数值文字颜色
        lineDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.c_bg_history_trend_blue))
        // The value label size is 3 dp converted to pixels through DensityUtil.
        lineDataSet.valueTextSize = DensityUtil.dip2fpx(this, 3.0f)
        lineDataSet.circleRadius = 2.5f
        lineDataSet.lineWidth = 1f
        // Horizontal Bezier mode draws curves between points instead of straight segments.
        lineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        lineDataSet.setCircleColor(ContextCompat.getColor(this, R.color.c_bg_history_trend_blue))
        //设置拐点是否是空心的
        lineDataSet.setDrawCircleHole(true)
        //设置是否绘制Y轴上的高亮指示线
        lineDataSet.setDrawHorizontalHighlightIndicator(false)
        //设置高亮指示线为虚线
        lineDataSet.enableDashedHighlightLine(10f,10f, 0f)
        //设置高亮指示线颜色
        lineDataSet.highLightColor = ContextCompat.getColor(this, R.color.c_bg_history_trend_blue)
        lineDataSet.highlightLineWidth = 1f
        lineDataSet.valueFormatter = object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                // Point labels are converted into the current scale user's weight unit, read from
                // vm.scaleUser when each label is formatted.
                return UnitConversionUtil.getValueByWeightUnit(this@ScaleDetailActivity, value.toDouble(),  vm.scaleUser?.weightUnit, true)
            }
        }
        val data = LineData(lineDataSet)
        lineChart.data = data
        // Value drawing is turned on after the data is attached, so each point shows its converted
        // weight.
        data.setDrawValues(true)
        lineChart.invalidate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the primary-user setup closes this screen, while RESULT_OK reloads the users.
        if (requestCode == REQUEST_ADD_USER){
            if (resultCode == Activity.RESULT_CANCELED){
                finish()
            }else if (resultCode == Activity.RESULT_OK){
                vm.getUserList(deviceId)
            }
        }else if (requestCode == REQUEST_ADD_NORMAL_USER){
            if (resultCode == Activity.RESULT_OK){
                vm.getUserList(deviceId)
            }
        }else if (requestCode == REQUEST_MEASURE){
            if (resultCode == Activity.RESULT_OK){
                if (data != null){
                    // The measuring screen returns its record under "data", and the UI is updated
                    // from it directly instead of refetching.
                    val t = data.getParcelableExtra<ScaleHistoryDetailEntity>("data")
                    val user = vm.scaleUser
                    if (user != null) {
                        updateDataUi(t, user.weightUnit)
                    }
                }
            }
        }else if (requestCode == REQUEST_SETTING){
            if (resultCode == Activity.RESULT_OK){
                vm.isSetting = false
                vm.getUserList(deviceId)
            }else{
                // Any result other than RESULT_OK from settings closes this screen, and in that
                // case isSetting stays true.
                finish()
            }
        }else if (requestCode == REQUEST_TREND){
            // After the trend screen, the recent record is refetched whatever the result code,
            // which in turn reloads the trend through recentDataLiveData.
            val user = this.user
            if (user != null) {
                vm.getRecentData(deviceId, user.userId)
            }
        }else if (requestCode == REQUEST_UNASSIGNED_DATA){
            vm.getUnassignedData(deviceId)
            // Reloads both the unassigned list and the recent record, so the notice row and latest
            // values reflect whatever was done on that screen.
            vm.getRecentData(deviceId, user!!.userId)
        }
    }

    override fun getPermissionSuccess() {
        // Scanning for the scale begins once location permission is reported granted.
        vm.scanDevice()
    }

    /**
     * Only ACTION_STATE_CHANGED is handled; ACTION_CONNECTION_STATE_CHANGED intents also reach
     * this receiver but change nothing.
     */
    private val blueToothReceiver: BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(p0: Context?, p1: Intent?) {
            if (p1?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {  //监听手机蓝牙打开或关闭
                val blueState =
                    p1.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                // A missing state extra defaults to ERROR, which counts as not on; every state
                // other than STATE_ON, including the turning-on state, shows the warning.
                findViewById<TextView>(R.id.tv_error_tips).visibility = if (blueState == BluetoothAdapter.STATE_ON) View.GONE else View.VISIBLE
            }
        }
    }
}
