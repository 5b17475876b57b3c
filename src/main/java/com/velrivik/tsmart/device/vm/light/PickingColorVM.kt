/*
 * Extracts up to four prominent colours from a chosen image with the AndroidX Palette library and
 * publishes them through colorListLiveData. pickColor decodes the image from its content Uri and
 * reports a failed decode through selectErrorLiveData. Otherwise it shows loading while Palette
 * works asynchronously, then hides it once the colours are posted.
 */
package com.velrivik.tsmart.device.vm.light

import android.content.Context
import android.graphics.Color
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.palette.graphics.Palette

import com.velrivik.base.BaseChoosePictureVM

class PickingColorVM : BaseChoosePictureVM() {
    private val TAG = "PickingColorVM"

    /**
     *拾取 颜色值
     */
    val colorListLiveData: MutableLiveData<ArrayList<Int>> = MutableLiveData()
    val selectErrorLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun pickColor(context: Context, uri: Uri) {
        // openInputStream can return null and decodeStream returns null for data it cannot decode,
        // so either case leaves bitmap null; use closes the stream after decoding.
        val bitmap =
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null) {
            selectErrorLiveData.value = true
            return
        }
        showLoading(true)
        // generate works asynchronously and calls onGenerated when the swatches are ready.
        Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette?) {
                if (palette != null) {
                    val colorList = ArrayList<Int>()
                    // Swatches are tried in a fixed order: dark muted, dark vibrant, vibrant,
                    // light vibrant, light muted, muted. -1 is the default for a missing swatch,
                    // and since -1 is also opaque white (0xFFFFFFFF), a pure white swatch is
                    // skipped as well. Duplicates are skipped and at most four colours are kept,
                    // so six distinct swatches yield the first four in that order.
                    val darkMuted = palette.getDarkMutedColor(-1)
                    if (darkMuted != -1 && !colorList.contains(darkMuted)) {
                        if (colorList.size < 4) {
                            Log.i(
                                TAG,
                                "pickColor: darkMutedColor"
                            )
                            colorList.add(darkMuted)
                        }
                    }

                    val darkVibrantColor = palette.getDarkVibrantColor(-1)
                    if (darkVibrantColor != -1 && !colorList.contains(darkVibrantColor)) {
                        if (colorList.size < 4) {
                            Log.i(TAG, "pickColor: darkVibrantColor")
                            colorList.add(darkVibrantColor)
                        }

                    }

                    val vibrantColor = palette.getVibrantColor(-1)
                    if (vibrantColor != -1 && !colorList.contains(vibrantColor)) {
                        if (colorList.size < 4) {
                            Log.i(TAG, "pickColor: vibrantColor")
                            colorList.add(vibrantColor)
                        }

                    }

                    val lightVibrantColor = palette.getLightVibrantColor(-1)
                    if (lightVibrantColor != -1 && !colorList.contains(lightVibrantColor)) {
                        if (colorList.size < 4) {
                            Log.i(TAG, "pickColor: lightVibrantColor")
                            colorList.add(lightVibrantColor)
                        }

                    }

                    val lightMuted = palette.getLightMutedColor(-1)
                    if (lightMuted != -1 && !colorList.contains(lightMuted)) {
                        if (colorList.size < 4) {
                            Log.i(TAG, "pickColor: lightMutedColor")
                            colorList.add(lightMuted)
                        }

                    }

                    val muted = palette.getMutedColor(-1)
                    if (muted != -1 && !colorList.contains(muted)) {
                        if (colorList.size < 4) {
                            Log.i(TAG, "pickColor: MutedColor")
                            colorList.add(muted)
                        }

                    }
                    // When every swatch was missing, white is returned so the posted list is never
                    // empty.
                    if (colorList.isEmpty())
                        colorList.add(Color.parseColor("#FFFFFF"))

                    colorListLiveData.postValue(colorList)
                    showLoading(false)
                }
            }

        })
    }
}
