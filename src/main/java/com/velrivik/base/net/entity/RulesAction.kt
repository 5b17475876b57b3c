/*
 * Describes one device action within a rule as seven mutable string fields.
 */
package com.velrivik.base.net.entity

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class RulesAction(
    var uid: String,
    var productId: String,
    var extAddr: String,
    var deviceId: String,
    var deviceName: String,
    var imageUrl: String,
    var sceneId: String
) : Parcelable
