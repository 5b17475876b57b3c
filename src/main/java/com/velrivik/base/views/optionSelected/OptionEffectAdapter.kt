/*
 * Shows effect entries as selectable rows and tracks a single selection by effect type id rather
 * than by position. Tapping a row stores that entity's id and rebinds every row so the old
 * highlight clears. It then passes the entity to the optional listener. setSelectedIndex changes
 * the id from outside without calling the listener.
 */
package com.velrivik.base.views.optionSelected

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.DiyStyleEntity

import java.util.ArrayList

class OptionEffectAdapter(context: Context
                          , options: ArrayList<DiyStyleEntity.EffectListBean>
                          , selectedId: String) :
        BaseRvAdapter<DiyStyleEntity.EffectListBean>(context, options) {

    /**
     * Compared against each entity's effectsTypeId during binding. An id that matches no entity
     * leaves every row unselected.
     */
    var mSelectedId: String = selectedId

    override fun getLayoutViewId(viewType: Int) = R.layout.item_option_style_selected

    var itemClickListener: OnItemClickListener? = null

    override fun convert(h: BaseRvHolder?, entity: DiyStyleEntity.EffectListBean?, position: Int) {
        val tvName = h?.getView<TextView>(R.id.tv_diy_style)

        tvName?.text = entity?.effectsTypeName
        tvName?.isSelected = mSelectedId == entity?.effectsTypeId

        // The click handler is set again on each bind, so it refers to the entity bound to this
        // row at that moment.
        h?.itemView?.setOnClickListener {
            mSelectedId = entity!!.effectsTypeId
            notifyDataSetChanged()
            itemClickListener?.onItemClick(entity)
        }
    }

    fun setSelectedIndex(id: String) {
        mSelectedId = id
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(entity: DiyStyleEntity.EffectListBean?)
    }
}
