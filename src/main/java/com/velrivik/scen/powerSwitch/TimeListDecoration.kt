/*
 * Spaces the timer cards with a top offset on each card after the first, the 8 dp width turned
 * into pixels once when the decoration is built.
 */
package com.velrivik.scen.powerSwitch

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The gap between the timer cards of a group rule. */
class TimeListDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    private val space = DensityUtil.dip2px(recyclerView.context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 keeps a zero top, so the list starts flush and only the gaps between cards
        // are added.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = space
    }
}
