/*
 * Binds each Order to an item_order_history row, showing the first picture through Glide, the
 * commodity name, creation date, quantity and a shipping label. Implementing LoadMoreModule gives
 * the adapter the loadMoreModule that RedeemHistroyActivity uses for paging.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.base.net.entity.Order
import com.velrivik.tsmart.home.R

class RedeemListAdapter :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order_history), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Order) {
        // Only the first picture URL is loaded. An empty list skips the Glide call entirely.
        if ( item.pictureUrl.isNotEmpty())
             Glide.with(context).load(item.pictureUrl[0]).into(holder.getView<ImageView>(R.id.iv_product))

        (holder.getView(R.id.product_name) as TextView).text = item.commodityName
        (holder.getView(R.id.order_time) as TextView).text = item.createDate
        (holder.getView(R.id.order_num) as TextView).text = item.commodityNum.toString()
        // Only expressStatus 1 counts as shipped. Any other value, such as 0 or 2, shows
        // "Unshipped" in the other tip colour.
        if (item.expressStatus == 1) {
            (holder.getView(R.id.order_state) as TextView).text = "Shipped"
            (holder.getView(R.id.order_state) as TextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_tips_00AAE3
                )
            )
        } else {
            (holder.getView(R.id.order_state) as TextView).text = "Unshipped"
            (holder.getView(R.id.order_state) as TextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_tips_de4343
                )
            )
        }
    }
}
