package com.velrivik.tsmart.device.dialog.musicModeConfig

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The gaps between the effect buttons of the two-column effect grids (music mode, DIY styles). */
class MusicModeEffectItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = DensityUtil.dip2px(context, 8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position % 2 == 1) outRect.left = space
        if (position > 1) outRect.top = space
    }
}
