/*
 * Lists the effects of one style as selectable items and tracks the chosen one by its
 * effectsTypeId. The row whose id equals currentEffect is drawn as selected.
 */
package com.velrivik.tsmart.device.ui.rgbic.diy

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.tsmart.device.R

class DiyEffectAdapter(context: Context) : BaseRvAdapter<DiyStyleEntity.EffectListBean>(context) {

    /**
     * Every assignment redraws all rows so each one re-checks its selection. An id that matches no
     * row leaves nothing selected.
     */
    var currentEffect: String = ""
        set(effectId) {
            field = effectId
            notifyDataSetChanged()
        }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_music_mode_effect
    }

    override fun convert(h: BaseRvHolder?, entity: DiyStyleEntity.EffectListBean?, position: Int) {
        val view = h!!.getView<TextView>(R.id.tv_effect)
        view.text = entity?.effectsTypeName
        view.isSelected = entity?.effectsTypeId == currentEffect
        h.itemView.setOnClickListener {
            // The setter refreshes the list
            currentEffect = entity!!.effectsTypeId
        }
    }
}
