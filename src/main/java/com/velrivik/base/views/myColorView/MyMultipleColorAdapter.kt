/*
 * Binds gradient color entries (MultiColor) to LongPolygonView cells in a RecyclerView. It can run
 * in a collapsed mode: when isShowAll is false and there are more than four entries, only four
 * cells are shown and the fourth becomes a "more" button. In edit mode each cell shows a delete
 * icon that removes its entry; outside edit mode, tapping a cell reports the entry through
 * OnItemClickListener. needStroke picks the outline color so that swatches close to the dialog
 * background, or very dark ones, stay visible.
 */
package com.velrivik.base.views.myColorView

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.views.polygonView.LongPolygonView

class MyMultipleColorAdapter(context: Context, private val isShowAll:Boolean, private val isEdit:Boolean):BaseRvAdapter<MultiColor>(context) {

    var listener: OnItemClickListener? = null
    private val VIEW_TYPE_MORE = 1
    private val VIEW_TYPE_NORMAL = 2
    /**
     * Example: in collapsed mode 7 entries give 4 cells, three colors and the more button, while
     * exactly 4 entries give 4 plain color cells.
     */
    override fun getItemCount(): Int {
        return if (!isShowAll&&data.size>4){
            4
        }else{
            data.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // In collapsed mode, position 3 is the last visible cell, so the fourth entry's slot is
        // taken by the more button.
        return if (!isShowAll&&data.size>4&&position==3){
            VIEW_TYPE_MORE
        }else{
            VIEW_TYPE_NORMAL
        }

    }

    override fun getLayoutViewId(viewType: Int): Int {
        return when(viewType){
            VIEW_TYPE_MORE ->{
                R.layout.item_my_color_operation
            }else->{
                R.layout.item_multiple_color
            }
        }
    }

    /**
     * The view type is computed again from the position; it matches the type the holder was
     * created with as long as the data has not changed since.
     */
    override fun convert(h: BaseRvHolder?, entity: MultiColor?, position: Int) {
        h?.let {
            val viewType = getItemViewType(position)
            when(viewType){
                VIEW_TYPE_MORE->{
                    val ivOperation = it.getView<ImageView>(R.id.iv_operation)
                    ivOperation.setImageResource(R.drawable.scene_mycolor_more)
                    val rlParam = ivOperation.layoutParams as RelativeLayout.LayoutParams
                    rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    rlParam.setMarginStart(DensityUtil.dip2px(context, 16f))
                    ivOperation.layoutParams = rlParam
                }
                VIEW_TYPE_NORMAL->{
                    entity?.let { color->
                        it.getView<LongPolygonView>(R.id.polygon_view).apply {
                            // colorList is one comma-separated string, and each piece becomes a
                            // stop in the gradient.
                            setLinearGradientColor(color.colorList.split(","))
                            //设置描边颜色
                            if (needStroke(color)){
                                setStrokeColor(ContextCompat.getColor(this@MyMultipleColorAdapter.context,R.color.color_stroke))
                            }else{
                                setStrokeColor(ContextCompat.getColor(this@MyMultipleColorAdapter.context,R.color.dialog_bg_color))
                            }
                        }
                    }

                    it.getView<ImageView>(R.id.iv_delete).apply {
                        if (isEdit)visibility = View.VISIBLE else visibility = View.GONE
                    }
                    // Removal finds the entry by equality and then refreshes everything, which
                    // also re-checks collapsed mode; for example, going from 5 entries to 4 makes
                    // the more cell turn back into a color cell.
                    it.getView<ImageView>(R.id.iv_delete).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            data.remove(entity)
                            notifyDataSetChanged()

                        }
                    })

                }
            }
            // The position and entity are captured at bind time, so every data change must be
            // followed by a rebind, as the notifyDataSetChanged calls here do.
            it.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val viewType = getItemViewType(position)
                    when(viewType){
                        VIEW_TYPE_MORE->{
                            listener?.showMore()
                        }VIEW_TYPE_NORMAL->{
                            // In edit mode a tap on a color cell does nothing; only the delete
                            // icon acts.
                            if (!isEdit)listener?.selectColor(entity!!)
                        }
                    }

                }

            })
        }
    }

    /**
     * Returns the backing list itself, so the caller sees deletions made through the delete icon.
     */
    fun getData():List<MultiColor>?{
        return data
    }

    /**
     * 是否需要描边
     */
    private fun needStroke(colors:MultiColor):Boolean{
        // Returns true at the first piece that ColorUtil.compareColor finds within 2 of the dialog
        // background color, or whose ColorUtils.getRgbBrightness value is below 10. Pieces equal
        // to "null", in any case, are skipped, and any other piece that Color.parseColor cannot
        // read throws.
        colors.colorList.split(",").forEach {
            if (!it.equals("null",true)) {
                if (ColorUtil.compareColor(
                        Color.parseColor(it),
                        ContextCompat.getColor(context!!, R.color.dialog_bg_color), 2f)
                ) {
                    return true
                } else {
                    Log.i("AlphaLog", "Color.alpha(Color.parseColor(it)) == ${Color.alpha(Color.parseColor(it))}")
                    if (ColorUtils.getRgbBrightness(Color.parseColor(it)) < 10) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Callbacks for the cell taps; edit-mode deletions are handled inside the adapter and are not
     * reported here.
     */
    interface OnItemClickListener {
        /**
         * 显示更多
         */
        fun showMore()
        /**
         * 颜色选择
         */
        fun selectColor(colors:MultiColor)

    }

}
