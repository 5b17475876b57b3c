/*
 * Shows a horizontal row of week days that can be picked for a repeat rule, together with a button
 * that selects all days. The layout is inflated once, and `init` connects the `RecyclerView` to a
 * `WeekAdapter`, which holds the selection. The adapter's select-change callback keeps the button
 * label in step with the selection. Both `setRepeat` overloads load a selection into the adapter.
 * The getters read the current selection back from the adapter in its int or string form.
 */
package com.velrivik.base.views.weekSelectorView

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.R
import com.velrivik.base.utils.TimeUtils

class WeekSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var rcv_repeat: RecyclerView;
    private lateinit var weekAdapter: WeekAdapter;
    private lateinit var btn_select_all: TextView
    private var repeat = 0;

    init {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Inflating with attachToRoot false and then calling `addView` makes this layout the
        // single child of the `RelativeLayout`.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_week_selector, this, false);
        init(view)
        addView(view)
    }

    /**
     * Must run before any setter, because the setters use `weekAdapter` and `btn_select_all`,
     * which are `lateinit` and assigned here.
     */
    private fun init(view: View) {
        rcv_repeat = view.findViewById(R.id.rcv_repeat);
        btn_select_all = view.findViewById(R.id.btn_select_all);
        weekAdapter = WeekAdapter(context);
        rcv_repeat.adapter = weekAdapter;
        rcv_repeat.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rcv_repeat.addItemDecoration(WeekSpaceDecoration(context));
        if (repeat != 0)
            weekAdapter.updateSelectedWeek(TimeUtils.getRepeatArray(repeat));
        // Seven selected entries means every day is chosen, so the button offers to deselect all;
        // any other count offers select all.
        if (weekAdapter.selectedWeek.size == 7)
            btn_select_all.setText(R.string.deselect_all)
        else
            btn_select_all.setText(R.string.select_all)
        // The adapter reports whether all days are selected, and this keeps the label correct
        // after taps that this view does not handle itself.
        weekAdapter.weekSelectListener = object : WeekAdapter.OnWeekSelectListener {
            override fun onWeekSelectChange(isSelectedAll: Boolean) {
                if (isSelectedAll)
                    btn_select_all.setText(R.string.deselect_all)
                else
                    btn_select_all.setText(R.string.select_all)
            }

        }
        btn_select_all.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Only the adapter's selection changes here; the label follows through
                // `onWeekSelectChange`.
                weekAdapter.selectAll()
            }
        })
    }

    /**
     * 设置重复
     */
    fun setRepeat(repeat: Int) {
        this.repeat = repeat;
        // `TimeUtils.getRepeatArray` turns the stored int into the list of day positions the
        // adapter expects.
        weekAdapter.updateSelectedWeek(TimeUtils.getRepeatArray(repeat));
        if (weekAdapter.selectedWeek.size == 7)
            btn_select_all.setText(R.string.deselect_all)
        else
            btn_select_all.setText(R.string.select_all)
    }


    /**
     * 设置重复
     *
     */
    fun setRepeat(repeat: String) {
        // Parses a comma-separated list of day numbers into adapter positions; unlike the int
        // overload, it leaves the `repeat` field unchanged.
        var arr = ArrayList<Int>();
        for (i in repeat.split(",")) {
            // Blank pieces, such as the empty one after a trailing comma, are skipped. A
            // non-numeric piece makes `toInt` throw `NumberFormatException`.
            if (i.isNullOrBlank()) continue;
            // Day 1 maps to position 6 and every other day to value minus 2. For example, "1,2,7"
            // becomes [6, 0, 5].
            if (i.toInt()==1)
                arr.add(6)
            else
                arr.add(i.toInt()-2)
        }
        weekAdapter.updateSelectedWeek(arr);
        if (weekAdapter.selectedWeek.size == 7)
            btn_select_all.setText(R.string.deselect_all)
        else
            btn_select_all.setText(R.string.select_all)
    }

    /**
     * 获取选中的重复日
     */
    fun getRepeat(): Int {
        return weekAdapter.getRepeatInt();
    }

    /**
     * 获取选中的重复日
     */
    fun getRepeatStr(): String {
        return weekAdapter.getRepeatString();
    }

}
