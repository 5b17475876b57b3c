/*
 * Holds one product record as mutable properties that can be passed inside Android intents or
 * bundles as a Parcelable.
 */
package com.velrivik.base.net.entity

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint check for a missing one is silenced.
 */
@SuppressLint("ParcelCreator")
@Parcelize
class Product(
    var commodityId: String,
    var commodityName: String,
    var commodityPoint: Int,
    var createDate: String,
    var describe: String,
    var pictureUrl: MutableList<String>,
) : Parcelable {
    override fun toString(): String {
        return "Product(commodityId='$commodityId', commodityName='$commodityName', commodityPoint=$commodityPoint, createDate='$createDate', describe='$describe', pictureUrl=$pictureUrl)"
    }
}
