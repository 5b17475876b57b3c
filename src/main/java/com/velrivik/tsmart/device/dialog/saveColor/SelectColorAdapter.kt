/*
 * Binds color strings to grid cells, each drawn as a polygon with a check mark, and keeps a
 * multi-selection keyed by the color string. A tap toggles the color in selectedColorList, redraws
 * that cell, and then calls the optional OnItemClickListener, so the listener sees the updated
 * selection.
 */
package com.velrivik.tsmart.device.dialog.saveColor

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class SelectColorAdapter(context: Context) : BaseRvAdapter<String>(context){

    /**
     * Selection goes by string value, so duplicate color strings in the data are selected and
     * deselected together. getSelectedColors returns this list itself, so callers see later
     * changes.
     */
    private val selectedColorList = mutableListOf<String>()
    private var onItemClickListener:OnItemClickListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_select_color
    }

    /**
     * color must be non-null and parseable by Color.parseColor. The stroke switches to
     * color_stroke when compareColor finds the color within 2f of dialog_bg_color.
     */
    override fun convert(h: BaseRvHolder?, color: String?, position: Int) {
        h?.apply {
            val polygonView = getView<PolygonView>(R.id.polygon_view)
            polygonView.setPolygonColor(Color.parseColor(color!!))
            if (ColorUtil.compareColor(Color.parseColor(color), ContextCompat.getColor(context, R.color.dialog_bg_color), 2f)) {
                Log.i("compareColor","边框色")
                polygonView.setStrokeColor(ContextCompat.getColor(context, R.color.color_stroke))
            }else{
                Log.i("compareColor","透明")
                polygonView.setStrokeColor(ContextCompat.getColor(context, R.color.dialog_bg_color))
            }
            val ivSelected = getView<ImageView>(R.id.iv_selected)
            ivSelected.visibility = if(getSelectedColors().contains(color)) View.VISIBLE else View.GONE
            // usingWhiteOrBlackText receives the hex without '#'; true picks the black hook, false
            // the white one.
            if (ColorUtils.usingWhiteOrBlackText(color.replace("#","")))
                ivSelected.setImageResource(R.drawable.black_hook_icon)
            else
                ivSelected.setImageResource(R.drawable.white_hook_icon)
            // position is the value captured at bind time, and it is used for both the redraw and
            // the listener.
            itemView.setOnClickListener {
                if(color != null){
                    if(selectedColorList.contains(color)){
                        selectedColorList.remove(color)
                        notifyItemChanged(position)
                    }else{
                        selectedColorList.add(color)
                        notifyItemChanged(position)
                    }
                }
                onItemClickListener?.onItemClick(position)
            }
        }
    }

    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }
    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }
    fun getSelectedColors(): MutableList<String> {
        return selectedColorList
    }
}
