/*
 * Holds a schedule's detail; unlike SceneDetailEntity, enable is an Int and repeatDay may be null.
 */
package com.velrivik.base.net.entity

import java.util.ArrayList

class ScheduleDetailEntity(
    var sceneId: String,
    var familyId: String,
    var sceneName: String,
    var sceneType: Int,
    var enable: Int,
    var deviceNum: Int,
    var timeZone: Int,
    var repeatDay: String?,
    var timePointList: ArrayList<TimePoint>
)
