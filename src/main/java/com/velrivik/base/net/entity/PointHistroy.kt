/*
 * One point entry: a rule name, the Int variationPoint and currentPoint values, and a date string.
 */
package com.velrivik.base.net.entity

class PointHistroy(
    var ruleName: String,
    var variationPoint: Int,
    var currentPoint: Int,
    var createDate: String
) {
}
