/*
 * Pairs a user id with a color list string, comparing, hashing and printing on both fields.
 */
package com.velrivik.base.net.entity

data class ColorEntity(
    var userId:String,
    var colorList:String

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorEntity) return false

        if (userId != other.userId) return false
        if (colorList != other.colorList) return false
        return true
    }

    /**
     * Uses both fields that equals checks, so equal entities always share a hash code.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + colorList.hashCode()
        return result
    }

    override fun toString(): String {
        return "ColorEntity(userId=$userId, colorList=$colorList)"
    }


}
