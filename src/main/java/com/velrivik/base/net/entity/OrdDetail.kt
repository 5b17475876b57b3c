/*
 * Full order record that nests an ExpressInfo and an AddressInfo and keeps picture URLs as a list.
 */
package com.velrivik.base.net.entity

class OrdDetail(
    var redeemId: String,
    var expressStatus: Int,
    var expressInfo: ExpressInfo,
    var addressInfo: AddressInfo,
    var commodityName: String,
    var commodityNum: Int,
    var pictureUrl: List<String>,
    var consumptionPoint: Int
) {
}
