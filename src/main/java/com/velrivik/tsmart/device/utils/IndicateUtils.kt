/*
 * Turns one body-composition reading into an IndicateBean that a gauge can draw: the band labels,
 * a color per band, the boundary markers between bands, the ends of the scale, and the label the
 * reading falls into. getIndicate switches on a numeric type code and reads gender, height and age
 * from the ScaleUserEntity, with age coming from calcAge and getAgeToDay. Some types use fixed
 * thresholds, some compute them from weight or height, and some convert them into the user's
 * weight unit through UnitConversionUtil. getIndicateColors returns only a color array for a type
 * code. The object keeps no state, and each getIndicate call fills a new bean.
 */
package com.velrivik.tsmart.device.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.dravanex.qnble.utils.QNLogUtils
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * 标志位工具类
 */
object IndicateUtils {

    @JvmStatic
    fun getIndicate(
        context: Context, user: ScaleUserEntity, indicateType: Int, indicateValue: Double,
        mWeight: Double
    ): IndicateBean {
        // Gender is only ever tested for equality with 1. Every other value, including unexpected
        // ones, takes the else side of each gender split below.
        val sex: Int = user.gender
        // The height is converted to Double and then truncated toward zero, so 170.9 becomes 170.
        // Only types 1 and 13 read it.
        val height = user.height.toDouble().toInt()
        // A null birthday gives an age of 0. Any other birthday gives an age clamped to 3..80 by
        // calcAge. Only types 9 and 14 read the age.
        val age: Int = calcAge(BaseUtil.strToDate(user.birthday))
        val indicateBean = IndicateBean()
        // Exactly one branch runs and fills this list with the boundary markers. In every handled
        // branch it ends up with one entry fewer than the describe list, so marker i sits between
        // band i and band i+1. The clear() calls below always find it empty, because the list is
        // new and no other branch has written to it.
        val indicateValues: MutableList<String> = ArrayList()
        // The when has no else branch. Codes that are not listed fall through to the return with
        // an empty bean.
        when (indicateType) {
            //标准体重
            1 -> {
                // The labels run from the lowest band to the highest. The currentIndicate
                // assignments below index into this list, and colors[i] is the color of
                // describe[i], so the two lists must keep the same order and length.
                val describe = listOf(
                    context.resources.getString(R.string.type_very_low),
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high),
                    context.resources.getString(R.string.type_very_high)
                )
                // There are five colors, matching the five labels above one for one.
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_very_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high),
                    ContextCompat.getColor(context, R.color.c_indicator_type_very_high)
                )
                //评估值
                val assessVal = run {
                    // This is a reference weight computed from the truncated height. For gender 1
                    // and a height of 170 it is (170 - 80) * 0.7 = 63.0. For any other gender and
                    // a height of 160 it is (160 * 1.37 - 110) * 0.45 = 49.14. The result does not
                    // depend on mWeight or on the user's weight unit.
                    var stdWeight = 0.0
                    if (sex == 1) {
                        stdWeight = (height - 80) * 0.7
                    } else {
                        stdWeight = (height * 1.37 - 110) * 0.45
                    }
                    stdWeight
                }

                //范围值
                val standardLow: Double = 0.8 * assessVal
                // The four cut points are 80%, 90%, 110% and 120% of the reference weight. With
                // 63.0 they are 50.4, 56.7, 69.3 and 75.6.
                val standardHigh: Double = 0.9 * assessVal
                val weakLow: Double = 1.1 * assessVal
                val weakHigh: Double = 1.2 * assessVal

                //评估
                when {
                    // The five conditions together cover every real number. Value ≤ 0.8a gives
                    // band 0, 0.8a < value < 0.9a gives band 1, 0.9a ≤ value ≤ 1.1a gives band 2,
                    // 1.1a < value ≤ 1.2a gives band 3, and value > 1.2a gives band 4. With a =
                    // 63.0, a reading of 60 lands in band 2. A NaN reading matches no condition
                    // and leaves currentIndicate unset.
                    indicateValue <= standardLow -> {
                        indicateBean.currentIndicate = describe[0]
                    }
                    indicateValue > standardLow && indicateValue < standardHigh -> {
                        indicateBean.currentIndicate = describe[1]
                    }
                    indicateValue >= standardHigh && indicateValue <= weakLow -> {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValue > weakLow && indicateValue <= weakHigh -> {
                        indicateBean.currentIndicate = describe[3]
                    }
                    indicateValue > weakHigh -> {
                        indicateBean.currentIndicate = describe[4]
                    }
                }

                //范围值
                indicateValues.clear()
                // Multiplying the Float factor by the Double reference widens it to Double.
                // Because 0.8f is not exactly 0.8, the string passed here can carry trailing
                // digits that standardLow does not have. Each marker is passed to
                // UnitConversionUtil as text, together with the user's weight unit, and the result
                // is stored as a marker.
                indicateValues.add(UnitConversionUtil.getValueByWeightUnit(context,(0.8f * assessVal).toString(),user.weightUnit,false))
                indicateValues.add(UnitConversionUtil.getValueByWeightUnit(context,(0.9f * assessVal).toString(),user.weightUnit,false))
                indicateValues.add(UnitConversionUtil.getValueByWeightUnit(context,(1.1f * assessVal).toString(),user.weightUnit,false))
                indicateValues.add(UnitConversionUtil.getValueByWeightUnit(context,(assessVal * 1.2f).toString(),user.weightUnit,false))

                // No branch before this point sets minValue or maxValue for type 1, so the bean
                // keeps whatever values it starts with.
                indicateBean.indicateDescribe = describe

                indicateBean.colorArray = colors

                indicateBean.indicatorValue = indicateValues

            }
            // BMI uses fixed cut points that do not depend on the user. A reading below 18.5 is in
            // band 0. A reading from 18.5 to 25.0, both ends included, is in band 1. A reading
            // above 25.0, such as 25.01, is in band 2.
            2 -> {
                // bmi
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high)
                )
                val standardLow: Float = (18.5f)
                val standardHigh: Float = (25.0f)
                if (indicateValue < standardLow) {
                    indicateBean.currentIndicate = describe[0]
                } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                    indicateBean.currentIndicate = describe[1]
                } else {
                    indicateBean.currentIndicate = describe[2]
                }
                indicateValues.clear()
                // These markers are literal strings and are not derived from standardLow and
                // standardHigh. Changing the thresholds therefore also needs these two lines
                // changed.
                indicateValues.add("18.5")
                indicateValues.add("25")
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge ends are fixed strings, from 15 to 40.
                indicateBean.minValue = "15"
                indicateBean.maxValue = "40"


            }
            // Body fat has four bands. The cut points depend only on gender, not on age or height.
            3 -> {
                // 脂肪率
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high),
                    context.resources.getString(R.string.type_very_high)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high),
                    ContextCompat.getColor(context, R.color.c_indicator_type_very_high)
                )
                // With gender 1 the cut points are 11, 21 and 26. A reading of 23 is above 21 and
                // at most 26, so it gets label 2. Under the else branch, the same 23 lies within
                // 21..31 and gets label 1.
                if (sex == 1) {

                    // The thresholds are Ints, and Kotlin compares the Double reading against them
                    // directly. Because they are Ints, the markers below print as "11", not
                    // "11.0".
                    val standardLow = 11
                    val standardHigh = 21
                    val weakLow = 26
                    // Each band includes its lower bound, and the middle bands also include their
                    // upper bound. A reading equal to a cut point stays in the lower-numbered
                    // band. For example, exactly 21 is label 1, not label 2.
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else if (indicateValue > standardHigh && indicateValue <= weakLow) {
                        indicateBean.currentIndicate = describe[2]
                    } else {
                        indicateBean.currentIndicate = describe[3]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                    indicateValues.add(weakLow.toString())

                } else {

                    val standardLow = 21
                    val standardHigh = 31
                    val weakLow = 36
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else if (indicateValue > standardHigh && indicateValue <= weakLow) {
                        indicateBean.currentIndicate = describe[2]
                    } else {
                        indicateBean.currentIndicate = describe[3]
                    }


                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                    indicateValues.add(weakLow.toString())
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The body-fat gauge runs from 3 to 50 for both genders.
                indicateBean.minValue = "3"
                indicateBean.maxValue = "50"
            }
            // Skeletal muscle has three bands with gender-specific Double cut points. The label
            // and color lists are assigned to the bean before the gender split.
            4 -> {
                //骨骼肌
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high)
                )
                //范围值
                val standardLow: Double
                val standardHigh: Double
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                if (sex == 1) {
                    // For gender 1 the standard range is 8.6 to 16.7, both ends included. Because
                    // the thresholds are Doubles, the markers print with a decimal point, as "8.6"
                    // and "16.7".
                    standardLow = 8.6
                    standardHigh = 16.7
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                } else {

                    // For any other gender the standard range is 18.5 to 26.7. For example, a
                    // reading of 20 is label 1 here, but the same 20 would be label 2 under gender
                    // 1.
                    standardLow = 18.5
                    standardHigh = 26.7
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                }

                indicateBean.indicatorValue = indicateValues
                // The gauge ends, 5 and 45, are the same for both genders.
                indicateBean.minValue = "5"
                indicateBean.maxValue = "45"

            }
            // The lowest band here is the standard band, and there is no low band. Unlike most
            // types, each band includes its upper cut point. A reading of 9 is standard, 9.5 and
            // 14 are high, and 14.5 is very high.
            5 -> {
                //内脏脂肪
                val describe = listOf(
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high),
                    context.resources.getString(R.string.type_very_high)
                )
                val colors = intArrayOf(

                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high),
                    ContextCompat.getColor(context, R.color.c_indicator_type_very_high)
                )
                // These cut points apply to every user regardless of gender, height or age.
                val standardLow = 9
                val standardHigh = 14
                if (indicateValue <= standardLow) {
                    indicateBean.currentIndicate = describe[0]
                } else if (indicateValue > standardLow && indicateValue <= standardHigh) {
                    indicateBean.currentIndicate = describe[1]
                } else {
                    indicateBean.currentIndicate = describe[2]
                }
                indicateValues.clear()
                indicateValues.add(standardLow.toString())
                indicateValues.add(standardHigh.toString())
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge runs from 1 to 30.
                indicateBean.minValue = "1"
                indicateBean.maxValue = "30"
            }

            // Body water has three bands. The top band uses the "sufficient" label and the
            // adequate color rather than a high one.
            6 -> {
                //身体水分
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_sufficient)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_adequate)
                )
                val standardLow: Int
                val standardHigh: Int
                if (sex == 1) {
                    // For gender 1 the standard range is 55 to 65, inclusive. Under the else
                    // branch it is 45 to 60, so a reading of 62 is standard there but above
                    // standard here.
                    standardLow = 55
                    standardHigh = 65
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                } else {
                    standardLow = 45
                    standardHigh = 60
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge runs from 15 to 75 for both genders.
                indicateBean.minValue = "15"
                indicateBean.maxValue = "75"
            }
            // Protein has three bands. Unlike the other gender-split types, this one sets the
            // gauge ends inside each gender branch.
            7 -> {
                //蛋白质
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high)
                )

                val standardLow: Int
                val standardHigh: Int
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                if (sex == 1) {
                    standardLow = 49
                    standardHigh = 59
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                    // The gauge ends sit 10 below and 10 above the standard range: 49 - 10 = 39
                    // and 59 + 10 = 69. The else branch follows the same rule, giving 30 and 60.
                    indicateBean.minValue = "39"
                    indicateBean.maxValue = "69"
                } else {
                    standardLow = 40
                    standardHigh = 50
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                    indicateBean.minValue = "30"
                    indicateBean.maxValue = "60"
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
            }
            // For bone mass the cut points depend on both gender and the body weight passed as
            // mWeight. mWeight is compared as given against 45, 60 and 75, without any unit
            // conversion. The cut points themselves are converted into the user's weight unit
            // before the reading is compared against them.
            8 -> {  // 骨量
                // 计算骨密度评估
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_high)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high)
                )
                if (sex == 1) {
                    // For gender 1 the weight buckets are: mWeight ≤ 60 uses 2.3..3.1, 60 <
                    // mWeight < 75 uses 2.7..3.1, and mWeight ≥ 75 uses 3.0..3.4.
                    if (mWeight <= 60.0) {
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.30,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.30,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                3.10,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        // 清除集合原值，新增新值。
                        indicateValues.clear()
                        // The markers use the String overload of the same conversion. The literal
                        // text here must match the Double thresholds used in the comparisons
                        // above.
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.3",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "3.1",
                                user.weightUnit,
                                false
                            )
                        )
                    } else if (mWeight > 60.0 && mWeight < 75.0) {
                        // This covers the bucket strictly between 60 and 75. An mWeight of exactly
                        // 75.0 falls through to the last bucket. For example, at 70 the cut points
                        // are 2.7 and 3.1, so a reading of 2.5 is label 0.
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.70,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.70,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                3.10,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        indicateValues.clear()
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.7",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "3.1",
                                user.weightUnit,
                                false
                            )
                        )
                    } else {
                        // This bucket covers mWeight of 75 and above, and also any value for which
                        // both earlier tests are false, such as NaN.
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                3.00,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                3.00,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                3.40,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        indicateValues.clear()
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "3.0",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "3.4",
                                user.weightUnit,
                                false
                            )
                        )
                    }
                } else {
                    // For any other gender the buckets are: mWeight ≤ 45 uses 1.6..2.0, 45 <
                    // mWeight < 60 uses 2.0..2.4, and mWeight ≥ 60 uses 2.3..2.7.
                    if (mWeight <= 45.0) {
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                1.60,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                1.60,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.00,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        indicateValues.clear()
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "1.6",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.0",
                                user.weightUnit,
                                false
                            )
                        )
                    } else if (mWeight > 45.0 && mWeight < 60.0) {
                        // This is the middle bucket, where 45 < mWeight < 60. An mWeight of
                        // exactly 60.0 goes to the last bucket instead.
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.00,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.00,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.40,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        indicateValues.clear()
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.0",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.4",
                                user.weightUnit,
                                false
                            )
                        )
                    } else {
                        // This is the heaviest bucket, for mWeight of 60 or more, and it also
                        // catches values that fail both earlier tests.
                        if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.30,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[0]
                        } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.30,
                                user.weightUnit,
                                false
                            ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                context,
                                2.70,
                                user.weightUnit,
                                false
                            ).toDouble()
                        ) {
                            indicateBean.currentIndicate = describe[1]
                        } else {
                            indicateBean.currentIndicate = describe[2]
                        }
                        indicateValues.clear()
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.3",
                                user.weightUnit,
                                false
                            )
                        )
                        indicateValues.add(
                            UnitConversionUtil.getValueByWeightUnit(
                                context,
                                "2.7",
                                user.weightUnit,
                                false
                            )
                        )
                    }
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge ends, 1 and 4, go through the same unit conversion as the markers, so
                // the scale and the markers share one unit.
                indicateBean.minValue = UnitConversionUtil.getValueByWeightUnit(
                    context,
                    "1",
                    user.weightUnit,
                    false
                )
                indicateBean.maxValue =
                    UnitConversionUtil.getValueByWeightUnit(context, "4", user.weightUnit, false)
            }
            // Basal metabolism has only two bands: below the target, and at or above it. The
            // target is computed from mWeight times an age- and gender-dependent factor.
            9 -> {  // 基础代谢
                val describe = listOf(
                    context.resources.getString(R.string.type_standard_not_met),
                    context.resources.getString(R.string.type_standard_met)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard)
                )
                // The factor drops with age in three steps: under 30, 30 to 49, and 50 or more.
                // The first set is used for gender 1 and the second set for every other gender.
                val currentAge = if (age < 30) 24.0 else if (age < 50) 22.3 else 21.5
                val currentAge2 = if (age < 30) 23.6 else if (age < 50) 21.7 else 20.7
                // For gender 1 at age 35 with mWeight 70, the target is 22.3 * 70 = 1561 after
                // roundToInt. roundToInt throws IllegalArgumentException when the product is NaN,
                // so a NaN mWeight makes this call fail.
                val standardLow = if (sex == 1) {
                    (currentAge * mWeight).roundToInt()
                } else {
                    (currentAge2 * mWeight).roundToInt()
                }
                // A reading equal to the target counts as meeting it. With a target of 1561, a
                // reading of 1500 gets label 0 and a reading of 1561 gets label 1.
                if (indicateValue < standardLow) {
                    indicateBean.currentIndicate = describe[0]
                } else {
                    indicateBean.currentIndicate = describe[1]
                }

                indicateValues.clear()
                // Under 18, the one marker is an empty string. It is still added, so the list
                // keeps one entry fewer than the describe list. A null birthday gives age 0 and
                // also takes this path.
                indicateValues.add(if (age < 18) "" else standardLow.toString())
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge spans 1000 on each side of the target. With 1561 that is 561 to 2561.
                // Under 18, both ends are the string "0".
                indicateBean.minValue = (if (age < 18) "0" else standardLow - 1000).toString()
                indicateBean.maxValue = (if (age < 18) "0" else standardLow + 1000).toString()
            }
            // This type has three bands labelled low, standard and sufficient. The cut points
            // depend only on gender.
            11 -> { //内脏脂肪等级
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_sufficient)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_adequate)
                )
                val standardLow: Int
                val standardHigh: Int
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                if (sex == 1) {
                    // For gender 1 the standard range is 16 to 18, inclusive. Under the else
                    // branch it is 14 to 16, so a reading of 17 is standard here and above
                    // standard there.
                    standardLow = 16
                    standardHigh = 18
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                } else {
                    standardLow = 14
                    standardHigh = 16
                    if (indicateValue < standardLow) {
                        indicateBean.currentIndicate = describe[0]
                    } else if (indicateValue >= standardLow && indicateValue <= standardHigh) {
                        indicateBean.currentIndicate = describe[1]
                    } else {
                        indicateBean.currentIndicate = describe[2]
                    }
                    indicateValues.clear()
                    indicateValues.add(standardLow.toString())
                    indicateValues.add(standardHigh.toString())
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge runs from 5 to 30 for both genders.
                indicateBean.minValue = "5"
                indicateBean.maxValue = "30"
            }
            // This type has a single band. The reading is ignored, the label is always the
            // standard one, and no markers are added. minValue and maxValue are not set here.
            12 -> {  // 骨骼肌指数
                val describe = listOf(
                    context.resources.getString(R.string.type_standar)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard)
                )
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.currentIndicate = describe[0]
                indicateValues.clear()
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
            }
            // For this type the cut points depend on gender and on the truncated height. They are
            // converted into the user's weight unit the same way as for type 8.
            13 -> {  // 骨骼脂肪指数
                val describe = listOf(
                    context.resources.getString(R.string.type_low),
                    context.resources.getString(R.string.type_standar),
                    context.resources.getString(R.string.type_sufficient)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_low),
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_adequate)
                )
                if (sex == 1) {
                    when {
                        // For gender 1, heights under 160 use the range 38.5 to 46.5.
                        height < 160 -> {
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    38.5,
                                    user.weightUnit,
                                    false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    38.5,
                                    user.weightUnit,
                                    false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    46.5,
                                    user.weightUnit,
                                    false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    "38.5",
                                    user.weightUnit,
                                    false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    "46.5",
                                    user.weightUnit,
                                    false
                                )
                            )
                        }
                        // Heights under 160 were already taken by the branch above, so this
                        // condition is reached only by heights of 160 or more. It therefore holds
                        // only for heights above 170, which use 49.4 to 59.4.
                        160 > height || 170 < height -> {
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    49.4,
                                    user.weightUnit,
                                    false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    49.4,
                                    user.weightUnit,
                                    false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    59.4,
                                    user.weightUnit,
                                    false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    "49.4",
                                    user.weightUnit,
                                    false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context,
                                    "59.4",
                                    user.weightUnit,
                                    false
                                )
                            )
                        }
                        else -> {
                            // What remains for gender 1 is heights from 160 to 170, inclusive,
                            // which use 44 to 52.4. For example, a height of 165 with a reading of
                            // 50 gets label 1.
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context, 44.0, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context, 44.0, user.weightUnit, false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context, 52.4, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "44", user.weightUnit, false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "52.4", user.weightUnit, false
                                )
                            )
                        }
                    }
                } else {
                    // For any other gender the bands are: under 150 uses 29.1..34.7, above 160
                    // uses 36.5..42.5, and 150..160 uses 32.9..37.5.
                    when {
                        height < 150 -> {
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context, 29.1, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context, 29.1, user.weightUnit, false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context, 34.7, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "29.1", user.weightUnit, false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "34.7", user.weightUnit, false
                                )
                            )
                        }
                        // Heights under 150 were taken by the branch above, so only heights above
                        // 160 reach this range.
                        150 > height || 160 < height -> {
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context, 36.5, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context, 36.5, user.weightUnit, false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context, 42.5, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "36.5", user.weightUnit, false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "42.5", user.weightUnit, false
                                )
                            )
                        }
                        else -> {
                            // This branch covers heights from 150 to 160, inclusive.
                            if (indicateValue < UnitConversionUtil.getValueByWeightUnit(
                                    context, 32.9, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[0]
                            } else if (indicateValue >= UnitConversionUtil.getValueByWeightUnit(
                                    context, 32.9, user.weightUnit, false
                                ).toDouble() && indicateValue <= UnitConversionUtil.getValueByWeightUnit(
                                    context, 37.5, user.weightUnit, false
                                ).toDouble()
                            ) {
                                indicateBean.currentIndicate = describe[1]
                            } else {
                                indicateBean.currentIndicate = describe[2]
                            }
                            indicateValues.clear()
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "32.9", user.weightUnit, false
                                )
                            )
                            indicateValues.add(
                                UnitConversionUtil.getValueByWeightUnit(
                                    context, "37.5", user.weightUnit, false
                                )
                            )
                        }
                    }
                }
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge ends, 20 and 75, are converted into the user's weight unit like the
                // markers.
                indicateBean.minValue = UnitConversionUtil.getValueByWeightUnit(
                    context, "20", user.weightUnit, false
                )
                indicateBean.maxValue = UnitConversionUtil.getValueByWeightUnit(
                    context, "75", user.weightUnit, false
                )
            }
            // Body age is compared with the user's clamped age. It has two bands: met, and not
            // met.
            14 -> { //身体年龄
                val describe = listOf(
                    context.resources.getString(R.string.type_standard_met),
                    context.resources.getString(R.string.type_standard_not_met)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.c_indicator_type_standard),
                    ContextCompat.getColor(context, R.color.c_indicator_type_high)
                )
                // A body age equal to or below the real age counts as met. At age 30, a reading of
                // 30 gets label 0 and a reading of 31 gets label 1.
                if (indicateValue <= age) {
                    indicateBean.currentIndicate = describe[0]
                } else {
                    indicateBean.currentIndicate = describe[1]
                }
                indicateValues.clear()
                indicateValues.add(age.toString())
                indicateBean.indicateDescribe = describe
                indicateBean.colorArray = colors
                indicateBean.indicatorValue = indicateValues
                // The gauge spans 10 years on each side of the age, so age 30 gives 20 to 40. With
                // a null birthday the age is 0, giving -10 to 10.
                indicateBean.minValue = (age - 10).toString()
                indicateBean.maxValue = (age + 10).toString()
            }
        }
        return indicateBean
    }


    /**
     * This returns only colors, keyed by the same indicateType codes. Array length varies by type:
     * 5 for type 1, 4 for type 3, 2 for types 9 and 14, and 3 for the rest listed.
     */
    fun getIndicateColors(context: Context?, indicateType: Int): IntArray {
        // This stays empty for any code that has no branch below. That includes codes 4, 11 and
        // 12, which getIndicate does handle. For those codes the context is never read, so a null
        // context causes no error.
        var colors = intArrayOf()
        when (indicateType) {
            3 -> {
                colors = IntArray(4)
                // Every element repeats the null check, so a null context throws
                // NullPointerException on the first getColor call of any listed code, before any
                // color is stored.
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
                colors[3] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_very_high
                )
            }
            1 -> {
                colors = IntArray(5)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_very_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[3] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
                colors[4] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_very_high
                )
            }
            2 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
            5 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_very_high
                )
            }
            // Code 6 here uses the low, standard and high colors, in that order.
            6 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
            7 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
            8 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
            // Code 9 here uses the standard color followed by the high color.
            9 -> {
                colors = IntArray(2)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
            // Code 13 ends with the adequate color rather than the high one.
            13 -> {
                colors = IntArray(3)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_low
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[2] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_adequate
                )
            }
            14 -> {
                colors = IntArray(2)
                colors[0] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_standard
                )
                colors[1] = ContextCompat.getColor(
                    context ?: throw NullPointerException(),
                    R.color.c_indicator_type_high
                )
            }
        }
        // The result is a new array on every call, and callers may modify it freely.
        return colors
    }

    /**
     * 根据用户出生日期计算年龄
     */
    fun calcAge(birthday: Date?): Int {
        // A null birthday returns 0 directly and skips the clamp below. That makes 0 the only
        // result outside 3..80.
        if (birthday == null) {
            return 0
        }
        var age = getAgeToDay(birthday)
        // The whole-year age is clamped to 3..80. A computed 2, or a negative value from a future
        // birthday, becomes 3, and a computed 85 becomes 80.
        if (age < 3) {
            age = 3
        } else if (age > 80) {
            age = 80
        }
        return age
    }

    /**
     * 根据用户生日计算年龄
     *
     * @param birthday：出生日期
     * @return：年龄
     */
    private fun getAgeToDay(birthday: Date?): Int {
        // calcAge already returns early for null, so this check matters only for other callers.
        if (birthday == null) {
            return 0
        }

        // "Today" comes from the device clock. Calendar.getInstance() reads both dates in the
        // default time zone, so the year, month and day can shift near midnight when zones differ.
        val today = Date()
        var age = 0
        val cal = Calendar.getInstance()

        // 获取当前年月日
        cal.time = today
        val yearNow = cal[Calendar.YEAR]
        // Adding 1 to the zero-based month shifts both dates equally, so it does not change the
        // comparisons below.
        val monthNow = cal[Calendar.MONTH] + 1
        val dayNow = cal[Calendar.DAY_OF_MONTH]

        // 获取出生日期年月日
        cal.time = birthday
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        // This starts from the raw year difference. One year is then subtracted if this year's
        // birthday has not been reached yet.
        age = yearNow - year

        // The check compares month first and falls back to the day when the months are equal. For
        // a birthday of month 8, day 20, a current date of month 8, day 10 subtracts one, while
        // month 8, day 20 does not.
        if (monthNow < month) {
            --age
        } else if (monthNow == month) {
            if (dayNow < day) {
                --age
            }
        }

        // The computed age, the current time in milliseconds and the birthday in milliseconds are
        // passed to QNLogUtils.log under the tag "BleUser".
        QNLogUtils.log(
            "BleUser",
            "计算的年龄为:$age;当前时间为:${System.currentTimeMillis()};生日为:${birthday.time}"
        )

        // The result is not clamped here and can be negative for a future birthday. calcAge
        // applies the clamp.
        return age
    }
}
