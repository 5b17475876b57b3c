/*
 * Mutable holder for one named style; speed, effects and enable are Ints, and colorList is a
 * single String.
 */
package com.velrivik.base.net.entity

class DiyEntityItem(
    var id: String,
    var userId: String,
    var styleName: String,
    var speed: Int,
    var effects: Int,
    var colorList: String,
    var enable: Int
) {
}
