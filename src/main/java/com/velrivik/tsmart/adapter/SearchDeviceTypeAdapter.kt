/*
 * Binds TBProduct search results into the shared device_type_list_item layout, showing the product
 * image through Glide and the model and name as text.
 */
package com.velrivik.tsmart.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.home.R

class SearchDeviceTypeAdapter(context: Context) : BaseRvAdapter<TBProduct>(context) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_type_list_item
    }

    override fun convert(h: BaseRvHolder?, entity: TBProduct?, position: Int) {
        // Asserting the holder non-null here lets the next two lines use it without safe calls;
        // the entity fields may still be null.
        Glide.with(context).load(entity?.image).into(h?.getView<ImageView>(R.id.device_type_image)!!)
        h.getView<TextView>(R.id.device_type_text).text = entity?.model
        h.getView<TextView>(R.id.device_description_text).text = entity?.name
    }
}
