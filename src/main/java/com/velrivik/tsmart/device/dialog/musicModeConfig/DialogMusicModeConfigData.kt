/*
 * Holds the settings a music-mode configuration dialog is built from: starting values, capability
 * flags, and the dismiss and confirm callbacks. Every field is mutable and has a default, so a
 * caller sets only what differs.
 */
package com.velrivik.tsmart.device.dialog.musicModeConfig

import android.content.DialogInterface

import com.velrivik.base.db.entity.MusicModeConfig

class DialogMusicModeConfigData {
    var config: MusicModeConfig? = null
    var mode: Int = 1
    var title: String = ""
    var sensitivity: Int = 50
    var color: String? = null
    var autoColor: Boolean = false
    var gradient: Boolean = false
    var colorList: List<String>? = null
    var effect: Int = 0
    var effectList: ArrayList<String> = arrayListOf()
    var keyNumber: Int = 0
    var dismissListener: DialogInterface.OnDismissListener? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true

    var isSupportMultiColor: Boolean = false
    var isSupportGradient: Boolean = false
    var isSupportEffect: Boolean = false
    var isSupportKeyNumber: Boolean = false



    var confirmListener: OnConfirmListener? = null

    /**
     * A fun interface, so a Kotlin lambda can be passed as the listener; it receives a single
     * MusicModeConfig.
     */
    fun interface OnConfirmListener {
        fun onConfirm(config: MusicModeConfig)
    }
}
