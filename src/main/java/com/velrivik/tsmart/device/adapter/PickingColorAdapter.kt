/*
 * Shows colour swatches and lets the user toggle each colour in or out of selectedColors, which is
 * kept apart from the displayed list. updateColor fills both the selection and the displayed list
 * from the same colours, so after that call every shown colour starts selected. A tap only redraws
 * the tapped row.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.widget.ImageView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class PickingColorAdapter(context: Context) : BaseRvAdapter<Int>(context) {

    val selectedColors = arrayListOf<Int>()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_picking_color
    }

    override fun convert(h: BaseRvHolder?, entity: Int?, position: Int) {
        entity?.let { color ->
            h?.getView<PolygonView>(R.id.polygon_color)?.setPolygonColor(color)
            h?.getView<ImageView>(R.id.iv_selected)?.isSelected = selectedColors.contains(color)
            h?.itemView?.setOnClickListener {
                // Selection is keyed by colour value, not position, so two rows with the same
                // colour share one selected state. remove drops the first equal value.
                if (selectedColors.contains(color)) {
                    selectedColors.remove(color)
                } else {
                    selectedColors.add(color)
                }
                notifyItemChanged(position)
            }
        }
    }

    fun updateColor(colors: ArrayList<Int>) {
        selectedColors.clear()
        selectedColors.addAll(colors)
        updateList(colors)
    }

}
