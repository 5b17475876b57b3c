/*
 * Spaces the device list's cards by 8 dp, converted to pixels once when the decoration is made.
 * Every item gets that space on its left, right and bottom, and only the first gets it on top.
 */
package com.velrivik.tsmart.ui.fragment.device.deviceList

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The gap around the cards of the device list. */
class DeviceListSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = DensityUtil.dip2px(context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only position 0 gets top space, so the gap between two rows is the upper card's bottom
        // space alone.
        outRect.set(space, if (parent.getChildAdapterPosition(view) == 0) space else 0, space, space)
    }
}
