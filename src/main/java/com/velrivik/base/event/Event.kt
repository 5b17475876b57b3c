/*
 * Describes a message event as a mutable integer type plus a string content payload, with the
 * companion holding the type codes 0 to 17 that callers set and compare.
 */
package com.velrivik.base.event

/**
 * @Description    消息事件
 */
class Event {
    /**
     * Codes run 0 to 17 with no gaps or repeats, so the default type of -1 matches none until
     * assigned.
     */
    companion object {
        const val TYPE_REFRESH_DEVICE_LIST = 0
        const val TYPE_REFRESH_NAME = 1
        const val TYPE_REFRESH_SCENE_LIST = 2
        const val TYPE_REFRESH_DEVICE_NAME = 3
        const val TYPE_REFRESH_HeadImage = 4
        const val TYPE_CLEAR_DEVICE_LIST = 5
        const val TYPE_CLEAR_SCENE_LIST = 6
        const val TYPE_Delete_DEVICE = 7
        const val TYPE_REFRESH_USER_INFO = 8
        const val TYPE_UPDATE_POINT = 9
        const val TYPE_REFRESH_POINT = 10
        const val TYPE_REFRESH_POINT2 = 11
        const val TYPE_UPGRADE_SUCESS=12
        const val TYPE_UPGRADE_FAIL=13
        const val TYPE_UPGRADE_WIFI_UPDATING=14
        const val TYPE_UPGRADE_BLE_UPDATING=15
        const val TYPE_BLE_STATE_CHANGE=16  //蓝牙开关状态
        const val TYPE_BLE_CONNECT_CHANGE=17 //蓝牙连接状态

    }

    /**
     * 事件类型
     */
    var type: Int = -1

    /**
     * 数据内容
     */
    var content: String = ""
}
