package com.velrivik.base.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A DIY effect of a light: its style (the effect type), speed and colours, with the cloud's id and
 * name. Two effects are equal when style, speed and colours match, which is how a schedule's
 * command is matched back to a saved effect.
 */
@Parcelize
class DiyEffectEntity(
    var style: Int = 0,
    var speed: Int = 0,
    var colors: List<String> = arrayListOf(),
    var id: String? = null,
    var name: String? = null
) : Parcelable {

    override fun equals(other: Any?) =
        other is DiyEffectEntity && style == other.style && speed == other.speed && colors == other.colors

    override fun hashCode() = (style * 31 + speed) * 31 + colors.hashCode()
}
