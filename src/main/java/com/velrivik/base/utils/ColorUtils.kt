/*
 * Converts colours between ints, hex text and HSV brightness: it picks black or white text by
 * luminance, writes RGB as six hex digits without alpha, and splits a colour into its
 * full-brightness form and a 0–100 brightness.
 */
package com.velrivik.base.utils

import android.graphics.Color
import java.math.BigDecimal

/**
 * 颜色处理工具类
 */
object ColorUtils {
    /**
     * 检测16进制颜色是深色还是浅色，来适配文字显示方法。
     * // @param colorRGB 6位16进制颜色
     * // @return 返回true表示使用黑色文字，返回false表示使用白色文字
     */
    fun usingWhiteOrBlackText(colorRGB: String): Boolean {
        //将6位16进制颜色转化为R、G、B
        var colorInt = Color.parseColor("#$colorRGB")
        //计算颜色光亮度值
        val lightness = androidx.core.graphics.ColorUtils.calculateLuminance(colorInt)
        //返回值判断是否白色颜色光亮值
        return lightness >= 0.50
    }

    /**
     * 将8位16进制的color转成6位16进制
     */
    fun intColorToHexRGB(color: Int): String {
        //格式化16进制
        return (if (Color.red(color) < 16) "0" + Integer.toHexString(Color.red(color)) else Integer.toHexString(Color.red(color))) +
            (if (Color.green(color) < 16) "0" + Integer.toHexString(Color.green(color)) else Integer.toHexString(Color.green(color))) +
                (if (Color.blue(color) < 16) "0" + Integer.toHexString(Color.blue(color)) else Integer.toHexString(Color.blue(color)))
    }

    /**
     * Keeps hue and saturation but sets the HSV value to 1, so a dimmed colour maps to its
     * brightest form, returned opaque.
     */
    fun getRgbColor(colorWithLight: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        hsv[2] = 1f
        return Color.HSVToColor(hsv)
    }

    fun getRgbBrightness(colorWithLight: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        // The HSV value lies in 0..1, so 0.4567 rounds half-up to 0.46 and becomes 46.
        val brightness = BigDecimal(hsv[2].toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        hsv[2] = 1f
        // Math.round on a Double returns a Long, hence the toInt.
        return Math.round(brightness * 100).toInt()
    }
}
