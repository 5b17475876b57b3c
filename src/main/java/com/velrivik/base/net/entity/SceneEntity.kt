/*
 * Summarises one scene, with device count, repeat days, enabled flag and update time.
 */
package com.velrivik.base.net.entity

class SceneEntity(
    var id: String,
    var familyId: String,
    var sceneName: String,
    var deviceNum: Int,
    var repeatDay: String,
    var enable: Boolean,
    var updateTime: String
)
