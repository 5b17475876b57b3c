/*
 * Binds guide rows. Each item layout holds both an image view and a text view, and convert shows
 * whichever one matches the entity's isImage flag, loading res as either a drawable or a string.
 */
package com.velrivik.tsmart.device.ui.setting.userGuideActivity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.device.R

class UserGuideAdapter(context: Context, data: ArrayList<UserGuideEntity>) :
    BaseRvAdapter<UserGuideEntity>(context, data) {

    override fun getLayoutViewId(viewType: Int) = R.layout.item_user_guide

    override fun convert(h: BaseRvHolder?, entity: UserGuideEntity?, position: Int) {
        // A row layout that lacks either view fails fast with a NullPointerException instead of
        // binding half a row.
        val imageView = h?.getView<ImageView>(R.id.image) ?: throw NullPointerException()
        val textView = h.getView<TextView>(R.id.text) ?: throw NullPointerException()
        entity?.let {
            if (it.isImage) {
                // Both visibilities are set on every bind, because a recycled row may still carry
                // the state of the other kind.
                imageView.visibility = View.VISIBLE
                textView.visibility = View.GONE
                imageView.setImageResource(entity.res)
            } else {
                imageView.visibility = View.GONE
                textView.visibility = View.VISIBLE
                textView.setText(entity.res)
            }
        }
    }

}
