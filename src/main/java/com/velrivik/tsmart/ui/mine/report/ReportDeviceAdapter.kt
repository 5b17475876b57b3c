/*
 * Binds a sectioned report list: header rows show a title and a divider, and device rows show a
 * device's image, model and name, each filled only when the row's payload has the expected type.
 */
package com.velrivik.tsmart.ui.mine.report

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.SectionDataEntity
import com.velrivik.tsmart.home.R

class ReportDeviceAdapter(sectionHeadResId: Int, layoutResId: Int, data: MutableList<SectionDataEntity>) :
    BaseSectionQuickAdapter<SectionDataEntity, BaseViewHolder>(sectionHeadResId, layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SectionDataEntity) {
        // Rows whose payload is not a TBDevice are skipped, and their image and text views are
        // left unchanged.
        item.`object`.takeIf { it is TBDevice }?.apply {
            helper.getView<ImageView>(R.id.device_type_image).apply {
                Glide.with(this@ReportDeviceAdapter.context).load((item.`object` as TBDevice).imagePath).into(this)
            }
            helper.setText(R.id.device_type_text, (item.`object` as TBDevice).model)
            helper.setText(R.id.device_description_text, (item.`object` as TBDevice).deviceName)
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: SectionDataEntity) {
        item.`object`.takeIf { it is String }?.apply {
            helper.setText(R.id.tv_title, item.`object` as String?)
        }
        // The divider is hidden only for the header at adapter position 0, so the first section
        // has no line above its title while every later section shows one.
        if(helper.layoutPosition == 0) helper.setVisible(R.id.line, false) else helper.setVisible(R.id.line, true)
    }
}
