/*
 * Holds one parcelable device action that ties a device, its command and display details to a
 * scene and a timer, with identity narrowed to device and command.
 */
package com.velrivik.base.net.entity

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Action(var actionId:String, var uid:String, var productId:String,
                  var extAddr:String, var deviceId:String, var command:String?,
                  var deviceName:String?, var imageUrl:String?, var sceneId:String, var timerId:String):Parcelable {
    override fun toString(): String {
        return "Action(actionId='$actionId', uid='$uid', productId='$productId', extAddr='$extAddr', deviceId='$deviceId', command='$command', deviceName='$deviceName', imageUrl='$imageUrl', sceneId='$sceneId', timerId='$timerId')"
    }

    /**
     * Two actions are equal when deviceId and command match, even if actionId, sceneId or other
     * fields differ; a null command equals only a null command.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Action

        if (deviceId != other.deviceId) return false
        if (command != other.command) return false

        return true
    }

    /**
     * Hashes the same two fields equals checks, so equal actions hash alike; for example, a null
     * command adds 0 to 31 times the deviceId hash.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + (command?.hashCode() ?: 0)
        return result
    }

}
