/*
 * Binds Product items to user_product_item, showing the first picture through Glide with the given
 * context, along with the product name and its point cost.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.net.entity.Product
import com.velrivik.tsmart.home.R

class ProductAdatper(val context: Context) : BaseRecyclerAdapter<Product>(context, R.layout.user_product_item) {


    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        // The !! expects position to lie within the adapter's items.
        val product = getItem(position)!!
        // Only the first picture URL is loaded, and products without pictures skip the Glide call.
        if (product.pictureUrl.isNotEmpty()) {
            Glide.with(context)
                    .load(product.pictureUrl[0])
                    .into(holder.getView<ImageView>(R.id.product_image)!!)
        }
        holder.getView<TextView>(R.id.product_name)!!.text = product.commodityName
        // The point cost is shown as a bare number with no unit text.
        holder.getView<TextView>(R.id.product_value)!!.text = product.commodityPoint.toString()
    }
}
