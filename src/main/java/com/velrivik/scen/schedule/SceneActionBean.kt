/*
 * Holds one scheduled scene action as a serializable bean: the time condition with its repeat
 * value, the target device's name, mode and image, and the switch, brightness and RGB values to
 * apply.
 */
package com.velrivik.scen.schedule

import java.io.Serializable

class SceneActionBean: Serializable {
    var uid:String=""
    /*场景条件*/
    var conditionHour:Int=0
    var conditionMinute:Int=0
    var conditionrepeat:Int=0
    var conditionID:String = ""

    /*场景的设备信息*/
    var deviceName:String=""
    var deviceMode:String=""
    var devcieImage:String=""
    var action1Id:String = ""
    var action2Id:String = ""
    /*场景的设备动作*/
    var actionSwitch:Boolean =false
    /*亮度*/
    var actionLight:Float=0.0f
    /*rgb*/
    var actionRGB:Int=0
}
