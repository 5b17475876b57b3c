/*
 * Mutable holder for an express name, an express number and a delivery date, all as strings.
 */
package com.velrivik.base.net.entity

class ExpressInfo(
    var expressName: String,
    var expressNum: String,
    var deliveryDate: String
) {
}
