/*
 * Wraps a single Int point total, with no other fields.
 */
package com.velrivik.base.net.entity

class PointBean(
    var totalPoint: Int
) {
}
