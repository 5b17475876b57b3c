/*
 * Shows a fixed seven-row weekday picker, Monday at position 0 through Sunday at position 6, and
 * keeps the ticked positions in selectedWeek. Taps, selectAll and updateSelectedWeek all edit that
 * list and redraw every row. Taps and selectAll also tell weekSelectListener whether all seven
 * days are ticked. getRepeatInt turns the list into a day bitmask.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmart.device.R
import kotlin.math.pow

class WeekAdapter(val context: Context) : RecyclerView.Adapter<WeekAdapter.WeekViewHolder>() {

    var selectedWeek = ArrayList<Int>()
    var weekSelectListener: OnWeekSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        return WeekViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_repeat_week,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        when (position) {
            0 -> {
                holder.tvWeek.setText(R.string.mon)
            }
            1 -> {
                holder.tvWeek.setText(R.string.tue)
            }
            2 -> {
                holder.tvWeek.setText(R.string.wed)
            }
            3 -> {
                holder.tvWeek.setText(R.string.thu)
            }
            4 -> {
                holder.tvWeek.setText(R.string.fri)
            }
            5 -> {
                holder.tvWeek.setText(R.string.sat)
            }
            6 -> {
                holder.tvWeek.setText(R.string.sun)
            }
        }
        holder.tvWeek.isSelected = selectedWeek.contains(position)

        holder.itemView.setOnClickListener {
            if (selectedWeek.contains(position)) {
                // Kotlin's remove on a list takes the element, so this removes the value equal to
                // position, not the entry at that index.
                selectedWeek.remove(position)
            } else {
                selectedWeek.add(position)
            }
            // The all-selected test only counts entries, so it is correct only while selectedWeek
            // holds no duplicates.
            weekSelectListener?.onWeekSelectChange(selectedWeek.size == 7)
            notifyDataSetChanged()
        }
    }

    /**
     * The list is copied as given. Its values should be distinct positions 0..6, because
     * getRepeatInt adds every entry.
     */
    fun updateSelectedWeek(list: ArrayList<Int>) {
        selectedWeek.clear()
        selectedWeek.addAll(list)
        notifyDataSetChanged()
    }

    // Sunday maps to bit 0, Monday..Saturday to bits 1..6
    fun getRepeatInt(): Int {
        var selectedWeekInt = 0
        for (i in selectedWeek) {
            selectedWeekInt += if (i == 6) {
                1
            } else {
                // Monday (0) gives 2^1 = 2 and Saturday (5) gives 64, so Monday, Wednesday and
                // Sunday sum to 2 + 8 + 1 = 11.
                2.0.pow((i + 1).toDouble()).toInt()
            }
        }
        return selectedWeekInt
    }

    fun selectAll() {
        // Behaves like tapping every row: a full week is cleared, and any partial selection
        // becomes all seven days.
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
