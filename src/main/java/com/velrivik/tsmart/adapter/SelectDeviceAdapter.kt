/*
 * Sectioned list adapter for choosing a device. Header rows show a String title. Content rows show
 * a TBDevice's image path through Glide, along with its model and device name. Items of any other
 * type are not bound.
 */
package com.velrivik.tsmart.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.SectionDataEntity
import com.velrivik.tsmart.home.R

class SelectDeviceAdapter(
    sectionHeadResId: Int,
    layoutResId: Int,
    data: MutableList<SectionDataEntity>
) : BaseSectionQuickAdapter<SectionDataEntity, BaseViewHolder>(sectionHeadResId, layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: SectionDataEntity) {
        item.`object`?.let {
            // Only TBDevice items are drawn; the explicit casts below repeat this type check.
            if (item.`object` is TBDevice) {
                val image = helper.getView<ImageView>(R.id.device_type_image)
                Glide.with(context).load((item.`object` as TBDevice).imagePath).into(image)
                helper.setText(R.id.device_type_text, (item.`object` as TBDevice).model)
                helper.setText(R.id.device_description_text, (item.`object` as TBDevice).deviceName)
            }
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: SectionDataEntity) {
        item.`object`?.let {
            if (item.`object` is String) {
                helper.setText(R.id.tv_title, item.`object` as String)
            }
        }
        // The divider is hidden only on the first row. It is set both ways because recycled
        // headers keep their old visibility.
        if (helper.layoutPosition == 0) helper.setVisible(R.id.line, false) else helper.setVisible(R.id.line, true)
    }
}
