/*
 * Shows the user's DIY gradient effects as rows, each with up to seven colour swatches, a style
 * label, a name and a selected flag, and tracks one selection as both an entity (selectedEffect)
 * and a list index (selectedIndex, -1 for none). The selection changes in three ways: tapping a
 * row, which also calls onSelect, or calling updateSelectedEffect, or calling updateDate, which
 * finds the stored entity again by equality in the new list. deleteEffect and updateEffect change
 * rows in place. The edit icon hands the row's entity and position to onEdit.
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
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

/**
 * 我的DIY渐变效果adapter
 */
class DiyEffectAdapter(val context: Context) :
    BaseRecyclerAdapter<DiyEffectEntity>(context, R.layout.item_diy_effect_1) {

    /**
     * 当前选中的效果，不需要Set或者Get方法
     */
    private var selectedEffect: DiyEffectEntity? = null

    /**
     * 当前选中的效果在集合中的下标
     */
    private var selectedIndex = -1

    /**
     * 删除DIY渐变
     */
    fun deleteEffect(index: Int) {
        this.items.removeAt(index)
        notifyItemRemoved(index)
        // The selection and the rows below move up one, and those rows take their new positions.
        if (selectedIndex == index) selectedIndex = -1 else if (selectedIndex > index) selectedIndex--
        notifyItemRangeChanged(index, items.size - index)
    }

    /**
     * 更新DIY渐变
     */
    fun updateEffect(index: Int, new: DiyEffectEntity) {
        // Fields are copied onto the entity already in the list instead of replacing it, so the
        // same object stays at this index and selectedIndex needs no change.
        val entity = items[index]
        entity.name = new.name
        entity.style = new.style
        entity.colors = new.colors
        entity.speed = new.speed
        notifyItemChanged(index)
    }

    /**
     * 获取当前选中的DIY渐变在集合中的下标
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * 更新当前选中的DIY渐变
     */
    fun updateSelectedEffect(diyEffectEntity: DiyEffectEntity) {
        // If an equal effect is already selected and its index is known, the method returns
        // without a full redraw.
        selectedEffect?.let {
            if (it == diyEffectEntity && selectedIndex != -1) {
                Log.i("EffectLog", "更新的和选中的一样")
                return
            }
        }
        // The entity is stored even when no item equals it; selectedIndex then keeps its old value
        // and no refresh happens, but a later updateDate can still find it.
        selectedEffect = diyEffectEntity
        for ((index, effect) in items.withIndex()) {
            selectedEffect?.let {
                if (effect == it) {
                    Log.i("EffectLog", "index == $index")
                    selectedIndex = index
                    // A full refresh is used because the previously selected row must also clear
                    // its flag.
                    notifyDataSetChanged()
                    return
                }
            }
        }

    }

    /**
     * Replaces the whole list; if no new item equals the stored selectedEffect, selectedIndex
     * keeps its previous value.
     */
    fun updateDate(data: List<DiyEffectEntity>) {
        // The copy keeps later removals by deleteEffect out of the caller's list.
        this.items = data.toMutableList()
        notifyDataSetChanged()
        for ((index, it) in items.withIndex()) {
            if (selectedEffect != null && it == selectedEffect) {
                Log.i("EffectLog", "index == $index")
                selectedIndex = index
                notifyDataSetChanged()
                return
            }
        }
    }

    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        val ivLight: ImageView = holder.getView<ImageView>(R.id.iv_flag)!!
        val tvName: TextView = holder.getView<TextView>(R.id.tv_name)!!
        val ivEdit: ImageView = holder.getView<ImageView>(R.id.iv_edit)!!
        val tvFully: TextView = holder.getView<TextView>(R.id.tv_style)!!
        val tvMore: TextView = holder.getView<TextView>(R.id.tv_more)!!
        val colorLayout: LinearLayout = holder.getView<LinearLayout>(R.id.layout_color)!!
        val underline: View = holder.getView<View>(R.id.underline)!!

        val effect = items[position]
        // 设置颜色
        if (effect.colors.size > 7) {
            tvMore.visibility = View.VISIBLE
        } else {
            tvMore.visibility = View.GONE
        }
        for (i in 0..6) {
            val view = colorLayout.getChildAt(i) as PolygonView
            if (i < effect.colors.size) {
                view.visibility = View.VISIBLE
                view.setStroke(1)
                // Colours may arrive with or without a leading '#', so "FF0000" and "#FF0000" both
                // parse. Color.parseColor throws on text it cannot read.
                if (effect.colors[i].contains("#")) {
                    view.setPolygonColor(Color.parseColor("${effect.colors[i]}"))
                } else {
                    view.setPolygonColor(Color.parseColor("#${effect.colors[i]}"))
                }
            } else {
                view.visibility = View.GONE
            }
        }

        // 设置是否选中
        ivLight.isSelected = selectedIndex == position
        // 设置名称
        tvName.text = effect.name
        // 设置效果
        tvFully.text = when (effect.style) {
            // Style codes 1 to 4 map to labels, and any other code shows an empty label.
            1 -> context.getString(R.string.fade)
            2 -> context.getString(R.string.jumping)
            3 -> context.getString(R.string.twinkle)
            4 -> context.getString(R.string.combo)
            else -> {
                ""
            }
        }
        // 编辑
        ivEdit.setOnClickListener {
            // The position is the one captured at bind time.
            diyEffectOperationListener?.onEdit(effect, position)
        }

        // A tap sets both selection fields directly and redraws every row. onSelect fires even
        // when the row was already selected.
        holder.itemView.setOnClickListener {

            selectedEffect = effect
            selectedIndex = position
            notifyDataSetChanged()

            diyEffectOperationListener?.onSelect(effect)
        }
        // Only the last row hides its divider.
        if (position == items.size - 1) {
            underline.visibility = View.GONE
        } else {
            underline.visibility = View.VISIBLE
        }

    }

    /**
     * When this is null, taps still change the selection but nobody is told.
     */
    var diyEffectOperationListener: DiyEffectOperationListener? = null

    interface DiyEffectOperationListener {
        fun onEdit(effect: DiyEffectEntity, position: Int)

        fun onSelect(effect: DiyEffectEntity)
    }
}
