/*
 * Lists effect names and tracks the selected index. Tapping a row stores its position in
 * currentEffect and redraws every row.
 */
package com.velrivik.tsmart.device.dialog.musicModeConfig

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.device.R

class MusicEffectAdapter(
    context: Context,
    effectList: ArrayList<String>,
    var currentEffect: Int
) : BaseRvAdapter<String>(context, effectList) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_music_mode_effect
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        h?.getView<TextView>(R.id.tv_effect)!!.apply {
            text = entity
            // Selection is matched by index only, so a currentEffect outside the list leaves no
            // row marked.
            isSelected = position == currentEffect
        }
        h?.itemView?.setOnClickListener {
            currentEffect = position
            notifyDataSetChanged()
        }
    }
}
