/*
 * Draws one line chart per body-composition metric from data the view model loads for the selected
 * period. On each resume, the fragment asks BaseTrendVM for the trend list of the host
 * ScaleTrendActivity's device and user. The result comes back through trendLiveData as a map from
 * metric key to a list of numbers. For each non-empty list, initLineChartView styles the chart and
 * its axes, and createLineChartData then builds the points; vm.mXAxisList supplies the dates
 * shared by all charts. initUi must run before any data arrives, because the chart fields are
 * lateinit and are bound there.
 */
package com.velrivik.tsmart.device.ui.scale.history

import android.content.Context
import android.graphics.DashPathEffect
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.velrivik.base.BaseFragment
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.view.CustomLineCharView
import com.velrivik.tsmart.device.view.CustomMarkView
import com.velrivik.tsmart.device.vm.scale.history.BaseTrendVM
import kotlinx.android.synthetic.main.fragment_trend_month.*

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Shows one line chart per body metric. mType selects the period: 0 labels every date with values
 * on every point, 1 labels only the ends, and other values also add the year to the end labels.
 * mType is kept in the arguments, so the fragment can be re-created.
 */
class FragmentTrendWeek() : BaseFragment<BaseTrendVM>() {
    /**
     * Stores the period in the arguments bundle rather than a field, so the no-argument
     * constructor used on re-creation still finds it.
     */
    constructor(type: Int) : this() {
        arguments = bundleOf("type" to type)
    }

    /**
     * Read from the arguments on each access; requireArguments throws if no bundle was set, as
     * happens when only the no-argument constructor ran.
     */
    private val mType get() = requireArguments().getInt("type")
    /**
     * Holds the last map received from trendLiveData; it is only assigned, since the charts read
     * their lists straight from the observer argument.
     */
    private var mHistoryDataMap: MutableMap<String, ArrayList<Any>>? = null
    /**
     * Each chart field is bound in initUi from the lineChart child of its own included layout, so
     * reading one earlier throws because it is lateinit.
     */
    private lateinit var mChartWeight: CustomLineCharView   //体重
    private lateinit var mChartBmi: CustomLineCharView  //身体质量指数
    private lateinit var mChartProtein: CustomLineCharView  //蛋白质
    private lateinit var mChartBodyFat: CustomLineCharView  //脂肪率
    private lateinit var mChartSkeletalMuscle: CustomLineCharView  //骨骼肌率
    private lateinit var mChartVisceralFat: CustomLineCharView  //内脏率
    private lateinit var mChartBodyWater: CustomLineCharView    //水分率
    private lateinit var mChartMuscleMass: CustomLineCharView  //肌肉量
    private lateinit var mChartBondMass: CustomLineCharView   //骨量
    private lateinit var mChartBmr: CustomLineCharView  //基础代谢
    private lateinit var mChartAge: CustomLineCharView  //身体年龄
    private lateinit var mChartSubcutaneousFat: CustomLineCharView  //皮下脂肪
    private lateinit var mChartFatFreeBodyWeight: CustomLineCharView    //去脂体重

    /**
     * Entries of vm.mXAxisList are parsed with mPatternHttp and shown on the X axis as month/day,
     * with the year added for periods other than 0 and 1. Marker text uses mPatternMarkView, which
     * the marker click parses back to mPatternHttp.
     */
    val mPatternXAxis = "MM/dd"
    val mPatternXAxisYear = "MM/dd/yyyy"
    val mPatternHttp = "yyyy-MM-dd"
    val mPatternMarkView = "MMM d, yyyy"
    /**
     * Every period shares the month layout; the included chart blocks are reached through its
     * synthetic view properties.
     */
    override fun getLayoutId(): Int = R.layout.fragment_trend_month

    /**
     * Triggers the trend request by calling onResume directly, so the first load takes the same
     * path as every later resume.
     */
    override fun initData() {
        onResume()
    }

    override fun initUi() {
        // Each included layout has its own child with id lineChart, so the lookup is scoped to
        // that layout to pick the matching chart.
        mChartWeight = layout_weight.findViewById(R.id.lineChart)
        mChartBodyFat = layout_body_fat.findViewById(R.id.lineChart)
        mChartBmi = layout_bmi.findViewById(R.id.lineChart)
        mChartVisceralFat = layout_visceral_fat.findViewById(R.id.lineChart)
        mChartBodyWater = layout_body_water.findViewById(R.id.lineChart)
        mChartMuscleMass = layout_muscle_mass.findViewById(R.id.lineChart)
        mChartBondMass = layout_bond_mass.findViewById(R.id.lineChart)
        mChartBmr = layout_bmr.findViewById(R.id.lineChart)
        mChartAge = layout_age.findViewById(R.id.lineChart)
        mChartProtein = layout_protein.findViewById(R.id.lineChart)
        mChartSkeletalMuscle = layout_skeletal_muscle.findViewById(R.id.lineChart)
        mChartSubcutaneousFat = layout_subcutaneous_fat.findViewById(R.id.lineChart)
        mChartFatFreeBodyWeight = layout_fat_free_body_weight.findViewById(R.id.lineChart)

        // Sets the empty-chart text, its colour and the title; a chart whose list never arrives
        // keeps showing this text.
        initLineChartBase(layout_weight, R.string.scale_history_list_weight)
        initLineChartBase(layout_bmi, R.string.scale_history_list_bmi)
        initLineChartBase(layout_protein, R.string.scale_history_list_protein)
        initLineChartBase(layout_body_fat, R.string.scale_history_list_body_fat)
        initLineChartBase(layout_skeletal_muscle, R.string.scale_history_list_skeletal_muscle)
        initLineChartBase(layout_visceral_fat, R.string.scale_history_list_visceral_fat)
        initLineChartBase(layout_body_water, R.string.scale_history_list_body_water)
        initLineChartBase(layout_muscle_mass, R.string.scale_history_list_muscle_mass)
        initLineChartBase(layout_bond_mass, R.string.scale_history_list_bone_mass)
        initLineChartBase(layout_bmr, R.string.scale_history_list_bmr)
        initLineChartBase(layout_age, R.string.scale_history_list_merabolic_age)
        initLineChartBase(layout_subcutaneous_fat, R.string.scale_history_list_subcutaneous_fat)
        initLineChartBase(layout_fat_free_body_weight, R.string.scale_history_list_fat_free_body_weight)
    }

    override fun initLiveData() {
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        vm.trendLiveData
            .observe(this, object : Observer<MutableMap<String, ArrayList<Any>>> {
                override fun onChanged(t: MutableMap<String, ArrayList<Any>>?) {
                    // A null map changes nothing, and charts already drawn stay as they are.
                    t?.let {
                        mHistoryDataMap = it
                        // A metric is drawn only when its key is present and its list has at least
                        // one value, which keeps Collections.min and max from running on an empty
                        // list. Keys must match the view model's spelling exactly, including
                        // mixed-case ones such as SkeletalMuscle. The unit "kg" routes values
                        // through the user's weight unit, and the last argument is the number of
                        // decimals kept.
                        var list_weight = it["weight"]
                        if (list_weight != null && list_weight.size > 0)
                            initLineChartView(mChartWeight, list_weight, "kg", 2)

                        var list_protein = it["protein"]
                        if (list_protein != null && list_protein.size > 0)
                            initLineChartView(mChartProtein, list_protein, "%", 1)

                        var list_bmi = it["bmi"]
                        if (list_bmi != null && list_bmi.size > 0)
                            initLineChartView(mChartBmi, list_bmi, "", 1)

                        var list_skeletal_muscle = it["SkeletalMuscle"]
                        if (list_skeletal_muscle != null && list_skeletal_muscle.size > 0)
                            initLineChartView(mChartSkeletalMuscle, list_skeletal_muscle, "%", 1)

                        var list_bodyFat = it["bodyfat"]
                        if (list_bodyFat != null && list_bodyFat.size > 0)
                            initLineChartView(mChartBodyFat, list_bodyFat, "%", 1)

                        var list_visceral_fat = it["visceralfat"]
                        if (list_visceral_fat != null && list_visceral_fat.size > 0)
                            initLineChartView(mChartVisceralFat, list_visceral_fat, "", 0)

                        var list_body_water = it["bodywater"]
                        if (list_body_water != null && list_body_water.size > 0)
                            initLineChartView(mChartBodyWater, list_body_water, "%", 1)

                        var list_muscle_mass = it["musclemass"]
                        if (list_muscle_mass != null && list_muscle_mass.size > 0)
                            initLineChartView(mChartMuscleMass, list_muscle_mass, "kg", 2)

                        var list_bond_mass = it["bondemass"]
                        if (list_bond_mass != null && list_bond_mass.size > 0)
                            initLineChartView(mChartBondMass, list_bond_mass, "kg", 2)

                        var list_bmr = it["bmr"]
                        if (list_bmr != null && list_bmr.size > 0)
                            // The formatters only test the unit against "kg", so any other unit
                            // string, this one included, leads to plain numeric formatting.
                            initLineChartView(mChartBmr, list_bmr, " kcal", 0)

                        var list_age = it["age"]
                        if (list_age != null && list_age.size > 0)
                            initLineChartView(mChartAge, list_age, "", 0)

                        var list_subcutane_fat = it["SubcutaneousFat"]
                        if (list_subcutane_fat != null && list_subcutane_fat.size > 0)
                            initLineChartView(mChartSubcutaneousFat, list_subcutane_fat, "%", 1)

                        var list_free_body_weight = it["FatFreeBodyWeight"]
                        if (list_free_body_weight != null && list_free_body_weight.size > 0)
                            initLineChartView(mChartFatFreeBodyWeight, list_free_body_weight, "kg", 2)
                    }
                }
            })
    }

    override fun initListener() {
    }

    /**
     * Looks up the chart and the title inside the given included layout. The chart lookup is
     * null-safe, while the title lookup expects tv_chart_title to exist. The non-null assertion on
     * context means this must run while the fragment is attached.
     */
    private fun initLineChartBase(view: View, titleId: Int) {
        view.findViewById<CustomLineCharView>(R.id.lineChart)?.apply {
            setNoDataText("No data")
            setNoDataTextColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue))
        }
        view.findViewById<TextView>(R.id.tv_chart_title).apply {
            setText(titleId)
        }
    }

    /**
     * Styles one chart for the current vm.mXAxisList and its Y values, then attaches the marker
     * and hands off to createLineChartData. Callers pass a non-empty list, because its min and max
     * set the Y range.
     */
    private fun initLineChartView(
        lineChart: CustomLineCharView?,
        mYAxisList: ArrayList<Any>?,
        unit: String,
        scale: Int
    ) {
        // The list is treated as Float values from here on; createLineChartData also casts each
        // element to Float.
        var mArrayListFloat: ArrayList<Float> = mYAxisList as ArrayList<Float>
        lineChart?.apply {
            // Zoom and scaling are turned off, so the chart always shows the whole period at once.
            setDoubleTapToZoomEnabled(false)
            setScaleXEnabled(false)
            setScaleYEnabled(false)
            legend.isEnabled = false
            description.isEnabled = false
            setBackgroundColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_chart))

            //X轴属性
            xAxis.apply {
                setDrawGridLines(false)
                setAxisLineColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_line_history_trend_axis))
                axisLineWidth = 0.7f
                position = XAxis.XAxisPosition.BOTTOM
                // X values are indexes into vm.mXAxisList, so the axis spans 0 to size-1; with
                // five dates it runs from 0 to 4.
                axisMinimum = 0f
                axisMaximum = (vm.mXAxisList.size - 1).toFloat()
                // With exactly two dates the count is forced, so labels are drawn at both ends;
                // otherwise size-1 is a hint the chart may adjust.
                if (vm.mXAxisList.size == 2)
                    setLabelCount(vm.mXAxisList.size - 1, true)
                else
                    setLabelCount(vm.mXAxisList.size - 1)
                textColor = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_text_history_trend_axis)


                // Period 2 uses the longer month/day/year end labels, so it gets more room on the
                // right than the other periods.
                if (mType == 2) {
                    setExtraOffsets(0f, 0f, 30f, 0f)
                } else {
                    setExtraOffsets(0f, 0f, 20f, 0f)
                }

                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // The axis value is truncated to an index. For period 0, every index
                        // inside the list is labelled, with a yyyy-MM-dd entry shown as MM/dd.
                        val index: Int = value.toInt()
                        return if (vm.mXAxisList != null && vm.mXAxisList.size > 0) {
                            when (mType) {
                                0 -> {
                                    if (index >= 0 && index < vm.mXAxisList.size)
                                        BaseUtil.formatDateStr(
                                            vm.mXAxisList[index], mPatternHttp, mPatternXAxis, Locale.getDefault(),
                                            Locale.ENGLISH
                                        )
                                    else
                                        ""
                                }
                                1 -> {
                                    // Only index 0 and the last index are labelled, so a
                                    // seven-date list shows labels at 0 and 6 and blanks in
                                    // between.
                                    if (
                                        index == 0 || (index > 0 && index == (vm.mXAxisList.size - 1))
                                    ) {
                                        BaseUtil.formatDateStr(vm.mXAxisList[index], mPatternHttp, mPatternXAxis, Locale.getDefault(), Locale.ENGLISH)
                                    } else {
                                        ""
                                    }
                                }
                                else -> {
                                    // Same ends-only rule as period 1, but the label pattern
                                    // includes the year.
                                    if (
                                        index == 0 || (index > 0 && index == (vm.mXAxisList.size - 1))
                                    ) {
                                        BaseUtil.formatDateStr(
                                            vm.mXAxisList[index],
                                            mPatternHttp,
                                            mPatternXAxisYear,
                                            Locale.getDefault(),
                                            Locale.ENGLISH
                                        )
                                    } else {
                                        ""
                                    }
                                }
                            }
                        } else {
                            ""
                        }
                    }
                }
            }
            //Y轴属性
            axisLeft.apply {
                // Y axis labels are always whole numbers. Weights are converted to the user's unit
                // and truncated; scaled values are rounded half up to scale decimals and then
                // truncated; scale 0 rounds to the nearest integer. For example, 37.5 with scale 1
                // stays 37.5 and shows as 37, while with scale 0 it shows as 38.
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        if (!TextUtils.isEmpty(unit) && unit.equals("kg")) {
                            // The cast to ScaleTrendActivity needs that activity as host, or it
                            // throws when a label is formatted.
                            val weight = UnitConversionUtil.getValueByWeightUnit(
                                requireContext(),
                                value.toString(),
                                (activity as ScaleTrendActivity).user?.weightUnit,
                                false
                            )
                            return weight.toDouble().toInt().toString()
                        }
                        return if (scale != 0) {
                            val result = BigDecimal(value.toDouble())
                                .setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
                            result.toInt().toString()
                        } else {
                            "${value.roundToInt()}"
                        }
                    }
                }
            }
            axisRight.isEnabled = false
            axisLeft.setDrawAxisLine(false)
            axisLeft.setDrawGridLines(true)
            // Horizontal grid lines are dashed with segments of 15 on and 15 off.
            axisLeft.setGridDashedLine(DashPathEffect(floatArrayOf(15f, 15f), 0f))
            axisLeft.gridLineWidth = 0.5f
            axisLeft.apply {
                gridColor = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_line_history_trend_axis)
                setAxisLineColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_line_history_trend_axis))
            }
            //获取Y轴数据集合的最小值和最大值
            val min = Collections.min(mArrayListFloat)
            val max = Collections.max(mArrayListFloat)

            // The range is padded by 5 in the raw list values on each side, with the bottom
            // clamped at 0, so values from 3 to 70 give an axis from 0 to 75.
            val paddingBlank = 5
            var leftMin = min - paddingBlank
            // Y轴最小值不低于0
            if (leftMin < 0) leftMin = 0f
            axisLeft.axisMinimum = leftMin
            axisLeft.axisMaximum = max + paddingBlank
            // Both bounds are read back only for the log line below.
            val maximum: Float = axisLeft.axisMinimum
            val maximum1: Float = axisLeft.axisMaximum
            Log.i("YLog", "${maximum} ${maximum1}")
            //设置显示Y轴个数
            axisLeft.setLabelCount(3, true)
            axisLeft.xOffset = 20f
            axisLeft.textColor = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_text_history_trend_axis)

            // The fragment itself is registered as the chart's click listener.
            setOnClickListener(this@FragmentTrendWeek)

            // Both selection callbacks are empty; tapping a point only highlights it and shows the
            // marker.
            setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                }

                override fun onNothingSelected() {
                }
            })
            isAutoScaleMinMaxEnabled()
            // Points are built last, after the axes and marker are configured, and
            // createLineChartData ends by redrawing.
            setMarkerView(this@FragmentTrendWeek.context, this)
            createLineChartData(this, mYAxisList, unit, scale)
        }
    }

    /**
     * Builds the points for one chart: one entry per date index, taken from the same position in
     * mYAxisList. For periods other than 0, it also adds a second set holding only the highest and
     * lowest point. mYAxisList must have at least as many items as vm.mXAxisList, since both are
     * read by the same index.
     */
    private fun createLineChartData(lineChart: CustomLineCharView?, mYAxisList: ArrayList<Any>?, unit: String, scale: Int) {
        lineChart?.apply {
            // With no dates, the chart is cleared and shows its no-data text.
            if (vm.mXAxisList.size == 0) {
                data = null
                invalidate()
            } else {
                var yVals: ArrayList<Entry> = ArrayList()
                var yValsMaxAndMinWeight: ArrayList<Entry> = ArrayList()

                var length: Int = vm.mXAxisList.size
                // Both trackers start at 0. Max only moves for values above 0, and a min of 0
                // counts as unset, so the next value replaces it.
                var maxVal: Float = 0f
                var minVal: Float = 0f
                var minIndex: Int = 0
                var maxIndex: Int = 0
                // For values 70.2, 69.8 and 71.0, this ends with max 71.0 at index 2 and min 69.8
                // at index 1, and all three become entries at x 0, 1 and 2.
                for (i in 0 until length) {
                    //拿到每个y轴的浮点数
                    var yValue = mYAxisList?.get(i)
                    val ceil = yValue.toString().toFloat()

                    //找到最大值和最小值
                    if (maxVal < ceil) {
                        maxVal = ceil
                        maxIndex = i
                    }
                    if (minVal == 0f || minVal > yValue.toString().toFloat()) {
                        minVal = yValue.toString().toFloat()
                        minIndex = i
                    }
                    if (TextUtils.isEmpty(yValue.toString()))
                        continue
                    // Only non-negative values become points, and the element is cast to Float
                    // here. A skipped index simply has no entry at that x.
                    if (yValue as Float >= 0) {
                        yVals.add(Entry(i.toFloat(), yValue.toFloat()))
                    }
                }

                // Set 1 is the full line; its circles and values are drawn only for period 0, as
                // set after the data is assigned.
                val set1 = LineDataSet(yVals, "")
                set1.color = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue)
                set1.setValueTextColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue))

                set1.valueTextSize = DensityUtil.dip2fpx(this@FragmentTrendWeek.context, 3f)
                set1.circleRadius = 2.5f
                set1.lineWidth = 1.0f
                set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                set1.setCircleColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue))
                set1.setCircleHoleColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_page))

                set1.setDrawHorizontalHighlightIndicator(false)
                set1.enableDashedHighlightLine(10f, 10f, 0f)
                set1.highLightColor = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue)
                set1.highlightLineWidth = 1f

                // Point labels keep decimals. Weights go through the user's weight unit
                // conversion, scaled values are rounded half up to scale places, and scale 0
                // rounds to a whole number. For example, 65.78 with scale 1 gives 65.8, and 65.0
                // prints as 65.0.
                set1.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        if (!TextUtils.isEmpty(unit) && unit.equals("kg")) {
                            return UnitConversionUtil.getValueByWeightUnit(
                                requireContext(),
                                value.toString(),
                                (activity as ScaleTrendActivity).user?.weightUnit,
                                true
                            )
                        }
                        return if (scale != 0) {
                            val result = BigDecimal(value.toDouble())
                                .setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
                            "$result"
                        } else {
                            "${value.roundToInt()}"
                        }
                    }
                }

                // For periods other than 0, a second set with two entries, the max first and then
                // the min, marks the extremes with circles and values over the plain line.
                var data: LineData? = null
                if (mType != 0) {
                    yValsMaxAndMinWeight.add(Entry(maxIndex.toFloat(), maxVal))
                    yValsMaxAndMinWeight.add(Entry(minIndex.toFloat(), minVal))

                    val set2 = LineDataSet(yValsMaxAndMinWeight, "")
                    set2.color = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue)
                    set2.setValueTextColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue))
                    set2.valueTextSize = DensityUtil.dip2fpx(this@FragmentTrendWeek.context, 3f)
                    set2.circleRadius = 2.5f
                    set2.lineWidth = 1.0f
                    set2.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                    set2.setCircleColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue))
                    set2.setCircleHoleColor(ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_page))
                    set2.setDrawHorizontalHighlightIndicator(false)
                    set2.enableDashedHighlightLine(10f, 10f, 0f)
                    set2.highLightColor = ContextCompat.getColor(this@FragmentTrendWeek.context!!, R.color.c_bg_history_trend_blue)

                    set2.highlightLineWidth = 1f

                    set2.valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            if (!TextUtils.isEmpty(unit) && unit.equals("kg")) {
                                return UnitConversionUtil.getValueByWeightUnit(
                                    requireContext(),
                                    value.toString(),
                                    (activity as ScaleTrendActivity).user?.weightUnit,
                                    true
                                )
                            }
                            return if (scale != 0) {
                                val result = BigDecimal(value.toDouble())
                                    .setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
                                "$result"
                            } else {
                                "${value.roundToInt()}"
                            }
                        }
                    }
                    set2.setDrawCircleHole(true)
                    set2.setDrawCircles(true)
                    // Set 2 must be the second set, because index 1 is used below to turn its
                    // values back on.
                    data = LineData(set1, set2)
                } else {
                    data = LineData(set1)
                }
                this.data = data
                // The circle settings of set 1 are changed after the data is assigned; they take
                // effect at the invalidate below.
                set1.setDrawCircleHole(mType == 0)
                set1.setDrawCircles(mType == 0)
                // This switches values for every set at once, so it must come before set 2's
                // values are re-enabled. Swapping the two steps would hide the max and min labels.
                data.setDrawValues(mType == 0)
                if (mType != 0) {
                    data.getDataSetByIndex(1).setDrawValues(true)
                }
                invalidate()
            }
        }
    }

    /**
     * 加载数据到markerView上
     */
    private fun setMarkerView(context: Context?, lineChart: CustomLineCharView) {
        // The marker gets the same date list as the X axis, and its click handler receives the
        // TextView that shows the date.
        val mv =
            CustomMarkView(context, lineChart, vm.mXAxisList, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Log.d("MARKER", "click")
                    // 加载列表界面
                    //格式化日期
                    var result = (v as TextView).text.toString()
                    result = BaseUtil.formatDateStr(
                        result, mPatternMarkView, mPatternHttp, Locale.ENGLISH,
                        Locale.getDefault()
                    )
                    (activity as ScaleTrendActivity).startHistoryListActivity(result)
                }
            })
        mv.chartView = lineChart
        // The marker and the chart are linked both ways before the redraw.
        lineChart.marker = mv

        lineChart.invalidate()
    }

    /**
     * Requests the trend list again on each resume for the host activity's device and user and
     * this fragment's period. Results reach the charts through trendLiveData, and the cast needs a
     * ScaleTrendActivity host.
     */
    override fun onResume() {
        super.onResume()
        (activity as ScaleTrendActivity).apply {
            // When user is null, a null user id is passed on to getTrendList.
            this@FragmentTrendWeek.vm.getTrendList(this.deviceId, this.user?.userId, mType)
        }
    }
}
