/*
 * Mutable holder pairing an id with a total run time and an upload date, all as strings.
 */
package com.velrivik.base.net.entity

class DataOfWeek(
    var id: String,
    var runTimeAll: String,
    var uploadDate: String
) {
}
