/*
 * Shows the DIY combo entries as a grid of cards, with one extra "add" card while there is room,
 * and passes taps back to a listener. The owner fills the list through updateStyles or addStyles,
 * and each of these redraws the whole grid. Tapping a card calls onEdit with that entry, the add
 * card calls onAdd, and the delete icon removes the entry from the list here without telling the
 * listener. The styles property exposes the same backing list, so reads see every add and delete
 * made in the grid.
 */
package com.velrivik.tsmart.device.ui.rgbic.diy

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.tsmart.device.R

class ComboAdapter(val context: Context) : RecyclerView.Adapter<ComboAdapter.DiyEffectViewHolder>() {

    private val mStyles = ArrayList<RgbicDiyEntity.ComboDtoBean>()

    var onOperationListener: OnOperationListener? = null

    /**
     * Returns the live list rather than a copy, so callers see later changes, and changes they
     * make reach the adapter without a redraw.
     */
    val styles: ArrayList<RgbicDiyEntity.ComboDtoBean>
        get() = mStyles

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiyEffectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_combo_effect, parent, false)
        return DiyEffectViewHolder(view)
    }

    // An extra "add" slot is shown while fewer than 4 combos exist
    override fun getItemCount(): Int {
        return if (mStyles.size < 4) mStyles.size + 1 else mStyles.size
    }

    override fun onBindViewHolder(holder: DiyEffectViewHolder, position: Int) {
        // The add card sits at index mStyles.size. With 2 combos getItemCount is 3, so position 2
        // becomes the add card. With 4 combos the count stays 4, so no position matches.
        if (mStyles.size <= 4 && position == mStyles.size) {
            holder.clItemEffect.visibility = View.GONE
            holder.clAdd.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                onOperationListener?.onAdd()
            }
        } else {
            holder.clItemEffect.visibility = View.VISIBLE
            holder.clAdd.visibility = View.GONE
            holder.tvEffectMain.text = mStyles[position].styleName
            holder.tvEffectSub.text = mStyles[position].effectsTypeName
            holder.itemView.setOnClickListener {
                onOperationListener?.onEdit(mStyles[position])
            }
        }
        // Deleting from a full list of 4 brings the add card back, because the full redraw
        // recomputes getItemCount.
        holder.ivDelete.setOnClickListener {
            mStyles.removeAt(position)
            notifyDataSetChanged()
        }
    }

    fun addStyles(style: RgbicDiyEntity.ComboDtoBean) {
        mStyles.add(style)
        Log.i("DiyColor", "addColors: notifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * Replaces the entries already held with the given ones.
     */
    fun updateStyles(styles: ArrayList<RgbicDiyEntity.ComboDtoBean>) {
        mStyles.clear()
        mStyles.addAll(styles)
        Log.i("DiyColor", "addColors: notifyDataSetChanged")
        notifyDataSetChanged()
    }

    fun setOperationListener(onItemRemoveListener: OnOperationListener) {
        this.onOperationListener = onItemRemoveListener
    }

    class DiyEffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEffectMain: TextView = view.findViewById(R.id.tv_effect_main)
        val tvEffectSub: TextView = view.findViewById(R.id.tv_effect_sub)
        val ivDelete: ImageView = view.findViewById(R.id.iv_delete)
        val clItemEffect: ConstraintLayout = view.findViewById(R.id.cl_item_effect)
        val clAdd: ConstraintLayout = view.findViewById(R.id.cl_add)

    }

    interface OnOperationListener {
        fun onAdd()
        fun onEdit(comboDto: RgbicDiyEntity.ComboDtoBean)
    }
}
