/*
 * Order summary row; unlike OrdDetail, it carries a createDate and no nested express or address
 * objects.
 */
package com.velrivik.base.net.entity

class Order(
    var redeemId: String,
    var commodityName: String,
    var commodityNum: Int,
    //路径
    var pictureUrl: List<String>,
    var expressStatus: Int,
    var createDate: String
) {
}
