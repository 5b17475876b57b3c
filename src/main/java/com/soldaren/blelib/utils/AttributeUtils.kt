/*
 * Translates numeric attribute indexes into the string keys of device attributes through a fixed
 * lookup table.
 */
package com.soldaren.blelib.utils

/**
 *
 * :属性字转换
 */

object AttributeUtils {
    /**
     * Covers indexes 0x01 through 0x16 with no gaps; keys are stored with their casing and
     * spelling exactly as written.
     */
    private val keyMap = hashMapOf(
        0x01 to "power_onoff",
        0x02 to "work_mode", //工作模式
        0x03 to "microphone_sensitivity",  //mic灵敏度
        0x04 to "scence_id",  //场景ID
        0x05 to "general_timer",  //定时时长
        0x06 to "color_data",
        0x07 to "brightness",  //亮度
        0x08 to "auto_color_switch",
        0x09 to "music_state",  //音乐模式开关
        0x0a to "DIY_scene",  //diy场景
        0x0b to "warm_switch",
        0x0c to "temp_value",  //色温值
        0x0d to "pickup_equipment",  //拾取设备
        0x0e to "Gradient",
        0x0f to "color_segment",
        0x10 to "direction",
        0x11 to "music_mode",  //音乐模式
        0x12 to "segment_number",  //分段总个数
        0x13 to "color_match",
        0x14 to "DIY_effects",
        0x15 to "music_gradient",
        0x16 to "cloud_scence_id"
    )

    /**
     * Plain map lookup: 0x07 yields "brightness", while 0 or 0x17 yields null, so callers must
     * handle unknown indexes.
     */
    fun getKeyByIndex(index: Int): String? {
        return keyMap[index]
    }
}
