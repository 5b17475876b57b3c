package com.velrivik.scen.powerSwitch

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DensityUtil

/** The line between the device rows of a group rule (the list's background shows through). */
class DeviceListDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    private val line = DensityUtil.dip2px(recyclerView.context, 1f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = line
    }
}
