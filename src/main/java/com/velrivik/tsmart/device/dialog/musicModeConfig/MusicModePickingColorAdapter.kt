/*
 * Shows a list of hex color strings as polygon swatches, followed by an add tile while fewer than
 * ten colors are held. The add tile opens a color selection dialog and appends the chosen color
 * prefixed with #. Each swatch's delete icon removes that entry. getColors returns the adapter's
 * own list object, so later edits show through it.
 */
package com.velrivik.tsmart.device.dialog.musicModeConfig

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.views.dialog.selectColor.SelectColorDialog
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class MusicModePickingColorAdapter(context: Context) : BaseRvAdapter<String>(context) {


    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_ADD = 2
    }


    /**
     * The add tile sits one index past the last color and exists only below ten colors. For
     * example, with 3 colors, position 3 is TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.size < 10 && position == data.size) TYPE_ADD else TYPE_NORMAL
    }


    /**
     * Below ten colors there is one extra slot for the add tile. At ten, the count equals the list
     * size, so the tile disappears.
     */
    override fun getItemCount(): Int {
        return if (data.size < 10) data.size + 1 else data.size
    }


    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == TYPE_ADD) R.layout.item_color_add else R.layout.item_music_mode_picking_color
    }

    private var dialog: SelectColorDialog? = null
    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        when(getItemViewType(position)) {
            TYPE_NORMAL -> {
                h?.getView<PolygonView>(R.id.polygon_color)?.apply {
                    // Color.parseColor throws on a string it cannot parse, so every entry must be
                    // a color string it accepts.
                    setPolygonColor(Color.parseColor(data[position]))
                }
                h?.getView<ImageView?>(R.id.iv_delete)?.apply {
                    setOnClickListener {
                        // Reads the holder's current adapter position rather than the bound
                        // position, because removals shift rows after they are bound.
                        data.removeAt(h.adapterPosition)
                        notifyDataSetChanged()
                    }
                    // The delete icon is hidden when only one color remains, so this screen cannot
                    // empty the list.
                    if (data.size <= 1) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }

            TYPE_ADD -> {
                h?.getView<ImageView?>(R.id.btn_add)?.apply {
                    setOnClickListener {
                        dialog = SelectColorDialog.Builder(this@MusicModePickingColorAdapter.context)
                            .setColorSelectListener { color ->
                                if (data.size < 10) {
                                    // The limit is checked again when a color arrives, which keeps
                                    // the list at ten entries at most.
                                    data.add("#${ColorUtils.intColorToHexRGB(color)}")
                                    notifyDataSetChanged()
                                }
                            }
                            .build()
                        dialog?.show()
                    }
                }
            }
        }
    }

    fun getColors(): List<String> {
        return data
    }

}
