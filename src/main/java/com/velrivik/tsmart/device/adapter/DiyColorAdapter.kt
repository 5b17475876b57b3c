/*
 * Keeps an editable list of custom colors as ints and draws each one as a polygon swatch. Colors
 * come in as hex strings through updateColors, replacing the list, or as ints through addColors,
 * appended and capped at ten. They go out as lowercase '#'-prefixed strings through getColors.
 * Tapping a swatch removes it and reports the remaining count to onItemRemoveListener.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class DiyColorAdapter(val context: Context) : RecyclerView.Adapter<DiyColorAdapter.DiyColorViewHolder>() {

    class DiyColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val polygonColor: PolygonView = view.findViewById(R.id.polygon_color)
    }

    interface OnItemRemoveListener {
        fun onRemove(itemSize: Int)
    }

    var onItemRemoveListener: OnItemRemoveListener? = null
    private val colors: ArrayList<Int> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiyColorViewHolder {
        return DiyColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_diy_color, parent, false))
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: DiyColorViewHolder, position: Int) {
        Log.i("ColorLog", "color == ${colors[position]}")
        holder.polygonColor.setPolygonColor(colors[position])
        // tapping a color removes it
        holder.itemView.setOnClickListener {
            // The position is captured at bind time. notifyItemRangeChanged re-binds the later
            // rows so their captured positions shift down after a removal, and the bounds check
            // drops stale taps.
            if (position < colors.size) {
                colors.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, itemCount - position)
                onItemRemoveListener?.onRemove(itemCount)
            }
        }
    }

    fun updateColors(colors: List<String>) {
        this.colors.clear()
        colors.forEach {
            // Color.parseColor throws IllegalArgumentException on an unrecognised string, leaving
            // the list partly filled after the clear.
            this.colors.add(Color.parseColor(it))
        }
        notifyDataSetChanged()
    }


    fun addColors(colors: ArrayList<Int>) {
        this.colors.addAll(colors)
        // keep at most 10 colors
        if (this.colors.size > 10) {
            // Keeps the first ten, so extra new colors are dropped: 8 existing plus 5 added keeps
            // the 8 and the first 2 new ones.
            val newColors = this.colors.take(10)
            this.colors.clear()
            this.colors.addAll(newColors)
        }
        Log.i("DiyColor", "addColors: notifyDataSetChanged")
        notifyDataSetChanged()
    }

    fun getColors(): ArrayList<String> {
        return arrayListOf<String>().apply {
            colors.forEach {
                add("#${ColorUtils.intColorToHexRGB(it).lowercase()}")
            }
        }
    }

    /**
     * Does the same as assigning onItemRemoveListener directly.
     */
    fun setRemoveListener(onItemRemoveListener: OnItemRemoveListener) {
        this.onItemRemoveListener = onItemRemoveListener
    }
}
