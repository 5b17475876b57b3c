package com.velrivik.scen.schedule

/**
 * A scene a schedule action can start: a light's built-in scene (assets/Scene.json) or an RGBIC
 * strip's scene effect; value is the scene number the device takes.
 */
class RuleSceneEntity {
    var name: String? = null
    var value: Int = 0
}
