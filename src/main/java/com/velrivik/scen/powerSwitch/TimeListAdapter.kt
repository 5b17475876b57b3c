package com.velrivik.scen.powerSwitch

import android.content.Context
import android.widget.Switch
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.net.entity.RuleTimePoint
import com.velrivik.scen.R
import com.velrivik.scen.colorControl.ColorControlActivity
import com.velrivik.scen.vm.NormalRuleVm

/**
 * The timers of a group rule (power switch or colour editor): time, repeat days, on or off, and a
 * switch that enables or disables the timer in the cloud. The editor reverts a refused switch at
 * its timeCheckPostion.
 */
class TimeListAdapter(context: Context, private val editor: BaseActivity<NormalRuleVm>, layoutId: Int) :
    BaseRecyclerAdapter<RuleTimePoint>(context, layoutId) {

    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        val timer = getItem(position)!!
        holder.getView<TextView>(R.id.tv_time).text = timer.showTime
        holder.getView<TextView>(R.id.tv_repeat).text = timer.showRepeat
        holder.getView<TextView>(R.id.tv_type).setText(if (timer.timingType == 1) R.string.switch_on else R.string.switch_off)
        val enable = holder.getView<Switch>(R.id.sw_enable)
        enable.setOnCheckedChangeListener(null)
        enable.isChecked = timer.enable == 1
        enable.setOnCheckedChangeListener { _, isChecked ->
            timer.enable = if (isChecked) 1 else 0
            when (editor) {
                is PowerSwitchControlAcitivity -> editor.timeCheckPostion = position
                is ColorControlActivity -> editor.timeCheckPostion = position
            }
            editor.vm.switchTimerPoint(timer.timerId, timer.enable)
        }
    }
}
