/*
 * Puts an 8 dp gap to the left of every day item except the first, so gaps appear only between
 * items.
 */
package com.velrivik.base.views.weekSelectorView

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The gap between the day buttons of WeekSelectorView. */
class WeekSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = DensityUtil.dip2px(context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // An item without an adapter position gets no gap either.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
