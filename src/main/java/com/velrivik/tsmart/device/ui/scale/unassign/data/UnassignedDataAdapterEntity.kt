/*
 * Holds one adapter row: a title flag, an optional date, an optional record, and a selection flag
 * that starts as false.
 */
package com.velrivik.tsmart.device.ui.scale.unassign.data

import com.velrivik.base.net.entity.UnassignedDataEntity

class UnassignedDataAdapterEntity(
    var isTitle: Boolean,
    var date:String?,
    var data: UnassignedDataEntity.UnassignedDataBean?,
    var selected: Boolean = false
) {

}
