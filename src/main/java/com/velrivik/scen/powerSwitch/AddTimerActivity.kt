/*
 * Edits or creates one timed on/off point for a scene, taking the scene id, a list of
 * minute-of-day values already in use and an optional existing RuleTimePoint from the launching
 * intent. initData fills hour, minute and timeBean from the existing point or creates a blank
 * point, and initUi then reads timeBean, so it relies on initData having run first. The time
 * picker changes hour and minute, and confirm copies them into timeBean before calling
 * vm.editTimer. The edit and delete observers set RESULT_OK, with the saved point only after an
 * edit, and finish the screen.
 */
package com.velrivik.scen.powerSwitch

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogTimerPickerData
import com.velrivik.base.net.entity.RuleTimePoint
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.views.weekSelectorView.WeekSelectorView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.scen.R
import com.velrivik.scen.vm.NormalRuleVm
import com.velrivik.tsmart.GsonTypeAdapter

import java.text.DecimalFormat

class AddTimerActivity : BaseActivity<NormalRuleVm>() {

    var hour: Int = 0
    var minute: Int = 0
    private val mDecimalFormat = DecimalFormat("00")
    /**
     * Minute-of-day values (hour * 60 + minute) of points that already exist; picker choices
     * matching any of them are refused.
     */
    lateinit var timeList: ArrayList<Int>
    lateinit var sceneID: String
    /**
     * Null only until initData runs; after that it holds either the passed-in point or a blank
     * one.
     */
    var timeBean: RuleTimePoint? = null
    var is24Hour: Boolean = false

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_switch_add_timer
    }

    override fun initData() {
        is24Hour = SPHelper.getIs24Hour()
        sceneID = intent.getStringExtra("sceneID").toString()
        timeList = intent.getIntegerArrayListExtra("listTime") as ArrayList<Int>

        timeBean = intent.getParcelableExtra("time")
        timeBean?.let {
            hour = it.hour
            minute = it.min

            val timeLayout = findViewById<View>(
                    R.id.time_layout)
            timeLayout.findViewById<TextView>(
                    R.id.tv_right).text =
                    TimeUtils.hourAndMinToTime(hour, minute, is24Hour)

            val commitBtn = findViewById<TextView>(R.id.tv_confirm)
            // When editing, a time already exists, so confirm is usable at once; for a new timer
            // it is enabled only after a time is picked.
            commitBtn.isEnabled = true

            findViewById<WeekSelectorView>(R.id.week_selector).setRepeat(it.repeatDay)

            showRight1View(R.string.delete, ContextCompat.getColor(this, R.color.color_tips_00AAE3), View.OnClickListener {
                DialogUtil.showCommonTipDialog(this, DialogCommonData().apply {
                    title = getString(R.string.delete_event_title)
                    msg = getString(R.string.delete_event_tips)
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                    rightClick = View.OnClickListener {
                        // The result comes back through deleteTimerValue, whose observer finishes
                        // with RESULT_OK and no data.
                        vm.deleteRuleTimePoint(timeBean!!.timerId)
                        DialogUtil.dismissDialog()
                    }
                })
            })
        }?:kotlin.run {
            // A new timer starts from this blank object; the confirm handler fills its fields, and
            // initUi reads its timingType to choose the default radio button.
            this.timeBean = RuleTimePoint("","","","",1, 1,"", 1,"")
        }
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.add_event_title))

        val timeLayout = findViewById<View>(R.id.time_layout)
        (timeLayout.findViewById<View>(
                R.id.iv_left) as TextView).text = getString(R.string.scene_set_time)
        timeLayout.findViewById<View>(R.id.divider_line).visibility = View.GONE
        timeLayout.setOnClickListener(this)

        val switchTypeLayout = findViewById<View>(
                R.id.timer_type_layout)
        (switchTypeLayout.findViewById<View>(
                R.id.iv_left) as TextView).text = getString(R.string.scene_timing_type)

        // timingType 1 means on and anything else means off, the same encoding that onClick writes
        // back.
        if (timeBean!!.timingType == 1) {
            switchTypeLayout.findViewById<RadioButton>(R.id.rb_on).isChecked = true
        } else {
            switchTypeLayout.findViewById<RadioButton>(R.id.rb_off).isChecked = true
        }

        initListener()
    }

    override fun observeLiveData() {
        vm.deleteTimerValue.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })

        // A non-null value from the edit call replaces timerId, so the caller gets the point with
        // the id the view model returned.
        vm.editTimerValue.observe(this, Observer {
            it?.let {
                timeBean?.timerId = it
            }

            // The caller reads the edited point from the "timeBean" extra.
            val intent = Intent()
            intent.putExtra("timeBean", timeBean)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    override fun removeObserverLiveData() {
    }

    private fun initListener() {
        val commitBtn = findViewById<TextView>(R.id.tv_confirm)
        commitBtn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val commitBtn = findViewById<TextView>(R.id.tv_confirm)
        // One handler serves both the confirm button and the time row, told apart by comparing the
        // clicked view.
        if (v == commitBtn) {
            timeBean?.showTime = TimeUtils.hourAndMinToTime(hour, minute, is24Hour)
            timeBean?.hour = hour
            timeBean?.min = minute
            // time is always built with the 24-hour flag, whatever the user's setting, while
            // showTime follows the setting.
            timeBean?.time = TimeUtils.hourAndMinToTime(hour, minute, true)
            timeBean?.repeatDay = findViewById<WeekSelectorView>(R.id.week_selector).getRepeatStr()
            timeBean?.timingType = if (findViewById<RadioButton>(R.id.rb_on).isChecked) 1 else 0
            timeBean?.command = getCommandStr()

            vm.editTimer(timeBean!!.timerId, sceneID, timeBean!!.time,
                timeBean!!.sort, timeBean!!.repeatDay, timeBean!!.timingType, timeBean!!.enable, timeBean!!.command)
        } else if (v == findViewById<View>(R.id.time_layout)) {
            val data = DialogTimerPickerData().apply {
                title = getString(R.string.scene_set_time)
                // Passes the current choice as minutes since midnight, e.g. 9:30 gives 9 * 60 + 30
                // = 570.
                timeMin = hour * 60 + minute
                is24Hour = this@AddTimerActivity.is24Hour
                confirmListener = object : DialogTimerPickerData.OnConfirmListener {
                    override fun onConfirm(hourOfDay: Int, minute: Int, isPM: Boolean) {
                        val newHour: Int
                        if (this@AddTimerActivity.is24Hour) {
                            newHour = hourOfDay
                        } else {
                            // In 12-hour mode the picker gives a half-day hour plus an AM/PM flag,
                            // converted here to a 0–23 hour.
                            newHour = TimeUtils.halfDayHourToHour(hourOfDay, isPM)
                        }

                        // Reject a time point that is already in use
                        val timeMin = newHour * 60 + minute
                        // Example: if timeList holds 570 and the user picks 9:30, a toast is shown
                        // and the method returns, so the dialog stays open and hour and minute are
                        // unchanged.
                        for (t in timeList) {
                            if (timeMin == t){
                                playToast("Time points can not be repeated")
                                return
                            }
                        }

                        // Fields change only after the duplicate check passes; the commit handler
                        // reads them later.
                        this@AddTimerActivity.hour = newHour
                        this@AddTimerActivity.minute = minute

                        val commitBtn = findViewById<TextView>(R.id.tv_confirm)
                        commitBtn.isEnabled = true

                        val timeLayout = findViewById<View>(
                                R.id.time_layout)
                        timeLayout.findViewById<TextView>(
                                R.id.tv_right).text =
                                if (this@AddTimerActivity.is24Hour) TimeUtils.minutesToTime(timeMin)
                                else TimeUtils.minutesToHalfDayTime(timeMin)

                        DialogUtil.dismissDialog()
                    }

                }
            }

            DialogUtil.showTimePickerDialog(this, data)
        }
    }

    /**
     * Builds the command JSON as a one-element list holding attribute 1 of type BOOL set to the on
     * button's state, so it carries the same on/off choice as timingType.
     */
    private fun getCommandStr(): String{
        val gson = buildGson()
        val list = java.util.ArrayList<Any>()
        list.add(TBAttribute.newTBAttribute(
            1, DataTypeEnum.BOOL, findViewById<RadioButton>(R.id.rb_on).isChecked))

        return gson.toJson(list)
    }

    private fun buildGson(): Gson{
        val gsonBuilder = GsonBuilder()
        // GsonTypeAdapter.FACTORY is registered on every call, because each command string builds
        // its own Gson instance.
        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return gsonBuilder.create()
    }

}
