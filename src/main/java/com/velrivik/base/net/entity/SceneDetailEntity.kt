/*
 * Holds a scene's detail: identity, name, repeat days, an enabled flag and time points.
 */
package com.velrivik.base.net.entity

import java.util.ArrayList

class SceneDetailEntity(
    var id: String,
    var familyId: String,
    var sceneName: String,
    var repeatDay: String,
    var enable: Boolean,
    var timePointList: ArrayList<TimePoint>
)
