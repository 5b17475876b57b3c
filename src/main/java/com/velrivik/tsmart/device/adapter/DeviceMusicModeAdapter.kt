/*
 * Shows a fixed row of five music modes, highlights the one at currentMode and reports taps
 * through MusicModeClickListener. The String entities are never read: position alone picks each
 * row's icon, label and edit button. Tapping a row's background makes it the current mode, which
 * redraws every row through the setter before the listener hears of it. The edit button reports
 * its position without changing the selection.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class DeviceMusicModeAdapter(context: Context) : BaseRvAdapter<String>(context) {


    /**
     * Index of the selected mode, from 0 to 4. Any assignment, even of the same value, redraws
     * every row.
     */
    var currentMode: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * onSelected receives the new currentMode; onEdit receives the row whose edit button was
     * tapped.
     */
    interface MusicModeClickListener {
        fun onSelected(position: Int)
        fun onEdit(position: Int)
    }

    var musicModeClickListener: MusicModeClickListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_device_music_mode
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.let {
            val background = h.getView<PolygonView>(R.id.background)
            // The selected row gets a black polygon and the others a transparent one. Both
            // branches are needed because rows are recycled.
            if (position == currentMode) {
                background.setPolygonColor(ContextCompat.getColor(context, R.color.black))
            } else {
                background.setPolygonColor(ContextCompat.getColor(context, R.color.transparency))
            }
            val icon = h.getView<ImageView>(R.id.iv_icon)
            val edit = h.getView<ImageView>(R.id.btn_edit)
            val name = h.getView<TextView>(R.id.tv_name)
            when (position) {
                0 -> {
                    icon.setImageResource(R.drawable.selector_for_music_mode_rhythm)
                    name.setText(R.string.music_mode_rhythm)
                    edit.visibility = View.VISIBLE
                }
                1 -> {
                    icon.setImageResource(R.drawable.selector_for_music_mode_rolling)
                    name.setText(R.string.music_mode_rolling)
                    edit.visibility = View.VISIBLE
                }
                2 -> {
                    icon.setImageResource(R.drawable.selector_for_music_mode_fountain)
                    name.setText(R.string.music_mode_fountain)
                    edit.visibility = View.VISIBLE
                }
                3 -> {
                    icon.setImageResource(R.drawable.selector_for_music_mode_piano)
                    name.setText(R.string.music_mode_piano_key)
                    edit.visibility = View.VISIBLE
                }
                // Energy is the only mode with no edit button.
                4 -> {
                    icon.setImageResource(R.drawable.selector_for_music_mode_energy)
                    name.setText(R.string.music_mode_energy)
                    edit.visibility = View.GONE
                }
            }
            // The selected state lets the icon's and label's state-dependent resources show the
            // highlighted look for the current mode only.
            icon.isSelected = position == currentMode
            name.isSelected = position == currentMode
            background.setOnClickListener {
                // the setter refreshes the list
                currentMode = position
                musicModeClickListener?.onSelected(currentMode)
            }
            edit.setOnClickListener {
                musicModeClickListener?.onEdit(position)
            }
        }
    }


    // fixed number of music modes
    override fun getItemCount(): Int {
        return 5
    }
}
