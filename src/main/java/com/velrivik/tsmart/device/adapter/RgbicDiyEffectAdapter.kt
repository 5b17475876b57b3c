/*
 * Binds each DIY effect entity into a row that shows its name, its style and up to seven colour
 * swatches, and keeps one selected row as an index plus the selected entity. Clicking a row sets
 * the selection, refreshes every row and reports the entity to the listener. The edit icon reports
 * the entity and its bound position. updateSelectedEffect and updateDate look for the stored
 * entity in the list by equality and set selectedIndex from what they find, while deleteEffect
 * moves the index so it stays on the same entity.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class RgbicDiyEffectAdapter(val context: Context) :
    BaseRecyclerAdapter<RgbicDiyEntity>(context, R.layout.item_diy_effect_1) {
    var diyEffectOperationListener: DiyEffectOperationListener? = null
    /**
     * -1 means no row is selected; only this class writes it, through row clicks, lookups by
     * entity and deletion.
     */
    var selectedIndex = -1
        private set

    /**
     * Kept alongside selectedIndex so that the selection can be found again by equality after the
     * list is replaced.
     */
    private var selectedEffect: RgbicDiyEntity? = null

    interface DiyEffectOperationListener {
        fun onEdit(effect: RgbicDiyEntity, position: Int)
        fun onSelect(effect: RgbicDiyEntity)
    }

    override fun convert(
        holder: BaseRecyclerHolder,
        position: Int,
    ) {
        val ivFlag: ImageView = holder.getView(R.id.iv_flag)
        val tvName = holder.getView(R.id.tv_name) as TextView
        val ivEdit: ImageView = holder.getView(R.id.iv_edit)
        val tvStyle = holder.getView(R.id.tv_style) as TextView
        val tvMore = holder.getView(R.id.tv_more) as TextView
        val layoutColor = holder.getView(R.id.layout_color) as LinearLayout
        val underline: View = holder.getView(R.id.underline)
        val effect: RgbicDiyEntity = getItems().get(position)

        // colorList is a comma-separated string, and blank pieces from doubled or trailing commas
        // are dropped, so "FF0000,,00FF00," gives two colours.
        val effectList = effect.colorList.split(",").filter { it.isNotBlank() }
        if (effectList.count() > 7) {
            tvMore.visibility = View.VISIBLE
        } else {
            tvMore.visibility = View.GONE
        }
        // The text is set for any count but is only visible above seven; ten colours show "+3".
        tvMore.text = "+" + (effectList.count() - 7)
        // The layout must hold at least seven PolygonView children, and swatches past the colour
        // count are hidden so a recycled row does not keep old colours.
        for (i in 0 until 7) {
            val view = layoutColor.getChildAt(i) as PolygonView
            if (i < effectList.count()) {
                view.visibility = View.VISIBLE
                view.setStroke(1)
                // Colours may arrive with or without a leading #, and Color.parseColor throws
                // IllegalArgumentException on text it cannot parse.
                if (effectList[i].contains("#")) {
                    view.setPolygonColor(Color.parseColor(effectList[i]))
                } else {
                    view.setPolygonColor(Color.parseColor("#" + effectList[i]))
                }
            } else {
                view.visibility = View.GONE
            }
        }
        ivFlag.isSelected = selectedIndex == position
        tvName.text = effect.diyName
        tvStyle.text = effect.styleName
        ivEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                diyEffectOperationListener?.onEdit(effect, position)
            }
        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedEffect = effect
                // The position is the one captured at bind time, which deleteEffect keeps current; a
                // full refresh clears the flag on the previously selected row.
                selectedIndex = position
                notifyDataSetChanged()
                diyEffectOperationListener?.onSelect(effect)
            }
        })
        // The last row hides its divider.
        if (position == getItems().size - 1) {
            underline.visibility = View.GONE
        } else {
            underline.visibility = View.VISIBLE
        }
    }

    /**
     * index must be a valid position, because removeAt throws otherwise.
     */
    fun deleteEffect(index: Int) {
        getItems().removeAt(index)
        notifyItemRemoved(index)
        // The selection and the rows below move up one, and those rows take their new positions.
        if (selectedIndex == index) selectedIndex = -1 else if (selectedIndex > index) selectedIndex--
        notifyItemRangeChanged(index, getItems().size - index)
    }

    fun updateEffect(index: Int, entity: RgbicDiyEntity) {
    }

    fun updateSelectedEffect(selectedEffect: RgbicDiyEntity) {
        // The list is scanned again only when the entity differs from the stored one or nothing is
        // selected. If no item equals it, selectedEffect is replaced but selectedIndex keeps its
        // old value.
        if (this.selectedEffect == null || this.selectedEffect != selectedEffect || selectedIndex == -1) {
            this.selectedEffect = selectedEffect
            getItems().forEachIndexed { index, rgbicDiyEntity ->
                if (rgbicDiyEntity == this.selectedEffect) {
                    Log.i("EffectLog", "index == " + index)
                    selectedIndex = index
                    notifyDataSetChanged()
                    return
                }
            }
        } else {
            Log.i("EffectLog", "更新的和选中的一样")
        }
    }

    /**
     * Replaces the whole list, then sets selectedIndex to the first item equal to the stored
     * selectedEffect. If nothing matches, selectedIndex is left as it was.
     */
    fun updateDate(data: List<RgbicDiyEntity>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()

        getItems().forEachIndexed { index, rgbicDiyEntity ->
            if (this.selectedEffect != null && rgbicDiyEntity == this.selectedEffect) {
                Log.i("EffectLog", "index == " + index)
                selectedIndex = index
                notifyDataSetChanged()
                return
            }
        }
    }
}
