/*
 * Carries a rule's full detail: its identifiers, name, type and counts, plus time points and
 * device actions.
 */
package com.velrivik.base.net.entity

import java.util.ArrayList

class RulesDetailEntity(
    var sceneId: String,
    var familyId: String,
    var sceneName: String,
    var sceneType: Int,
    var deviceNum: Int,
    var timeZone: Int,
    var timePointList: ArrayList<RuleTimePoint>,
    var actionList: ArrayList<RulesAction>
)
