/*
 * Implements a Kotlin mutable property reference to DeviceDetailsActivity.recordPermissionData by
 * hand, reading and writing it on the receiver passed to the constructor.
 */
package com.velrivik.tsmart.device.ui.light.details

import com.velrivik.base.entity.DialogCommonData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RecordPermissionDataReference(activity: DeviceDetailsActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as DeviceDetailsActivity).recordPermissionData
    }

    /**
     * value must be a non-null DialogCommonData or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as DeviceDetailsActivity).recordPermissionData = value as DialogCommonData
    }

    override val name: String
        get() = "recordPermissionData"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DeviceDetailsActivity::class.java)
    }

    /**
     * Names the JVM getter and its return type.
     */
    override fun getSignature(): String {
        return "getRecordPermissionData()Lcom/velrivik/base/entity/DialogCommonData;"
    }
}
