/*
 * Shows style entries as selectable rows, holding one selection as a styleId string and
 * highlighting rows by comparing ids at bind time. A tap records the row's styleId and refreshes
 * all rows before notifying the listener, so the listener sees the adapter already updated.
 * setSelectedIndex updates the selection without notifying.
 */
package com.velrivik.base.views.optionSelected

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.DiyStyleEntity

import java.util.ArrayList

class OptionStyleAdapter(context: Context
                         , options: ArrayList<DiyStyleEntity>
                         , selectedId: String) :
        BaseRvAdapter<DiyStyleEntity>(context, options) {

    var mSelectedId: String = selectedId

    override fun getLayoutViewId(viewType: Int) = R.layout.item_option_style_selected

    var itemClickListener: OnItemClickListener? = null

    override fun convert(h: BaseRvHolder?, entity: DiyStyleEntity?, position: Int) {
        val tvName = h?.getView<TextView>(R.id.tv_diy_style)

        tvName?.text = entity?.styleName
        tvName?.isSelected = mSelectedId == entity?.styleId

        h?.itemView?.setOnClickListener {
            mSelectedId = entity!!.styleId
            notifyDataSetChanged()
            itemClickListener?.onItemClick(entity)
        }
    }

    /**
     * Takes a style id, not a position. An id matching no entity clears every highlight.
     */
    fun setSelectedIndex(id: String) {
        mSelectedId = id
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(entity: DiyStyleEntity?)
    }
}
