/*
 * Shows one body-composition scale measurement. updateDataUi fills a weight and BMI header and
 * eleven indicator tiles from a ScaleHistoryDetailEntity, or shows dashes when it gets none. Each
 * tile value goes through setDataViewValue, which asks IndicateUtils for a status colour using the
 * shared user and formats the number according to the tile's type code. The entity last passed to
 * updateDataUi is kept, so tapping the header or any tile opens an IndicatorDetailDialog paged to
 * that metric. initUi must run for the click listeners to exist, and user must be assigned before
 * a non-null entity is shown or a dialog opens.
 */
package com.velrivik.tsmart.device.ui.scale.measure

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.history.FragmentIndicatorDetail
import com.velrivik.tsmart.device.ui.setting.network.BaseNeedLocationPermissionActivity
import com.velrivik.tsmart.device.utils.IndicateUtils
import com.velrivik.tsmart.device.view.IndicatorDetailDialog
import com.velrivik.tsmart.device.view.ScaleDataView
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 体脂秤数据表格界面
 */
abstract class BaseScaleMeasureResultActivity<T : BaseViewModel> :
    BaseNeedLocationPermissionActivity<T>() {
    /**
     * Holds the last entity given to updateDataUi. onClick opens dialogs only while this is
     * non-null, so passing null to updateDataUi also turns the detail dialogs off.
     */
    private var mDetailEntity: ScaleHistoryDetailEntity? = null

    /**
     * 用户数据
     */
    lateinit var user: ScaleUserEntity
        /**
         * Subclasses assign this. As a lateinit property it throws if read before assignment, and
         * it is read for the BMI colour, for every tile colour and by the detail dialog.
         */
        protected set

    /**
     * 时制
     */
    private var is24Hour = true
    /**
     * measureTime must match this pattern. updateDataUi declares a local with the same name for
     * the display time pattern, which hides this field inside that branch.
     */
    private val timeFormat = "yyyy-MM-dd HH:mm:ss"

    /**
     * Subclasses overriding this must call super, or none of the header and tile listeners below
     * get registered.
     */
    @CallSuper
    override fun initUi() {
        super.initUi()
        layoutStatusBar?.setBackgroundColor(Color.parseColor("#000000"))
        hintTitleView()
        StatusNavigationBarUtils.setLightStatusBar(this, false)
        // The weight, BMI and unit texts all route to onClick, which opens the dialog at page 0
        // for any of the three.
        findViewById<TextView>(R.id.tv_weight).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<TextView>(R.id.tv_bmi).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<TextView>(R.id.tv_unit).setOnClickListener(this@BaseScaleMeasureResultActivity)
        // Each tile routes to onClick, which maps its view id to a dialog page index.
        findViewById<ScaleDataView>(R.id.protein).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.body_fat).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.skeletal_muscle).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.visceral_fat).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.body_water).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.muscle_mass).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.bone_mass).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.bmr).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.metabolic_age).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.subcutaneous_fat).setOnClickListener(this@BaseScaleMeasureResultActivity)
        findViewById<ScaleDataView>(R.id.fat_free_body_weight).setOnClickListener(this@BaseScaleMeasureResultActivity)
        // The toggle starts unselected and each tap flips it. Selected makes the subcutaneous fat
        // and fat-free weight tiles visible; unselected sets them GONE.
        findViewById<ImageView>(R.id.btn_hide).isSelected = false
        findViewById<ImageView>(R.id.btn_hide).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.btn_hide).isSelected =
                    !findViewById<ImageView>(R.id.btn_hide).isSelected
                if (findViewById<ImageView>(R.id.btn_hide).isSelected) {
                    findViewById<ScaleDataView>(R.id.subcutaneous_fat).setVisibility(View.VISIBLE)
                    findViewById<ScaleDataView>(R.id.fat_free_body_weight).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ScaleDataView>(R.id.subcutaneous_fat).setVisibility(View.GONE)
                    findViewById<ScaleDataView>(R.id.fat_free_body_weight).setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * Reads the clock-format preference. Until this runs, the 24-hour default is used when
     * formatting measureTime.
     */
    @CallSuper
    override fun initData() {
        super.initData()
        is24Hour = SPHelper.getIs24Hour()
    }

    /**
     * A granted location permission needs no action on this screen.
     */
    override fun getPermissionSuccess() {}
    /**
     * Every branch needs the entity stored by updateDataUi, so a tap before data arrives, or after
     * null was passed, does nothing. The page indices follow the order of the icons and titles
     * arrays in showIndicatorDialog: index 1 opens the protein page and 11 the fat-free body
     * weight page.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        if (id == R.id.tv_weight || id == R.id.tv_bmi || id == R.id.tv_unit) { // 体重
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 0, mDetailEntity!!)
            }
        } else if (id == R.id.protein) { // 蛋白质
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 1, mDetailEntity!!)
            }
        } else if (id == R.id.body_fat) { // 体脂率
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 2, mDetailEntity!!)
            }
        } else if (id == R.id.skeletal_muscle) { // 骨骼肌
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 3, mDetailEntity!!)
            }
        } else if (id == R.id.visceral_fat) { // 内脏脂肪
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 4, mDetailEntity!!)
            }
        } else if (id == R.id.body_water) { // 身体水分
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 5, mDetailEntity!!)
            }
        } else if (id == R.id.muscle_mass) { // 肌肉量
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 6, mDetailEntity!!)
            }
        } else if (id == R.id.bone_mass) { // 骨量
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 7, mDetailEntity!!)
            }
        } else if (id == R.id.bmr) { // 基础代谢
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 8, mDetailEntity!!)
            }
        } else if (id == R.id.metabolic_age) { //新陈代谢年龄
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 9, mDetailEntity!!)
            }
        } else if (id == R.id.subcutaneous_fat) { // 皮下脂肪
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 10, mDetailEntity!!)
            }
        } else if (id == R.id.fat_free_body_weight) { // 去脂体重
            if (mDetailEntity != null) {
                showIndicatorDialog(supportFragmentManager, 11, mDetailEntity!!)
            }
        }
    }

    /**
     * 更新页面信息
     *
     * @param dataEntity 数据
     */
    protected fun updateDataUi(dataEntity: ScaleHistoryDetailEntity?, weightUnit: Int) {
        // Stored before any view work, so later taps see this entity, including null.
        mDetailEntity = dataEntity
        // Unit codes 1, 2 and 3 pick the kg, lb and st labels, and any other value falls back to
        // lb. The label is set even when dataEntity is null, but it is then hidden below.
        findViewById<TextView>(R.id.tv_unit).setText(
            when (weightUnit) {
                1 -> getString(R.string.unit_kg)
                2 -> getString(R.string.unit_lb)
                3 -> getString(R.string.unit_st)
                else -> getString(R.string.unit_lb)
            }
        )
        // With no measurement, every field shows a dash and every colour marker, including the BMI
        // polygon, is hidden.
        if (dataEntity == null) {
            findViewById<TextView>(R.id.tv_time).setText("")
            findViewById<TextView>(R.id.tv_weight).setText("--")
            findViewById<TextView>(R.id.tv_unit).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_bmi).text = "BMI  |  --"
            findViewById<PolygonView>(R.id.bmi_state).setVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.protein).setDataValue("--")
            findViewById<ScaleDataView>(R.id.protein).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.body_fat).setDataValue("--")
            findViewById<ScaleDataView>(R.id.body_fat).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.skeletal_muscle).setDataValue("--")
            findViewById<ScaleDataView>(R.id.skeletal_muscle).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.visceral_fat).setDataValue("--")
            findViewById<ScaleDataView>(R.id.visceral_fat).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.body_water).setDataValue("--")
            findViewById<ScaleDataView>(R.id.body_water).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.muscle_mass).setDataValue("--")
            findViewById<ScaleDataView>(R.id.muscle_mass).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.bone_mass).setDataValue("--")
            findViewById<ScaleDataView>(R.id.bone_mass).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.bmr).setDataValue("--")
            findViewById<ScaleDataView>(R.id.bmr).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.metabolic_age).setDataValue("--")
            findViewById<ScaleDataView>(R.id.metabolic_age).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.subcutaneous_fat).setDataValue("--")
            findViewById<ScaleDataView>(R.id.subcutaneous_fat).setStateColorVisibility(View.GONE)
            findViewById<ScaleDataView>(R.id.fat_free_body_weight).setDataValue("--")
            findViewById<ScaleDataView>(R.id.fat_free_body_weight).setStateColorVisibility(View.GONE)
        } else {
            // parse throws ParseException when measureTime does not start with text in yyyy-MM-dd
            // HH:mm:ss form. The !! below unwraps its nullable platform return.
            val format = SimpleDateFormat(timeFormat)
            val date = format.parse(dataEntity.measureTime)
            val calendar = Calendar.getInstance()
            calendar.time = date!!
            // A measurement at 14:05 reads "14:05", or "02:05 PM" when is24Hour is false. The
            // English locale keeps month names and AM/PM text fixed whatever the device language.
            val timeFormat = if (is24Hour) "HH:mm" else "hh:mm a"
            val dateFormat = SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH)
            val timeFormats = SimpleDateFormat(timeFormat, Locale.ENGLISH)
            findViewById<TextView>(R.id.tv_time).setText(
                dateFormat.format(calendar.time) + " at " + timeFormats.format(
                    calendar.time
                )
            )
            // The main weight is converted to the selected unit with the last flag false, while
            // the mass tiles below pass true.
            findViewById<TextView>(R.id.tv_weight).setText(
                UnitConversionUtil.getValueByWeightUnit(
                    this,
                    dataEntity.weight.toDouble(),
                    weightUnit,
                    false
                )
            )
            findViewById<TextView>(R.id.tv_unit).setVisibility(View.VISIBLE)
            // The raw weight, not the converted text, is passed to every indicator lookup.
            val weight = dataEntity.weight.toDouble()
            // A BMI of exactly zero is treated as missing, giving the same dash and hidden polygon
            // as the empty case.
            if (dataEntity.bmi.toDouble() == 0.0) {
                findViewById<TextView>(R.id.tv_bmi).text = "BMI  |  --"
                findViewById<PolygonView>(R.id.bmi_state).setVisibility(View.GONE)
            } else {
                findViewById<TextView>(R.id.tv_bmi).text = "BMI  |  " + dataEntity.bmi
                findViewById<PolygonView>(R.id.bmi_state).setVisibility(View.VISIBLE)
                // getIndicate is asked with type 2 for BMI, and its currentColor tints the
                // polygon.
                findViewById<PolygonView>(R.id.bmi_state).setPolygonColor(
                    IndicateUtils.getIndicate(
                        this, user, 2, dataEntity.bmi.toDouble(), weight
                    ).currentColor
                )
            }
            // Each tile passes its own type code, which decides both the indicator lookup and the
            // number format in setDataViewValue, so changing a code changes both.
            var data = dataEntity.protein
            setDataViewValue(
                11,
                data,
                findViewById<ScaleDataView>(R.id.protein),
                weightUnit,
                weight
            )
            data = dataEntity.bodyFat
            setDataViewValue(
                3,
                data,
                findViewById<ScaleDataView>(R.id.body_fat),
                weightUnit,
                weight
            )
            data = dataEntity.skeletalMuscle
            setDataViewValue(
                7,
                data,
                findViewById<ScaleDataView>(R.id.skeletal_muscle),
                weightUnit,
                weight
            )
            data = dataEntity.visceralFat
            setDataViewValue(
                5,
                data,
                findViewById<ScaleDataView>(R.id.visceral_fat),
                weightUnit,
                weight
            )
            data = dataEntity.bodyWater
            setDataViewValue(
                6,
                data,
                findViewById<ScaleDataView>(R.id.body_water),
                weightUnit,
                weight
            )
            data = dataEntity.muscleMass
            setDataViewValue(
                13,
                data,
                findViewById<ScaleDataView>(R.id.muscle_mass),
                weightUnit,
                weight
            )
            data = dataEntity.boneMass
            setDataViewValue(
                8,
                data,
                findViewById<ScaleDataView>(R.id.bone_mass),
                weightUnit,
                weight
            )
            data = dataEntity.bmr
            setDataViewValue(
                9,
                data,
                findViewById<ScaleDataView>(R.id.bmr),
                weightUnit,
                weight
            )
            // The metabolic age tile reads the entity field spelled metabolivAge.
            data = dataEntity.metabolivAge
            setDataViewValue(
                14,
                data,
                findViewById<ScaleDataView>(R.id.metabolic_age),
                weightUnit,
                weight
            )
            data = dataEntity.subcutaneousFat
            setDataViewValue(
                4,
                data,
                findViewById<ScaleDataView>(R.id.subcutaneous_fat),
                weightUnit,
                weight
            )
            // Only muscle mass (13), bone mass (8) and fat-free weight (12) go through weight-unit
            // conversion; the other tiles ignore weightUnit.
            data = dataEntity.fatFreeBodyWeight
            setDataViewValue(
                12,
                data,
                findViewById<ScaleDataView>(R.id.fat_free_body_weight),
                weightUnit,
                weight

            )
        }
    }

    /**
     * 更新数据视图，指示图颜色及显示对应的值
     *
     * @param type     测量数据类型
     * @param data     测量数据值
     * @param dataView 数据视图
     */
    private fun setDataViewValue(
        type: Int, data: String?, dataView: ScaleDataView, weightUnit: Int, weight: Double
    ) {
        if (data != null && !TextUtils.isEmpty(data) && data.toDouble() != 0.0) {
            dataView.setStateColor(
                IndicateUtils.getIndicate(
                    this, user, type, data.toDouble(), weight
                ).currentColor
            )
            when (type) {
                // Percentage types round half up to one decimal. For example, "23.456" becomes
                // 23.5 and shows "23.5%", while "20" shows "20.0%" because the value passes
                // through Double.toString.
                7, 3, 4, 6, 11 -> {
                    dataView.setDataValue(
                        BigDecimal(data).setScale(1, RoundingMode.HALF_UP)
                            .toDouble().toString() + "%"
                    )
                }
                // Mass types are converted like the main weight, but with the last flag true.
                13, 8, 12 -> {
                    dataView.setDataValue(
                        UnitConversionUtil.getValueByWeightUnit(
                            this, data.toDouble(), weightUnit, true
                        )
                    )
                }
                // BMR is truncated, not rounded: "1523.8" shows "1523 kcal".
                9 -> {
                    dataView.setDataValue(data.toDouble().toInt().toString() + " kcal")
                }
                else -> {
                    // The remaining codes, here visceral fat (5) and metabolic age (14), also
                    // truncate toward zero: "8.9" shows "8".
                    dataView.setDataValue(data.toDouble().toInt().toString())
                }
            }
        } else {
            dataView.setDataValue("--")
            dataView.setStateColorVisibility(View.GONE)
        }
    }

    /**
     * Builds one detail page per metric and opens the dialog at position, passing it the whole
     * entity and the user.
     */
    private fun showIndicatorDialog(
        fragmentManager: FragmentManager, position: Int, value: ScaleHistoryDetailEntity
    ) {
        val fragments = ArrayList<Fragment>()
        // icons and titles are paired by index, and their order defines the position numbers
        // onClick uses. titles is read with the indices of icons, so both arrays must keep the
        // same length.
        val icons = intArrayOf(
            R.drawable.scale_history_pop_bmi,
            R.drawable.scale_history_pop_protein,
            R.drawable.scale_history_pop_bodyfat,
            R.drawable.scale_history_pop_skeletalmuscles,
            R.drawable.scale_history_pop_visceralfat,
            R.drawable.scale_history_pop_bodywater,
            R.drawable.scale_history_pop_musclemass,
            R.drawable.scale_history_pop_bonemass,
            R.drawable.scale_history_pop_bmr,
            R.drawable.scale_history_pop_metabolivage,
            R.drawable.scale_history_pop_subcutaneousfat,
            R.drawable.scale_history_pop_fatfreebodyweight
        )
        val titles = intArrayOf(
            R.string.scale_history_list_bmi,
            R.string.scale_history_list_protein,
            R.string.scale_history_list_body_fat,
            R.string.scale_history_list_skeletal_muscle,
            R.string.scale_history_list_visceral_fat,
            R.string.scale_history_list_body_water,
            R.string.scale_history_list_muscle_mass,
            R.string.scale_history_list_bone_mass,
            R.string.scale_history_list_bmr,
            R.string.scale_history_list_merabolic_age,
            R.string.scale_history_list_subcutaneous_fat,
            R.string.scale_history_list_fat_free_body_weight
        )
        for (i in icons.indices) {
            fragments.add(FragmentIndicatorDetail(icons[i], titles[i]))
        }
        // A new dialog and fresh fragments are built on every tap, and each is shown under the
        // fixed tag "tag".
        val dialog = IndicatorDetailDialog(fragments, position, value, user)
        dialog.show(fragmentManager, "tag")
    }
}
