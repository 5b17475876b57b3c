/*
 * Converts heights between centimetres and feet/inches, and turns kilogram weights into kg, lb or
 * st display values. Pound values come from QNBleApi.convertWeightWithTargetUnit, whose text
 * result is stripped of "lb" and parsed, and stones are derived from that pound figure.
 * getValueByWeightUnit picks the conversion from a unit code that getUnit maps the same way: 1 is
 * kg, 2 is lb, 3 is st and anything else, including null, is lb.
 */
package com.velrivik.base.utils

import android.content.Context
import android.util.Log
import com.qn.device.out.QNBleApi
import java.math.BigDecimal
import kotlin.math.roundToInt

/**
 * 单位换算工具类
 */
object UnitConversionUtil {

    /**
     * 厘米转换为英尺和英寸
     */
    fun cmToInch(cm: Double): String {
        // There are 30.48 cm per foot and 2.54 cm per inch. Total inches are rounded, then split
        // into feet and inches, so 170 cm gives 5'7" and 182.8 cm gives 6'0".
        val totalInch:Int = (cm / 2.54).roundToInt()
        val feet:Int = totalInch / 12
        val inch:Int = totalInch % 12
        return "${feet}'${inch}\""
    }

    /**
     * 英尺和英寸转换为厘米
     */
    fun inchToCm(inch1:Int,inch2: Int): Double {
        // Takes feet and inches: 5 and 7 give 152.4 + 17.78 = 170.18 cm.
        return inch1 * 30.48 + inch2 * 2.54
    }

    /**
     * 千克转换成磅
     */
    fun kgToLb(context: Context, kg: Double,scale:Int): Double {
        Log.i("WeightUnitLog", "lb = ${QNBleApi.getInstance(context).convertWeightWithTargetUnit(kg, 1)}")
        val lbStr = QNBleApi.getInstance(context).convertWeightWithTargetUnit(kg, 1)
        val lb = lbStr.replace("lb","").toDouble()
        Log.i("WeightUnitLog", "lb = $lb")
        // BigDecimal(double) keeps the exact binary value of the double, so half-up rounding works
        // on that value rather than on the printed decimal.
        val bigDecimal = BigDecimal(lb)
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 千克转换成英石
     */
    fun kgToSt(context: Context,kg: Double,scale:Int): Double {
        val lbStr = QNBleApi.getInstance(context).convertWeightWithTargetUnit(kg, 1)
        val lb = lbStr.replace("lb","").toDouble()
        // One stone is 14 lb, so 140 lb gives 10.0 st before rounding.
        val st = lb / 14
        Log.i("WeightUnitLog", "st = $st")
        val bigDecimal = BigDecimal(st)
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun getValueByWeightUnit(context: Context, kgValue: String, unit: Int?, needUnit: Boolean) = getValueByWeightUnit(context, kgValue.toDouble(), unit, needUnit)

    fun getValueByWeightUnit(context: Context, kgValue: Double, unit: Int?, needUnit: Boolean): String {
        var valueStr = ""
        var unitStr = "lb"
        when(unit){
            1 -> {
                // Kilograms keep one decimal above 100 and two otherwise. Converting back to
                // Double drops trailing zeros, so 70.50 shows as "70.5".
                if (kgValue > 100) {
                    valueStr = BigDecimal(kgValue).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString()
                } else {
                    valueStr = BigDecimal(kgValue).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
                }
                unitStr = "kg"
            }
            2 -> {
                valueStr = kgToLb(context, kgValue, 1).toString()
            }
            3 -> {
                valueStr = kgToSt(context, kgValue, 1).toString()
                unitStr = "st"
            }
            else -> {
                valueStr = kgToLb(context, kgValue, 1).toString()
            }
        }
        return if (needUnit) "$valueStr $unitStr" else valueStr
    }

    /**
     * @param unit 体重单位，1：kg，2：lb，3：st，其他：lb
     */
    fun getUnit(unit: Int?) = when(unit){
        1 -> {
            "kg"
        }
        2 -> {
            "lb"
        }
        3 -> {
            "st"
        }
        else -> {
            "lb"
        }
    }
}
