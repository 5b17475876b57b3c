/*
 * Shows each ScaleUserEntity in the base adapter's list as an item_scale_users row with avatar,
 * nickname, email and a checked mark. convert fills one row and loads a non-empty headUrl through
 * Glide with the shared options. setSelected rewrites the selected flag of every entry and then
 * rebinds all rows, so the checked mark follows the last call.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class ScaleUserAdapter(context: Context) : BaseRvAdapter<ScaleUserEntity>(context) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_scale_users
    }

    override fun convert(h: BaseRvHolder?, entity: ScaleUserEntity?, position: Int) {
        h?.let {
            // An empty or null headUrl skips Glide and shows the default icon view. Otherwise that
            // view is hidden, and the bitmap goes to the PolygonView once Glide delivers it.
            if (!TextUtils.isEmpty(entity?.headUrl)) {
                h.getView<ImageView>(R.id.iv_def_icon)?.visibility = View.GONE
                Glide.with(context).asBitmap().load(entity?.headUrl).apply(options).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        h.getView<PolygonView>(R.id.iv_icon)?.setImage(resource)
                    }
                })
            } else {
                h.getView<ImageView>(R.id.iv_def_icon)?.visibility = View.VISIBLE
            }
            h.getView<TextView>(R.id.tv_user_name)?.text = entity?.nickname
            h.getView<TextView>(R.id.tv_mail)?.text = entity?.email
            // The mark is on only when selected equals 1, so a null entity or any other value
            // leaves it off.
            h.getView<ImageView>(R.id.iv_checked)?.isSelected = entity?.selected == 1
        }
    }

    var options = RequestOptions().placeholder(R.drawable.scale_users_headicon)
            .fallback(R.drawable.scale_users_headicon)
            .error(R.drawable.scale_users_headicon)

    /**
     * Sets selected to 1 on every entity whose userId matches and 0 on all the rest. An id that
     * matches no entity clears every mark.
     */
    fun setSelected(userId: String) {
        data.forEach {
            if (it.userId == userId) {
                it.selected = 1
            } else {
                it.selected = 0
            }
        }
        notifyDataSetChanged()
    }
}
