/*
 * Observer for String LiveData whose onChanged ignores every value.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail

import androidx.lifecycle.Observer

internal object RGBICDetailLiveDataObserver : Observer<String> {
    override fun onChanged(value: String?) {
    }
}
