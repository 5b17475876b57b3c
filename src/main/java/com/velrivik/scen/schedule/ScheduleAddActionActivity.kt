/*
 * Edits one time point of a schedule, meaning a time of day plus a list of device actions, and
 * returns it to the caller. initUi reads the hour, minute, sort, taken times, scene id and an
 * optional existing TimePoint from the intent. A new point is built when none is passed, so
 * timePoint is non-null from then on, and the many `!!` uses below depend on that. The time row
 * opens a picker, the action row and list rows open other screens for a result, and save copies
 * the state into timePoint and calls vm.editTimePoint. The LiveData observers finish the screen
 * with RESULT_OK once a save or delete completes.
 */
package com.velrivik.scen.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogTimerPickerData
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.TimePoint
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.scen.MaxRecyclerView
import com.velrivik.scen.R
import com.velrivik.scen.vm.ScheduleRuleVm
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.DecimalFormat

class ScheduleAddActionActivity : BaseActivity<ScheduleRuleVm>() {

    private var timePoint: TimePoint? = null
    /**
     * -1 marks that no time has been chosen yet, and initTime then leaves the time label empty.
     */
    private var hour: Int = -1
    private var minute: Int = -1
    /**
     * Passed through unchanged to vm.editTimePoint.
     */
    private var sort: Int = 1
    /**
     * The save button is enabled when this flag and hasSetTime are both true, whichever of the two
     * becomes true last.
     */
    var hasSelectDevice = false
    var hasSetTime = false
    private lateinit var sceneId: String
    private val mDecimalFormat = DecimalFormat("00")
    var is24Hour = true
    /**
     * Minutes since midnight of the schedule's other time points, used only to reject a picked
     * time that is already taken.
     */
    lateinit var timeList: ArrayList<Int>
    private lateinit var listAdapter: BaseRecyclerAdapter<Action>

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_schedule_add_action
    }

    override fun initUi() {
        super.initUi()
        val view = findViewById<View>(R.id.action_layout)
        view.findViewById<TextView>(R.id.iv_left).text = getString(R.string.scene_add_action)
        showBack()
        showTitle(getString(R.string.add_event_title))
        is24Hour = SPHelper.getIs24Hour()
        hour = intent.getIntExtra("hour", -1)
        minute = intent.getIntExtra("min", -1)
        sort = intent.getIntExtra("sort", 1)
        timeList = intent.getIntegerArrayListExtra("listTime") as ArrayList<Int>
        sceneId = intent.getStringExtra("sceneId").toString()
        timePoint = intent.getParcelableExtra("timepoint")
        // An existing point gets a delete action and counts as having a time already. Its actions
        // enable the save button through initDeviceList instead of through hasSelectDevice.
        if (timePoint != null) {
            showRight1View(R.string.delete, ContextCompat.getColor(this, R.color.color_tips_00AAE3)) {
                val data = DialogCommonData().apply {
                    title = getString(R.string.delete_event_title)
                    msg = getString(R.string.delete_event_tips)
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                    rightClick = View.OnClickListener {
                        vm.deleteTimePoint(timePoint!!.timerId)
                        DialogUtil.dismissDialog()
                    }
                }
                DialogUtil.showCommonTipDialog(this, data)
            }
            hasSetTime = true
        } else {
            // The empty timerId marks a point that has never been saved, and the item delete
            // handler checks for exactly that.
            timePoint = TimePoint("", "", "", "", sort, arrayListOf(), hour, minute)
        }
        findViewById<View>(R.id.time_layout).setOnClickListener(this)
        findViewById<View>(R.id.action_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.save_btn).setOnClickListener(this)
        // Both calls need timePoint set first: initDeviceList copies its actions, and initTime
        // reads its hour and min.
        initDeviceList()
        initTime()
    }

    private fun initTime() {
        timePoint?.let {
            hour = it.hour
            minute = it.min
        }
        if (hour > -1) {
            val view = findViewById<View>(R.id.time_layout)
            view.findViewById<TextView>(R.id.tv_right).text = TimeUtils.hourAndMinToTime(hour, minute, is24Hour)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v === findViewById<View>(R.id.time_layout)) {
            val data = DialogTimerPickerData().apply {
                title = getString(R.string.scene_set_time)
                // The picker's starting value in minutes since midnight, e.g. 7:30 gives 7 * 60 +
                // 30 = 450.
                timeMin = hour * 60 + minute
                is24Hour = this@ScheduleAddActionActivity.is24Hour
                confirmListener = object : DialogTimerPickerData.OnConfirmListener {
                    override fun onConfirm(hour_: Int, minute_: Int, isAm: Boolean) {
                        val newHour: Int
                        if (this@ScheduleAddActionActivity.is24Hour) {
                            newHour = hour_
                        } else {
                            // In 12-hour mode the picked hour and AM/PM flag go through
                            // TimeUtils.halfDayHourToHour before the minutes are computed.
                            newHour = TimeUtils.halfDayHourToHour(hour_, isAm)
                        }
                        val time = newHour * 60 + minute_
                        // If the time is taken, e.g. 8:15 = 495 is already in timeList, a toast is
                        // shown. The return then leaves the dialog open and hour, minute and the
                        // label unchanged.
                        for (item in timeList) {
                            if (time == item) {
                                playToast("Time points can not be repeated")
                                return
                            }
                        }
                        hour = newHour
                        minute = minute_
                        hasSetTime = true
                        if (hasSelectDevice) {
                            findViewById<TextView>(R.id.save_btn).isEnabled = true
                        }
                        val view = findViewById<View>(R.id.time_layout)
                        view.findViewById<TextView>(R.id.tv_right).text = if (this@ScheduleAddActionActivity.is24Hour) TimeUtils.minutesToTime(time) else TimeUtils.minutesToHalfDayTime(time)
                        DialogUtil.dismissDialog()
                    }
                }
            }
            DialogUtil.showTimePickerDialog(this, data)

        } else if (v === findViewById<View>(R.id.action_layout)) {
            // The current actions go to the device list, and the chosen action comes back under
            // request code 0.
            val intent = Intent(this, SceneDeviceListActivity::class.java)
            intent.putParcelableArrayListExtra("devices", listAdapter.items as ArrayList<Action>)
            startActivityForResult(intent, 0)

        } else if (v === findViewById<TextView>(R.id.save_btn)) {
            // The stored time string is not zero-padded: 8:05 is written as "8:5".
            timePoint?.let {
                it.showTime = TimeUtils.hourAndMinToTime(hour, minute, is24Hour)
            }
            timePoint?.let {
                it.hour = hour
            }
            timePoint?.let {
                it.min = minute
            }
            timePoint?.let {
                it.time = "$hour:$minute"
            }
            // The point's actions are replaced by the adapter's items, which include any commands
            // edited on this screen.
            timePoint!!.actionList.clear()
            for (item in listAdapter.items) {
                timePoint!!.actionList.add(item)
            }
            // The server's answer arrives through editTimePointValue, observed in observeLiveData.
            vm.editTimePoint(timePoint!!.timerId, sceneId, timePoint!!.time, sort, timePoint!!.actionList)
        }
    }

    /**
     * Row of the last clicked action, so the result of request 1 updates that row.
     */
    var clickPostion = 0

    // Request 0 adds a device action, request 1 edits the command of the clicked action
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                val action: Action? = if (null != data) data.getParcelableExtra("Action") else null
                listAdapter.addData(action!!)
                if (hasSetTime) {
                    findViewById<TextView>(R.id.save_btn).isEnabled = true
                }
                hasSelectDevice = true
            } else if (requestCode == 1) {
                // Only the command of the remembered row changes, and the rest of the action stays
                // as it was.
                val strCommand = data!!.getStringExtra("command")
                val item = listAdapter.getItem(clickPostion)
                item?.command = strCommand
                listAdapter.notifyItemChanged(clickPostion)
            }
        }
    }

    override fun observeLiveData() {
        vm.editTimePointValue.observe(this) {
            // Stores the id from the server, so a newly created point goes back to the caller with
            // its timerId.
            timePoint!!.timerId = it
            val intent = Intent()
            intent.putExtra("point", timePoint)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // After a delete the result carries no data, so the caller gets RESULT_OK with no "point"
        // extra.
        vm.deleteTimePointValue.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun removeObserverLiveData() {
    }

    /**
     * Handles both the row's delete button and the row itself, as registered in initDeviceList
     * through setClickViewIds.
     */
    private val deviceItemClickListener: RecyclerItemClick<Action> = object : RecyclerItemClick<Action> {
        override fun onItemClick(adapter: BaseRecyclerAdapter<Action>, view: View, position: Int) {
            clickPostion = position
            val action = adapter.getItem(position) as Action
            if (view.id == R.id.tv_delete) {
                val data = DialogCommonData().apply {
                    title = getString(R.string.remove_device)
                    msg = getString(R.string.delete_device_dialog_rule_content)
                    rightClick = View.OnClickListener {
                        listAdapter.remove(position)
                        // Removing the last action removes the whole point. An unsaved point
                        // (empty timerId) just closes with RESULT_OK, while a saved one is deleted
                        // through the view model.
                        if (listAdapter.items.size == 0) {
                            if (timePoint!!.timerId.isEmpty()) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                vm.deleteTimePoint(timePoint!!.timerId)
                            }
                        }
                        DialogUtil.dismissDialog()
                    }
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                }
                DialogUtil.showCommonTipDialog(this@ScheduleAddActionActivity, data)
            } else if (view.id == R.id.layout_item) {
                val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(action.deviceId)
                if (null != device) {
                    // Products at indices 7, 8 and 9 of Constant.ProductIDs use
                    // RgbicSceneActionActivity and all others use SceneActionActivity. Both return
                    // the new command under request code 1. Nothing opens when TSmartApi doesn't
                    // know the device.
                    if (action.productId == Constant.ProductIDs[7] || action.productId == Constant.ProductIDs[9] || action.productId == Constant.ProductIDs[8]) {
                        val intent = Intent(this@ScheduleAddActionActivity, RgbicSceneActionActivity::class.java)
                        intent.putExtra("Command", action.command)
                        intent.putExtra("deviceID", action.deviceId)
                        startActivityForResult(intent, 1)
                    } else {
                        val intent = Intent(this@ScheduleAddActionActivity, SceneActionActivity::class.java)
                        intent.putExtra("Command", action.command)
                        intent.putExtra("deviceID", action.deviceId)
                        startActivityForResult(intent, 1)
                    }
                }
            }
        }
    }

    private fun initDeviceList() {
        val actions: MutableList<Action> = ArrayList()
        if (timePoint != null) {
            // Copies, so an edited command does not change the point's own action before it is saved.
            for (action in timePoint!!.actionList) {
                actions.add(action.copy())
            }
        }
        // An existing point with actions can be saved at once, because hasSetTime is already true
        // for it.
        if (actions.isNotEmpty()) {
            findViewById<TextView>(R.id.save_btn).isEnabled = true
        }
        listAdapter = ScheduleAdpter(this, actions)
        listAdapter.setClickListener(deviceItemClickListener)
        listAdapter.setClickViewIds(arrayListOf(R.id.tv_delete, R.id.layout_item))
        listAdapter.setHasStableIds(true)
        val recyclerView = findViewById<MaxRecyclerView>(R.id.schedule_action_list)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = listAdapter
    }

    // Leaves directly only when time and actions are unchanged, otherwise asks first
    override fun onBackPressed() {
        // Leaving directly needs the same hour, minute and action count, and every adapter action
        // equal (==) to one of the point's actions. An edited command makes its copy unequal, so
        // the tips dialog is shown.
        if (timePoint!!.hour == hour && timePoint!!.min == minute && timePoint!!.actionList.size == listAdapter.items.size) {
            var contains = false
            for (action in listAdapter.items) {
                var has = false
                for (item in timePoint!!.actionList) {
                    if (item == action) {
                        has = true
                        break
                    }
                }
                if (!has) {
                    showTipsDialog()
                    contains = true
                    break
                }
            }
            if (!contains) {
                super.onBackPressed()
            }
        } else {
            showTipsDialog()
        }
    }

    private fun showTipsDialog() {
        val data = DialogCommonData().apply {
            title = getString(R.string.note)
            msg = getString(R.string.edits_have_not_been_saved_tips)
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                // Calls the base onBackPressed, so confirming skips the unsaved-changes check and
                // leaves without saving.
                super@ScheduleAddActionActivity.onBackPressed()
            }
            rightBtnText = getString(R.string.confirm)
            leftBtnText = getString(R.string.cancel)
        }
        DialogUtil.showCommonTipDialog(this, data)
    }

}
