/*
 * Screen for editing one schedule entry made of a repeat mask, a start and an end time in minutes
 * since midnight, and an on/off type. A caller builds the launch intent with getIntent. initData
 * reads those extras and initUi shows them. Each time picker updates one time field and re-runs
 * the confirm check. Confirm sends the same four keys back in a RESULT_OK intent and finishes. The
 * 24-hour preference is read once and sets both label format and picker mode.
 */
package com.velrivik.tsmart.device.ui.light.timer

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogTimerPickerData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.views.weekSelectorView.WeekSelectorView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.vm.light.DeviceTimerVM

class DeviceTimerActivity : BaseActivity<DeviceTimerVM>() {

    /**
     * Repeat mask given to WeekSelectorView; 0 means none was passed.
     */
    private var repeat: Int = 0
    /**
     * Minutes since midnight, so 13:30 is 13*60+30 = 810; -1 means no time chosen yet and keeps
     * confirm disabled.
     */
    private var startTimeMin: Int = -1
    private var endTimeMin: Int = -1
    /**
     * true checks the on radio button and false the off one.
     */
    private var timerType: Boolean = true

    /**
     * Read once in initData, so a preference change while the screen is open is not picked up.
     */
    private var is24Hour: Boolean = false

    companion object {
        /**
         * The extra keys here must match the ones read in initData and written on confirm.
         */
        fun getIntent(
            context: Context,
            repeat: Int,
            startTimeMin: Int,
            endTimeMin: Int,
            type: Boolean
        ): Intent {
            return Intent(context, DeviceTimerActivity::class.java).apply {
                putExtra("type", type)
                putExtra("repeat", repeat)
                putExtra("startTimeMin", startTimeMin)
                putExtra("endTimeMin", endTimeMin)
            }
        }
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_device_timer

    override fun initData() {
        super.initData()
        // Defaults equal the fields' initial values, so a missing extra counts as an unset entry.
        timerType = intent.getBooleanExtra("type", true)
        repeat = intent.getIntExtra("repeat", 0)
        startTimeMin = intent.getIntExtra("startTimeMin", -1)
        endTimeMin = intent.getIntExtra("endTimeMin", -1)
        LogUtil.i("startTimeMin$startTimeMin")
        LogUtil.i("endTimeMin$endTimeMin")
        is24Hour = SPHelper.getIs24Hour()
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.schedule)
        // With 0 the selector keeps its own initial state instead of being given an empty mask.
        if (repeat != 0) {
            findViewById<WeekSelectorView>(R.id.week_selector).setRepeat(repeat)
        }
        // An unset time leaves the label with its layout text.
        if (startTimeMin != -1) {
            if (is24Hour) {
                findViewById<TextView>(R.id.tv_start_time).text =
                    TimeUtils.minutesToTime(startTimeMin)
            } else {
                findViewById<TextView>(R.id.tv_start_time).text =
                    TimeUtils.minutesToHalfDayTime(startTimeMin)
            }
        }
        if (endTimeMin != -1) {
            if (is24Hour) {
                findViewById<TextView>(R.id.tv_end_time).text =
                    TimeUtils.minutesToTime(endTimeMin)
            } else {
                findViewById<TextView>(R.id.tv_end_time).text =
                    TimeUtils.minutesToHalfDayTime(endTimeMin)
            }
        }
        // Runs after both labels are filled so the button state matches the passed-in times.
        checkConfirmEnable()


        if (timerType) {
            findViewById<RadioButton>(R.id.rb_on).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_off).isChecked = true
        }
        // Clicks come back to onClick below, which calls super before handling these ids.
        findViewById<View>(R.id.btn_start_time).setOnClickListener(this)
        findViewById<View>(R.id.btn_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_start_time -> {
                DialogUtil.showTimePickerDialog(
                    this@DeviceTimerActivity,
                    DialogTimerPickerData().apply {
                        title = getString(R.string.start_time)
                        timeMin = startTimeMin
                        is24Hour = this@DeviceTimerActivity.is24Hour
                        confirmListener = object : DialogTimerPickerData.OnConfirmListener {
                            override fun onConfirm(hour: Int, minute: Int, isPm: Boolean) {
                                // In 12-hour mode the hour and isPm go through
                                // TimeUtils.halfDayHourToHour before minutes are computed; either
                                // way the stored value is hour*60+minute.
                                if (this@DeviceTimerActivity.is24Hour) {
                                    startTimeMin = hour * 60 + minute
                                    findViewById<TextView>(R.id.tv_start_time).text =
                                        TimeUtils.minutesToTime(startTimeMin)
                                } else {
                                    val curHour = TimeUtils.halfDayHourToHour(hour, isPm)
                                    startTimeMin = curHour * 60 + minute
                                    findViewById<TextView>(R.id.tv_start_time).text =
                                        TimeUtils.minutesToHalfDayTime(startTimeMin)
                                }
                                // Re-check confirm with the new value, then close the dialog
                                // through DialogUtil.
                                checkConfirmEnable()
                                DialogUtil.dismissDialog()
                            }
                        }
                    }
                )

            }
            R.id.btn_end_time -> {
                DialogUtil.showTimePickerDialog(
                    this@DeviceTimerActivity,
                    DialogTimerPickerData().apply {
                        title = getString(R.string.end_time)
                        timeMin = endTimeMin
                        is24Hour = this@DeviceTimerActivity.is24Hour
                        confirmListener = object : DialogTimerPickerData.OnConfirmListener {
                            override fun onConfirm(hour: Int, minute: Int, isPm: Boolean) {
                                // Same conversion as the start picker, but it writes endTimeMin
                                // and the end label.
                                if (this@DeviceTimerActivity.is24Hour) {
                                    endTimeMin = hour * 60 + minute
                                    findViewById<TextView>(R.id.tv_end_time).text =
                                        TimeUtils.minutesToTime(endTimeMin)
                                } else {
                                    val curHour = TimeUtils.halfDayHourToHour(hour, isPm)
                                    endTimeMin = curHour * 60 + minute
                                    findViewById<TextView>(R.id.tv_end_time).text =
                                        TimeUtils.minutesToHalfDayTime(endTimeMin)
                                }
                                checkConfirmEnable()
                                DialogUtil.dismissDialog()
                            }
                        }
                    }
                )

            }
            R.id.btn_confirm -> {
                // Only equal times are rejected; a start later than the end is sent back
                // unchanged.
                if (startTimeMin == endTimeMin) playToast("Time points can not be repeated")
                else {
                    // Mask and type are read from the views at confirm time, so user edits are
                    // included; this local shadows the repeat field.
                    val repeat = findViewById<WeekSelectorView>(R.id.week_selector).getRepeat()
                    val typeBoolean = findViewById<RadioButton>(R.id.rb_on).isChecked
                    val intent = Intent().apply {
                        putExtra("type", typeBoolean)
                        putExtra("repeat", repeat)
                        putExtra("startTimeMin", startTimeMin)
                        putExtra("endTimeMin", endTimeMin)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * Enabled only when both times are set; equal times are caught separately on click.
     */
    private fun checkConfirmEnable() {
        findViewById<TextView>(R.id.btn_confirm).isEnabled =
            endTimeMin != -1 && startTimeMin != -1
    }
}
