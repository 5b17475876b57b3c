/*
 * Parcelable user address with contact fields and an integer default flag; as a plain class it
 * compares by reference.
 */
package com.velrivik.base.net.entity

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class Address (var address: String, var addressId: String, var defaultAddress: Int, var firstName: String,
                     var lastName: String, var mobile: String, var postCode: String, var state: String, var userId: String) :Parcelable {
}
