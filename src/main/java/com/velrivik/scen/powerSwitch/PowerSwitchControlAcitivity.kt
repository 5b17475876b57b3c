/*
 * Shows one switch-type scene rule and lets the user add, edit or delete its timers, add or remove
 * its devices, and delete the rule itself. initUi reads the RuleEntity passed as "scene", builds
 * the timer and device lists and asks NormalRuleVm for the rule detail, which comes back through
 * observeLiveData and is drawn by showSceneDetail. Timer and device changes go through
 * AddTimerActivity and ChooseDeviceActivity, and onActivityResult folds their results into the
 * adapters. listTime mirrors the timers as minutes since midnight and is passed to the timer
 * screen. Leaving the screen can post an EventBus refresh of the scene list.
 */
package com.velrivik.scen.powerSwitch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.RuleTimePoint
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.scen.MaxRecyclerView
import com.velrivik.scen.R
import com.velrivik.scen.vm.NormalRuleVm

import java.io.Serializable
import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus

@Route(path = "/scene/SwitchActivity")
class PowerSwitchControlAcitivity : BaseActivity<NormalRuleVm>() {
    /**
     * Starts as the scene's name; onDestroy and the delete observer compare it with
     * scene.sceneName to detect a rename, and the edit observer writes it into the title view.
     */
    lateinit var ruleName: String
    private lateinit var scene: RuleEntity
    var is24Hour: Boolean = false
    /**
     * One entry per timer, as hour * 60 + min: 07:30 becomes 450. Request 3 results read and write
     * it by adapter position, so it must stay in the same order as the timer list.
     */
    var listTime = ArrayList<Int>()
    private lateinit var timeListAdapter: BaseRecyclerAdapter<RuleTimePoint>
    private lateinit var deviceListAdapter: BaseRecyclerAdapter<RulesAction>
    /**
     * Remembered when a timer row is opened, so the request 3 result can replace or remove that
     * same row.
     */
    var timeClickPostion: Int = 0
    /**
     * Read by the switchTimerValue observer to revert the timer whose switch was toggled.
     */
    var timeCheckPostion: Int = 0
    /**
     * Read by the deleteDeviceValue observer to remove the row once the view model reports the
     * deletion.
     */
    var deleteDevicePosition: Int = 0
    private val mDecimalFormat = DecimalFormat("00")
    private val deviceItemClickListener = DeviceItemClickListener(this)
    /**
     * Opening a timer row starts AddTimerActivity with request code 3, passing the timer, the
     * minutes already in use and the scene id.
     */
    private val tiemItemClickListener: RecyclerItemClick<RuleTimePoint> = object : RecyclerItemClick<RuleTimePoint> {
        override fun onItemClick(adapter: BaseRecyclerAdapter<RuleTimePoint>, view: View, position: Int) {
            timeClickPostion = position
            val time = adapter.getItem(position) as RuleTimePoint
            val intent = Intent(this@PowerSwitchControlAcitivity, AddTimerActivity::class.java)
            intent.putExtra("time", time)
            intent.putExtra("listTime", listTime as Serializable)
            intent.putExtra("sceneID", scene.sceneId)
            startActivityForResult(intent, 3)
        }

    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_switch_scene_main
    }

    override fun initUi() {
        super.initUi()
        val title = getString(R.string.switch_scene_title)
        showTitle(title)
        showBack()
        // The !! throws if the activity was started without a "scene" extra.
        scene = intent.getParcelableExtra<RuleEntity>("scene")!!
        showRightView(R.drawable.scene_edit_icon, EditClickListener(this))
        ruleName = scene.sceneName
        setNameMaxLength()
        findViewById<TextView>(R.id.scene_name).text = scene.sceneName
        vm.getRuleDetail(scene.sceneId)
        // Must be set before any timer text is built, because getShowTime formats with it.
        is24Hour = SPHelper.getIs24Hour()
        initTimeList()
        initDeviceList()
        findViewById<TextView>(R.id.scene_time_add).setOnClickListener(this)
        findViewById<TextView>(R.id.scene_switch_device_add).setOnClickListener(this)
        findViewById<TextView>(R.id.delete_scene).setOnClickListener(this)

    }


    override fun observeLiveData() {
        vm.deleteRuleValue.observe(this, Observer {
            finish()
            // onDestroy posts the refresh only when the name or device count changed, and this
            // branch posts it only when neither did, so a delete leads to one refresh event in
            // both cases.
            if (scene.sceneName == ruleName && scene.deviceNum == deviceListAdapter.getItems().size) {
                var event = Event()
                event.type = Event.TYPE_REFRESH_SCENE_LIST
                EventBus.getDefault().post(event)
            }
        })
        vm.ruleDetailValue.observe(this, Observer {
            showSceneDetail(it)
        })
        vm.switchTimerValue.observe(this, Observer {
            // A false result reverts the checked timer's switch.
            if (!it) {
                // Flips enable between 1 and 0; any value other than 1 becomes 1.
                timeListAdapter.getItems()[timeCheckPostion].enable =
                    if (timeListAdapter.getItems()[timeCheckPostion].enable == 1) 0 else 1
                timeListAdapter.notifyDataSetChanged()
            }
        })
        vm.deleteDeviceValue.observe(this, Observer {
            deviceListAdapter.remove(deleteDevicePosition)
            // The count label reads like "(3 device)" and is rebuilt after each change to the
            // device list.
            findViewById<TextView>(R.id.devices_number).text = "(${deviceListAdapter.getItems().size} device)"

        })
        vm.editRuleValue.observe(this, Observer {
            findViewById<TextView>(R.id.scene_name).text = ruleName
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.scene_time_add) -> {
                val intent = Intent(this, AddTimerActivity::class.java)
                intent.putExtra("listTime", listTime as Serializable)
                intent.putExtra("sceneID", scene.sceneId)
                startActivityForResult(intent, 1)
            }
            findViewById<TextView>(R.id.scene_switch_device_add) -> {
                // A copy of the current devices goes to the chooser as "uids", so it can tell
                // which devices the scene already has.
                var list = ArrayList<RulesAction>()
                deviceListAdapter.getItems().forEach {
                    list.add(it)
                }
                //选择添加设备
                val intent = Intent(this, ChooseDeviceActivity::class.java)
                intent.putParcelableArrayListExtra("uids", list)
                intent.putExtra("SceneID", scene.sceneId)
                intent.putExtra("sceneType", 1)
                startActivityForResult(intent, 2)
            }
            findViewById<TextView>(R.id.delete_scene) -> {
                val dialogBean = DialogCommonData()
                dialogBean.title = getString(R.string.scene_delete_scene)
                dialogBean.msg = getString(R.string.delete_scene_tips)
                dialogBean.rightClick = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        vm.deleteRule(scene.sceneId)
                        DialogUtil.dismissDialog()
                    }
                }
                dialogBean.rightBtnText = getString(R.string.confirm)
                dialogBean.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, dialogBean)
            }
        }

    }

    private fun showSceneDetail(it: RulesDetailEntity) {
        deviceListAdapter.setItems(it.actionList)
        for (entity in it.timePointList) {
            // A time such as "08:05" gives hour 8 and min 5, and 485 goes into listTime. A value
            // without a colon or with a non-numeric part throws here.
            val strings = entity.time.split(":")!!
            val hour = strings[0].toInt()
            val min = strings[1].toInt()
            entity.hour = hour
            entity.min = min
            listTime.add(hour * 60 + min)
            entity.showTime = getShowTime(entity)
            entity.showRepeat = TimeUtils.getRepeatString(this, entity.repeatDay)
        }
        // Both lists are sorted so that listTime keeps the same order as the timer rows.
        it.timePointList.sort()
        listTime.sort()
        timeListAdapter.setItems(it.timePointList)
        // Ten or more timers hide the add button; removing one through request 3 shows it again
        // once the count drops below 10.
        if (timeListAdapter.getItems().size > 9) {
            findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
        }
        findViewById<TextView>(R.id.devices_number).text = "(${deviceListAdapter.getItems().size} device)"
    }

    override fun onDestroy() {
        // Posts a refresh of the scene list only when the name or the device count differs from
        // what the screen was opened with.
        if (scene.sceneName != ruleName || scene.deviceNum != deviceListAdapter.getItems().size) {
            var event = Event()
            event.type = Event.TYPE_REFRESH_SCENE_LIST
            EventBus.getDefault().post(event)
        }
        super.onDestroy()
    }

    private fun getShowTime(timerBean: RuleTimePoint): String {
        // Formats the timer's hour and minute in 12- or 24-hour style, following the preference
        // read in initUi.
        return TimeUtils.hourAndMinToTime(timerBean.hour, timerBean.min, is24Hour)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var selectList: ArrayList<RulesAction>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A new timer is appended to both the adapter and listTime without sorting, so the
                // two stay aligned by position.
                val timeBean: RuleTimePoint = data?.getParcelableExtra("timeBean")!!
                timeBean.showRepeat = TimeUtils.getRepeatString(this, timeBean.repeatDay)
                timeBean.showTime = getShowTime(timeBean)
                listTime.add(timeBean.hour * 60 + timeBean.min)
                timeListAdapter.addData(timeBean)
                if (timeListAdapter.getItems().size > 9) {
                    findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
                }
            }
            if (requestCode == 3) {
                // A RESULT_OK from the timer screen with no data counts as a deletion of the
                // clicked timer.
                if (data == null) {
                    timeListAdapter.remove(timeClickPostion)
                    // listTime is indexed like the timer list, so drop the entry at the clicked position
                    if (timeClickPostion < listTime.size) {
                        listTime.removeAt(timeClickPostion)
                    }
                    if (timeListAdapter.getItems().size < 10) {
                        findViewById<TextView>(R.id.scene_time_add).visibility = View.VISIBLE
                    }
                } else {
                    val timeBean: RuleTimePoint = data?.getParcelableExtra("timeBean")!!
                    timeBean.showRepeat = TimeUtils.getRepeatString(this, timeBean.repeatDay)
                    // The time string is rebuilt in 24-hour form, whatever the display preference
                    // is.
                    timeBean.time = TimeUtils.hourAndMinToTime(timeBean.hour, timeBean.min, true)
                    // The edited timer replaces the row in place, and neither list is sorted
                    // again.
                    timeListAdapter.getItems()[timeClickPostion] = timeBean
                    listTime[timeClickPostion] = timeBean.hour * 60 + timeBean.min
                    timeListAdapter.notifyDataSetChanged()
                }

            }
            if (requestCode == 2) {
                if (data != null) {
                    selectList = data?.getParcelableArrayListExtra("selectList")
                }
                // The selected devices are appended after the existing ones. The !! throws if the
                // chooser returned no data or no "selectList".
                deviceListAdapter.getItems().addAll(selectList!!)
                deviceListAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.devices_number).text = "(${deviceListAdapter.getItems().size} device)"
            }

        }
    }


    private fun initDeviceList() {
        // Each device row shows the device name in tv_time and loads imageUrl into iv_device with
        // Glide.
        deviceListAdapter = object : BaseRecyclerAdapter<RulesAction>(this, R.layout.scene_device_list_item3) {
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                holder.getView<TextView>(R.id.tv_time)?.let {
                    var itemBean = getItem(position)
                    it.text = itemBean?.deviceName
                }
                Glide.with(this@PowerSwitchControlAcitivity)
                        .load(getItem(position)?.imageUrl)
                        .into(holder.getView<View>(R.id.iv_device)!! as ImageView)
            }
        }
        // Clicks on both the whole row and tv_right go to deviceItemClickListener, which gets the
        // clicked view and can tell the two apart.
        var viewIds = ArrayList<Int>()
        viewIds.add(R.id.layout_item)
        viewIds.add(R.id.tv_right)
        deviceListAdapter.setClickViewIds(viewIds)
        deviceListAdapter.setClickListener(deviceItemClickListener)
        findViewById<MaxRecyclerView>(R.id.switch_device_list).let {
            it.setLayoutManager(LinearLayoutManager(applicationContext))
            val deviceListDecoration = DeviceListDecoration(it)
            it.setAdapter(deviceListAdapter)
            it.addItemDecoration(deviceListDecoration)
        }
    }

    private fun initTimeList() {
        timeListAdapter = TimeListAdapter(this, this, R.layout.scene_time_list_item)
        // Only the row layout is clickable, and clicks go to tiemItemClickListener.
        var viewIds = ArrayList<Int>()
        viewIds.add(R.id.layout_item)
        timeListAdapter.setClickViewIds(viewIds)
        timeListAdapter.setClickListener(tiemItemClickListener)
        findViewById<MaxRecyclerView>(R.id.switch_time_list).let {
            it.setLayoutManager(LinearLayoutManager(applicationContext))
            val sceneListDecoration = TimeListDecoration(it)
            it.setAdapter(timeListAdapter)
            it.addItemDecoration(sceneListDecoration)
        }
    }

    private fun setNameMaxLength() {
        // Caps the scene name at three quarters of the display width: 1080 pixels allow 810.
        val wm: WindowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        val width: Int = outMetrics.widthPixels
        findViewById<TextView>(R.id.scene_name).maxWidth = width * 3 / 4
    }

    /**
     * Left empty; LiveData drops observers registered with this activity as owner when the
     * activity is destroyed.
     */
    override fun removeObserverLiveData() {
    }

}
