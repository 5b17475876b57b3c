/*
 * Holds the summary fields of one scene rule as a Parcelable, with the parcel code generated by
 * Parcelize.
 */
package com.velrivik.base.net.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class RuleEntity(
    var sceneId: String,
    var familyId: String,
    var sceneName: String,
    var deviceNum: Int,
    var sceneType: Int,
    var enable: Int
) : Parcelable
