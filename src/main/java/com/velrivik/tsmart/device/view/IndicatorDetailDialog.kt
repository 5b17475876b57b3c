/*
 * Shows one scale measurement's body-composition indicators as a swipeable dialog, with an
 * explanation text and a range bar for the selected page. onCreateView binds the views, attaches
 * the pager adapter over the supplied fragments, and calls setFragmentPage for the starting page
 * and again on each page selection. setFragmentPage maps the page index to a type code, value and
 * unit taken from the entity. It passes these to IndicateUtils.getIndicate and pushes the returned
 * colours, description, bounds and current band into IndicatorDetailView. onStart then restyles
 * the dialog window.
 */
package com.velrivik.tsmart.device.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.utils.IndicateBean
import com.velrivik.tsmart.device.utils.IndicateUtils

import java.math.BigDecimal

/**
 * position is the page opened first. mFragments supplies the pages, and its order should line up
 * with contentArr and the branches in setFragmentPage.
 */
class IndicatorDetailDialog(
    private val mFragments: ArrayList<Fragment>,
    private var position: Int,
    value: ScaleHistoryDetailEntity,
    private val user: ScaleUserEntity,
) : DialogFragment() {

    /** 当前类型 */
    private var type = 0

    /** 当前测量值 */
    private var value: String? = null

    /** 当前测量单位 */
    private var unit: String? = null

    /**
     * Receives every value computed in setFragmentPage; it is bound in onCreateView, which must
     * run before any page is set.
     */
    private var indexDetailView: IndicatorDetailView? = null

    /**
     * Holds the result of the latest getIndicate call, replaced on each page change.
     */
    private var indicateBean: IndicateBean? = null

    private lateinit var ivClose: ImageView

    private lateinit var viewPager: ViewPager

    private lateinit var tvContent: TextView

    /**
     * Indexed directly by page position, so entry n is the text for branch n in setFragmentPage (0
     * BMI through 11 fat-free body weight). A position of 12 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    var contentArr: IntArray = intArrayOf(
        R.string.scale_index_detail_content_bmi,
        R.string.scale_index_detail_content_protein,
        R.string.scale_index_detail_content_body_fat,
        R.string.scale_index_detail_content_skeletal_muscle,
        R.string.scale_index_detail_content_visceral_fat,
        R.string.scale_index_detail_content_body_water,
        R.string.scale_index_detail_content_muscle_mass,
        R.string.scale_index_detail_content_bone_mass,
        R.string.scale_index_detail_content_bmr,
        R.string.scale_index_detail_content_merabolic_age,
        R.string.scale_index_detail_content_subcutaneous_fat,
        R.string.scale_index_detail_content_fat_free_body_weight
    )

    private var entity: ScaleHistoryDetailEntity? = value

    init {
        if (this.entity == null){
            this.entity = ScaleHistoryDetailEntity()
            entity!!.weight = "0.0"
            entity!!.bodyFat = "0.0"
            entity!!.bmi = "0.0"
            entity!!.visceralFat = "0.0"
            entity!!.bodyWater = "0.0"
            entity!!.muscleMass = "0.0"
            entity!!.boneMass = "0.0"
            entity!!.bmr = "0.0"
            entity!!.metabolivAge = "0.0"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_scale_indicator_detail, container, false)
        indexDetailView = view.findViewById(R.id.layout_indicator_detail)
        viewPager = view.findViewById(R.id.view_pager_indicator_detail)
        ivClose = view.findViewById(R.id.iv_pop_close)
        tvContent = view.findViewById(R.id.tv_indicator_detail_content)
        ivClose.setOnClickListener {
            dismiss()
        }
        // childFragmentManager is used because the page fragments live inside this dialog
        // fragment.
        val adapter = IndicatorDetailPageAdapter(childFragmentManager, mFragments)
        viewPager.adapter = adapter
        // Fills the indicator for the starting page and jumps the pager there without animation.
        setFragmentPage(position)
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
                setFragmentPage(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        return view
    }

    /**
     * Branches fill type, value and unit. Then all three feed getIndicate and the detail view, so
     * the view always reflects the last selected page.
     */
    private fun setFragmentPage(position: Int) {
        tvContent.setText(contentArr[position])
        viewPager.setCurrentItem(position, false)
        // Computed on every page change but only read by the BMR branch.
        val age = IndicateUtils.calcAge(BaseUtil.strToDate(user.birthday))
        when(position) {
            /** 身体质量指数 */
            0 -> {
                type = 2
                value = entity!!.bmi
                unit = ""
            }
            /** 蛋白质 */
            1 -> {
                type = 11
                value = entity!!.protein
                unit = "%"
            }
            /** 体脂率 */
            2 -> {
                type = 3
                // Rounds half up to one decimal, e.g. "23.45" becomes 23.5 and then "23.5". The
                // BigDecimal constructor throws NumberFormatException for an empty or non-numeric
                // bodyFat.
                value = BigDecimal(entity!!.bodyFat).setScale(1,BigDecimal.ROUND_HALF_UP).toDouble().toString()
                unit = "%"
            }
            /** 骨骼肌 */
            3 -> {
                type = 7
                value = entity!!.skeletalMuscle
                unit = "%"
            }
            /** 内脏脂肪指数 */
            4 -> {
                type = 5
                value = entity!!.visceralFat
                unit = ""
            }
            /** 身体水分 */
            5 -> {
                type = 6
                value = entity!!.bodyWater
                unit = "%"
            }
            /** 肌肉量 */
            6 -> {
                type = 13
                // The value is converted into the user's weight unit. The unit label gets a
                // leading space so it prints apart from the number.
                value = UnitConversionUtil.getValueByWeightUnit(requireContext(), entity!!.muscleMass, user.weightUnit, false)
                unit = " ${UnitConversionUtil.getUnit(user.weightUnit)}"
            }
            /** 骨量 */
            7 -> {
                type = 8
                value = UnitConversionUtil.getValueByWeightUnit(requireContext(), entity!!.boneMass, user.weightUnit, false)
                unit = " ${UnitConversionUtil.getUnit(user.weightUnit)}"
            }
            /** 基础代谢  */
            8 -> {
                type = 9
                // Users under 18 get "0.0", which the check further down shows as "--" rather than
                // a BMR figure.
                value = if (age < 18) {
                    "0.0"
                } else {
                    entity!!.bmr
                }
                unit = " Kcal"
            }
            /** 代谢年龄 */
            9 -> {
                type = 14
                // Truncates toward zero, e.g. "32.7" gives 32. A non-numeric metabolivAge throws
                // NumberFormatException.
                value = "${entity!!.metabolivAge.toDouble().toInt()}"
                unit = ""
            }
            /** 皮下脂肪 */
            10 -> {
                type = 4
                value = entity!!.subcutaneousFat
                unit = "%"
            }
            /** 去脂体重 */
            11 -> {
                type = 12
                value = UnitConversionUtil.getValueByWeightUnit(requireContext(), entity!!.fatFreeBodyWeight, user.weightUnit, false)
                unit = " ${UnitConversionUtil.getUnit(user.weightUnit)}"
            }
            else -> {
            }
        }
        if (value == null || TextUtils.isEmpty(value)) {
            value = "0.0"
        }
        indicateBean =
            IndicateUtils.getIndicate(requireContext(), user, type, value!!.toDouble(), entity!!.weight.toDouble())
        // These setters take everything from indicateBean except the displayed value and unit,
        // which come from the fields set above.
        indexDetailView!!.setIndicatorColors(indicateBean!!.colorArr)
        indexDetailView!!.setIndicatorDescribe(indicateBean!!.indicateDescribe)
        indexDetailView!!.setIndicatorValue(indicateBean!!.indicatorValue)
        indexDetailView!!.setCurrentIndicatorIndex(indicateBean!!.currentIndex)
        indexDetailView!!.setMinValue(indicateBean!!.minValue)
        indexDetailView!!.setMaxValue(indicateBean!!.maxValue)
        // A zero reading counts as missing, e.g. BMR for a 17-year-old becomes "0.0" and is shown
        // as "--".
        if (TextUtils.isEmpty(value) || value!!.toDouble() == 0.0) {
            indexDetailView!!.setCurrentValue("--")
        } else {
            indexDetailView!!.setCurrentValue(value)
        }
        indexDetailView!!.setUnit(unit)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after the dialog window exists, so window changes made here are not
        // overwritten by the default setup.
        val window = dialog!!.window
        if (window != null) {
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparency)))
            window.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            val dm = DisplayMetrics()
            // Gravity, dim and full-screen size are applied only while the fragment is attached to
            // an activity that has a window manager.
            activity?.let {
                it.windowManager?.let { windowManager ->
                    windowManager.defaultDisplay.getMetrics(dm)
                    window.attributes.apply {
                        gravity = Gravity.BOTTOM
                        // At 0.8 the content behind the dialog is strongly darkened.
                        dimAmount = 0.8f
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }.also { window.attributes = it }
                }
            }
        }
    }

    /**
     * Serves the caller's fragment instances as pager pages in list order.
     */
    class IndicatorDetailPageAdapter(
        fm: FragmentManager?,
        fragments: ArrayList<Fragment>,
    ) : FragmentPagerAdapter(fm!!) {

        var fragments: List<Fragment> = ArrayList()
        var titles: List<String> = ArrayList()

        init {
            // Replaces the empty placeholder list with the caller's list. notifyDataSetChanged
            // lets the pager pick up the page count.
            this.fragments = fragments
            notifyDataSetChanged()
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment for a position is not yet
         * attached, and it returns the caller's own instance.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        /**
         * Sets how many pages the pager offers. Every position up to this count is later used as
         * an index into contentArr, whose length is 12.
         */
        override fun getCount(): Int {
            return fragments.size
        }

    }
}
