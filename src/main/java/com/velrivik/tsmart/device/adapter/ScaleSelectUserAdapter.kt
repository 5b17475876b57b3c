/*
 * Binds scale users into rows with an avatar, nickname, email and a check mark, so one user can be
 * picked. The pick is held in selectedUser and compared by userId at bind time. Clicking a row
 * stores that entity, tells the listener and refreshes all rows so the check moves.
 * getSelectedUser returns the pick, or null before any click.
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

class ScaleSelectUserAdapter(context: Context) : BaseRvAdapter<ScaleUserEntity>(context) {
    //当前选中的user
    private var selectedUser: ScaleUserEntity? = null
    /**
     * Glide shows this drawable while loading, for a null model and on a failed request.
     */
    var options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.scale_history_pop_metabolivage) // 占位图
        .fallback(R.drawable.scale_history_pop_metabolivage) // 当url为空时显示
        .error(R.drawable.scale_history_pop_metabolivage) // 请求异常时显示
    public var selectedUserListener: SelectedUserListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_scale_users
    }

    /**
     * h may be null, and then nothing is bound.
     */
    override fun convert(h: BaseRvHolder?, entity: ScaleUserEntity, position: Int) {
        h?.let {
            // A non-empty headUrl hides the default icon and later puts the loaded bitmap into
            // iv_icon; otherwise the default icon is shown.
            if (!TextUtils.isEmpty(entity.headUrl)) {
                h.getView<ImageView>(R.id.iv_def_icon)?.visibility = View.GONE
                Glide.with(context)
                    .asBitmap()
                    .load(entity.headUrl)
                    .apply(options)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap, transition: Transition<in Bitmap>?,
                        ) {
                            h.getView<PolygonView>(com.velrivik.tsmart.device.R.id.iv_icon)
                                ?.setImage(resource)
                        }
                    })
            } else {
                h.getView<ImageView>(R.id.iv_def_icon)?.visibility = View.VISIBLE
            }
            h.getView<TextView>(R.id.tv_user_name)?.text = entity.nickname
            h.getView<TextView>(R.id.tv_mail)?.text = entity.email
            // The check is compared by userId rather than by object, so a new copy of the selected
            // user still shows as checked.
            h.getView<ImageView>(R.id.iv_checked)?.isSelected = selectedUser?.userId == entity.userId

            h.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener runs before the refresh, and notifyDataSetChanged rebinds every
                    // row so the previous check clears.
                    selectedUser = entity
                    selectedUserListener?.onSelected(entity)
                    notifyDataSetChanged()
                }
            })
        }
    }

    interface SelectedUserListener {
        fun onSelected(user: ScaleUserEntity)
    }

    fun getSelectedUser(): ScaleUserEntity? {
        return selectedUser
    }
}
