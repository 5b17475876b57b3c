/*
 * Presents seven fixed weekday rows, Monday at position 0 through Sunday at 6, and keeps the
 * chosen positions in selectedWeek. Taps toggle one position and selectAll toggles between all and
 * none. Both report whether all seven are chosen, then rebind. updateSelectedWeek replaces the
 * selection without reporting. Callers read the selection either as a bit sum or as a sorted,
 * comma-separated string of day numbers.
 */
package com.velrivik.base.views.weekSelectorView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.R

import java.util.ArrayList

class WeekAdapter(val context: Context) : RecyclerView.Adapter<WeekAdapter.WeekViewHolder>() {

    var selectedWeek: ArrayList<Int> = arrayListOf()
    var weekSelectListener: OnWeekSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_repeat_week, parent, false)
        return WeekViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        when (position) {
            0 -> holder.tvWeek.setText(R.string.mon)
            1 -> holder.tvWeek.setText(R.string.tue)
            2 -> holder.tvWeek.setText(R.string.wed)
            3 -> holder.tvWeek.setText(R.string.thu)
            4 -> holder.tvWeek.setText(R.string.fri)
            5 -> holder.tvWeek.setText(R.string.sat)
            6 -> holder.tvWeek.setText(R.string.sun)
        }
        holder.tvWeek.isSelected = selectedWeek.contains(position)
        // Toggles this row's position in the list. The flag passed to the listener is true only
        // when the list holds seven entries.
        holder.itemView.setOnClickListener {
            if (selectedWeek.contains(position)) {
                selectedWeek.remove(position)
            } else {
                selectedWeek.add(position)
            }
            weekSelectListener?.onWeekSelectChange(selectedWeek.size == 7)
            notifyDataSetChanged()
        }
    }

    fun updateSelectedWeek(list: ArrayList<Int>) {
        selectedWeek.clear()
        selectedWeek.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Sunday adds 1 and every other position p adds 2^(p+1), so Monday is 2 and Saturday is 64.
     * Monday plus Sunday gives 3.
     */
    fun getRepeatInt(): Int {
        var repeat = 0
        selectedWeek.forEach {
            repeat += if (it == 6) {
                1
            } else {
                Math.pow(2.0, (it + 1).toDouble()).toInt()
            }
        }
        return repeat
    }

    /**
     * Renumbers Sunday as 1 and Monday to Saturday as 2 to 7, then sorts. Monday, Wednesday and
     * Sunday give "1,2,4". No selection yields an empty result.
     */
    fun getRepeatString(): String {
        var result = ""
        val temp = ArrayList<Int>()
        selectedWeek.forEach {
            temp.add((if (it == 6) 0 else it + 1) + 1)
        }
        temp.sortBy {
            it
        }
        temp.forEachIndexed { index, i ->
            result += if (index == temp.size - 1) {
                i.toString()
            } else {
                i.toString() + ","
            }
        }
        return result
    }

    fun selectAll() {
        // A full selection becomes empty, and any partial or empty one becomes all seven.
        if (selectedWeek.size == 7) {
            selectedWeek.clear()
        } else {
            selectedWeek.clear()
            selectedWeek.addAll(arrayListOf(0, 1, 2, 3, 4, 5, 6))
        }
        weekSelectListener?.onWeekSelectChange(selectedWeek.size == 7)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return 7
    }

    class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvWeek = view.findViewById<TextView>(R.id.tv_week)
    }

    interface OnWeekSelectListener {
        fun onWeekSelectChange(isSelectedAll: Boolean)
    }
    
}
