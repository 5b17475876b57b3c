/*
 * Lets the user choose a start time, a weekday repeat and an on/off type for a schedule, then
 * hands the three values back to the caller as the activity result. getIntent packs the caller's
 * current values, and initData reads them back, falling back to type true, repeat 0 and start -1.
 * initUi copies them into the views. onClick either opens a time picker that rewrites
 * startTimeMin, or packs the current view state into the result. A startTimeMin of -1 means no
 * time has been chosen yet, and it keeps the confirm button disabled.
 */
package com.velrivik.tsmart.device.ui.soket.timer

import android.app.Activity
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

class SoketTimerActivity : BaseActivity<DeviceTimerVM>() {
    companion object {
        /**
         * Uses the same extra keys that initData reads and that the confirm branch returns, so a
         * caller can read the result with the keys it launched with.
         */
        fun getIntent(
            context: Context, repeat: Int, startTimeMin: Int, type: Boolean
        ): Intent {
            val intent = Intent(context, SoketTimerActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("repeat", repeat)
            intent.putExtra("startTimeMin", startTimeMin)
            return intent
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_soket_timer
    }

    /**
     * Minutes since midnight, so 7:30 is stored as 7*60+30 = 450; -1 means no time is set.
     */
    private var startTimeMin = -1
    /**
     * Read in initData; it picks both the display format and how the picker's hour is turned into
     * minutes.
     */
    private var is24Hour = false
    /**
     * Repeat value in the form WeekSelectorView uses; 0 leaves the selector in its layout state.
     */
    private var repeat = 0
    /**
     * True checks rb_on and false checks rb_off.
     */
    private var timerType = true

    override fun initData() {
        super.initData()
        timerType = intent.getBooleanExtra("type", true)
        repeat = intent.getIntExtra("repeat", 0)
        startTimeMin = intent.getIntExtra("startTimeMin", -1)
        LogUtil.i("startTimeMin" + startTimeMin)
        is24Hour = SPHelper.getIs24Hour()
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.schedule)
        // Pushed to the selector only when non-zero, so a new schedule keeps the selector's own
        // initial state.
        if (repeat != 0) {
            findViewById<WeekSelectorView>(R.id.week_selector).setRepeat(repeat)
        }
        // Without a start time, the text stays as the layout defines it.
        if (startTimeMin != -1) {
            if (is24Hour) {
                findViewById<TextView>(R.id.tv_start_time).text =
                    TimeUtils.minutesToTime(startTimeMin)
            } else {
                findViewById<TextView>(R.id.tv_start_time).text =
                    TimeUtils.minutesToHalfDayTime(startTimeMin)
            }
        }
        // Runs after startTimeMin is loaded, so the button starts disabled when the extra was
        // absent.
        checkConfirmEnable()
        if (timerType) {
            findViewById<RadioButton>(R.id.rb_on).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_off).isChecked = true
        }
        findViewById<View>(R.id.btn_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_start_time -> {
                val data = DialogTimerPickerData()
                data.title = getString(R.string.scene_set_time)
                data.timeMin = startTimeMin
                data.is24Hour = is24Hour
                // Converts the picked hour and minute into minutes, stores them, redraws the time
                // in the user's format and closes the dialog.
                data.confirmListener = object : DialogTimerPickerData.OnConfirmListener {
                    override fun onConfirm(hour: Int, minute: Int, isPm: Boolean) {
                        if (is24Hour) {
                            startTimeMin = hour * 60 + minute
                            findViewById<TextView>(R.id.tv_start_time).text =
                                TimeUtils.minutesToTime(startTimeMin)
                        } else {
                            // The half-day hour and AM/PM flag go through halfDayHourToHour first;
                            // the result is then turned into minutes the same way as in the
                            // 24-hour branch.
                            val hours = TimeUtils.halfDayHourToHour(hour, isPm)
                            startTimeMin = hours * 60 + minute
                            findViewById<TextView>(R.id.tv_start_time).text =
                                TimeUtils.minutesToHalfDayTime(startTimeMin)
                        }
                        checkConfirmEnable()
                        DialogUtil.dismissDialog()
                    }
                }

                DialogUtil.showTimePickerDialog(this, data)
            }
            R.id.btn_confirm -> {
                // Reads the selector and the radio button instead of the fields, so edits made on
                // this screen are returned; this local repeat shadows the field.
                val repeat = findViewById<WeekSelectorView>(R.id.week_selector).getRepeat()
                val rb = findViewById<RadioButton>(R.id.rb_on)
                // If rb_off is the checked button, this is false and the returned type is off.
                val isChecked = rb.isChecked
                val intent = Intent()
                intent.putExtra("type", isChecked)
                intent.putExtra("repeat", repeat)
                // The button is only enabled once startTimeMin is not -1, so the caller gets a
                // chosen time here.
                intent.putExtra("startTimeMin", startTimeMin)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The single place where the confirm button's enabled state is derived from startTimeMin.
     */
    private fun checkConfirmEnable() {
        findViewById<TextView>(R.id.btn_confirm).isEnabled = startTimeMin != -1
    }

    /**
     * This screen observes no LiveData from DeviceTimerVM.
     */
    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
