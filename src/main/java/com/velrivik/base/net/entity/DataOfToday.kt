/*
 * Mutable holder for one run-time record; every field, times included, is a non-null String.
 */
package com.velrivik.base.net.entity

class DataOfToday(
    var id: String,
    var deviceId: String,
    var productId: String,
    var runTime: String,
    var runTimeAll: String,
    var uploadTime: String,
    var uploadDate: String,
    var timePoint: String
) {
}
