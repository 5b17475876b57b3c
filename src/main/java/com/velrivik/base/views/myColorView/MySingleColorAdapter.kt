/*
 * Shows a list of hex color strings as PolygonView swatches, followed by at most one operation
 * cell: "more" in collapsed mode when there are over 20 colors, or "add" in show-all edit mode
 * while there are fewer than 30. The adapter keeps a single selected color string and marks it
 * with a check icon, choosing the black or white icon for contrast. Both a tap and
 * setSelectedColor change the selection and then rebind everything. In edit mode a tap on a swatch
 * deletes it; otherwise the tap records the color as selected and reports it to the listener.
 */
package com.velrivik.base.views.myColorView

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.views.polygonView.PolygonView

class MySingleColorAdapter(context: Context,private val isShowAll:Boolean,private val isEdit:Boolean):BaseRvAdapter<String>(context) {

    var listener: OnItemClickListener? = null
    private val VIEW_TYPE_MORE = 1
    private val VIEW_TYPE_ADD = 2
    private val VIEW_TYPE_NORMAL = 3
    /**
     * Compared with each swatch's string while ignoring case; an empty value matches no swatch.
     */
    private var selectColor:String = ""
    override fun getItemViewType(position: Int): Int {
        // Example: in collapsed mode 25 colors give 20 cells, with positions 0–18 as swatches and
        // 19 as more. With exactly 20, all 20 are swatches. In show-all edit mode 12 colors give
        // 13 cells, and the last one is add.
        return if (!isShowAll&&data.size<20&&position==data.size){
            VIEW_TYPE_MORE
        }else if (!isShowAll&&data.size>20&&position==19){
            VIEW_TYPE_MORE
        }else if (isEdit&&data.size<30&&position==data.size){
            VIEW_TYPE_ADD
        }else {
            VIEW_TYPE_NORMAL
        }
    }

    /**
     * In collapsed mode with fewer than 20 colors the count equals the list size, so no operation
     * cell appears there, and an add cell is never shown in collapsed mode.
     */
    override fun getItemCount(): Int {
        return if (!isShowAll&&data.size<20){
            data.size
        }else if (isShowAll||data.size<20){
            if (isEdit&&data.size<30){
                data.size+1
            }else{
                data.size
            }
        }else{
            20
        }
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return when(viewType){
            VIEW_TYPE_MORE,VIEW_TYPE_ADD ->{
                R.layout.item_my_color_operation
            }else->{
                R.layout.item_single_color
            }
        }
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.let {
            val viewType = getItemViewType(position)
            when(viewType){
                VIEW_TYPE_MORE->{
                    it.getView<ImageView>(R.id.iv_operation).setImageResource(R.drawable.scene_mycolor_more)
                }
                VIEW_TYPE_ADD->{
                    it.getView<ImageView>(R.id.iv_operation).setImageResource(R.drawable.scene_mycolor_add)
                }
                VIEW_TYPE_NORMAL->{
                    entity?.let { color->
                        val polygonColor = it.getView<PolygonView>(R.id.polygon_view)
                        LogUtil.i("Colorentity===$color")
                        // Color.parseColor throws on a string it cannot read, so every entry must
                        // be a valid color string.
                        polygonColor.setPolygonColor(Color.parseColor(color))
                        //设置描边颜色
                        if (ColorUtil.compareColor(
                                Color.parseColor(
                                    color
                                ), ContextCompat.getColor(context!!, R.color.dialog_bg_color), 2f
                            )
                        ) {
                            polygonColor.setStrokeColor(ContextCompat.getColor(context,R.color.color_stroke))
                        } else {
                            polygonColor.setStrokeColor(ContextCompat.getColor(context,R.color.dialog_bg_color))
                        }
                        it.getView<ImageView>(R.id.iv_delete).apply {
                            if (isEdit)visibility = View.VISIBLE else visibility = View.GONE
                        }
                        val selected = it.getView<ImageView>(R.id.iv_selected)
                        if (!selectColor.equals(color,true)){
                            selected.visibility = View.GONE
                        }else{
                            selected.visibility = View.VISIBLE
                        }
                        // The "#" is removed before the check; a true result picks the black check
                        // icon and false picks the white one.
                        if (ColorUtils.usingWhiteOrBlackText(color.replace("#", ""))){
                            selected.setImageResource(R.drawable.black_hook_icon)
                        }else{
                            selected.setImageResource(R.drawable.white_hook_icon)
                        }
                    }
                }
            }
            it.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val viewType = getItemViewType(position)
                    when(viewType){
                        VIEW_TYPE_MORE ->{
                            listener?.showMore()
                        }
                        VIEW_TYPE_ADD ->{
                            listener?.addColor()
                        }
                        VIEW_TYPE_NORMAL ->{
                            if (isEdit){
                                // Deletes by the holder's current adapterPosition rather than the
                                // position captured at bind time.
                                data.removeAt(h.adapterPosition)
                                notifyDataSetChanged()
                            }else{
                                // The selection is stored before the listener runs, and the full
                                // rebind then moves the check mark to the new swatch.
                                selectColor = entity!!
                                listener?.selectColor(entity)
                                notifyDataSetChanged()
                            }
                        }
                    }

                }

            })
        }
    }

    /**
     * Appends without checking the size; once there are 30 colors, getItemCount stops adding the
     * add cell.
     */
    fun addColor(color:String){
        data.add(color)
        notifyDataSetChanged()
    }

    fun getData():List<String>?{
        return data
    }

    /**
     * The int is turned into "#" plus the hex RGB from ColorUtils.intColorToHexRGB, so it marks a
     * swatch only if the list holds the same text apart from case.
     */
    fun setSelectedColor(color:Int){
        selectColor = "#" + ColorUtils.intColorToHexRGB(color)
        notifyDataSetChanged()
    }

    /**
     * Stored exactly as given and later compared with each swatch while ignoring case.
     */
    fun setSelectedColor(color:String){
        selectColor = color
        notifyDataSetChanged()
    }

    fun getSelectedColor():String{
        return selectColor
    }

    interface OnItemClickListener {
        /**
         * 显示更多
         */
        fun showMore()
        /**
         * 添加颜色
         */
        fun addColor()
        /**
         * 颜色选择
         */
        fun selectColor(color:String)

    }
}
