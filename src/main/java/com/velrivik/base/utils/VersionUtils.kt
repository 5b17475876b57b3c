/*
 * Compares dotted three-part version strings and looks up per-type entries in a list of
 * DeviceVersionEntity. getSoftwareVersion and getSoftwareVersionNum both go through
 * getDeviceVersion and fall back to "0.0.0" or 0 when no entry has the requested type.
 */
package com.velrivik.base.utils

import com.velrivik.tsmart.cloud.entity.DeviceVersionEntity
import kotlin.jvm.JvmStatic

/**
 * 版本比较工具类
 */
object VersionUtils {

    /**
     * 比较版本号
     * currentVersion格式为2.3.6
     * 如果currentVersion高于或等于targetVersion，则返回true
     */
    @JvmStatic
    fun compareVersion(currentVersion: String?, targetVersion: String?):Boolean{
        var b = false
        if (currentVersion != null && targetVersion != null) {
            LogUtil.i("currentVersion=$currentVersion  targetVersion=$targetVersion")
            val currentVersionArray = currentVersion.split(".")
            val targetVersion = targetVersion.split(".")
            // Returns false unless both strings are non-null and split into exactly three parts.
            // Parts are compared as integers from major to patch, so "2.10.0" against "2.9.9" is
            // true, and equal versions are true as well. A non-numeric part makes toInt throw
            // NumberFormatException.
            if (currentVersionArray.size == 3 && targetVersion.size == 3) {
                if (currentVersionArray[0].toInt() > targetVersion[0].toInt()) {
                    b = true
                }else if (currentVersionArray[0].toInt() == targetVersion[0].toInt()) {
                    if (currentVersionArray[1].toInt() > targetVersion[1].toInt()) {
                        b = true
                    }else if (currentVersionArray[1].toInt() == targetVersion[1].toInt()){
                        if (currentVersionArray[2].toInt() > targetVersion[2].toInt()) {
                            b = true
                        }else if (currentVersionArray[2].toInt() == targetVersion[2].toInt()) {
                            b = true
                        }
                    }
                }
            }
        }
        return b
    }

    @JvmStatic
    fun getDeviceVersion(versionList: List<DeviceVersionEntity>,type:Int): DeviceVersionEntity? {
        // Returns the first entry whose type matches, and later entries with the same type are
        // ignored.
        versionList.forEach {
            if (it.type == type) {
                return it
            }
        }
        return null
    }

    @JvmStatic
    fun getSoftwareVersion(versionList: List<DeviceVersionEntity>,type:Int): String {
        val entity = getDeviceVersion(versionList, type)
        return if (entity != null) entity.softwareVersion else "0.0.0"
    }

    @JvmStatic
    fun getSoftwareVersionNum(versionList: List<DeviceVersionEntity>,type:Int): Int {
        return getDeviceVersion(versionList, type)?.softwareVersionNum ?: 0
    }
}
