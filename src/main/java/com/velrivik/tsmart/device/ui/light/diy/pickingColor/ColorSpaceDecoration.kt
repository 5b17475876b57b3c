/*
 * Puts a 16 dp left gap, converted to pixels once, before every colour except the first, so gaps
 * fall only between colours: three colours get two gaps.
 */
package com.velrivik.tsmart.device.ui.light.diy.pickingColor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The gap between the picked colours of PickingColorActivity's row. */
class ColorSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = DensityUtil.dip2px(context, 16f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
