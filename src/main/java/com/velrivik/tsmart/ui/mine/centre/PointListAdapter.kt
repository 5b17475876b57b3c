/*
 * Binds each PointHistroy entry to item_poin_history for the points history screen, and
 * LoadMoreModule gives it the load-more footer used there.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.base.net.entity.PointHistroy
import com.velrivik.tsmart.home.R

class PointListAdapter : BaseQuickAdapter<PointHistroy, BaseViewHolder>(R.layout.item_poin_history), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PointHistroy) {
        holder.getView<TextView>(R.id.point_operate)!!.text = item.ruleName
        holder.getView<TextView>(R.id.point_time)!!.text = item.createDate
        // Positive changes get an explicit plus sign, so 5 shows "+5". Zero and negative values
        // print as they are, so -5 shows "-5".
        if (item.variationPoint > 0) {
            holder.getView<TextView>(R.id.point_value)!!.text = "+" + item.variationPoint
        } else {
            holder.getView<TextView>(R.id.point_value)!!.text = item.variationPoint.toString()
        }
    }
}
