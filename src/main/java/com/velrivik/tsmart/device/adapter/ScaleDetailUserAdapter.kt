/*
 * Shows scale users as fixed-size tiles in a RecyclerView. Each tile takes the width passed to the
 * constructor, loads the user's head image with Glide into a PolygonView or shows a default icon,
 * and marks the user whose selected flag is 1. Clicking a tile passes the user bound at that
 * position to the listener's switchUser. setCurrentUser rewrites every user's selected flag from a
 * userId, and updateData replaces the list; both refresh all tiles.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class ScaleDetailUserAdapter(val context: Context, val width: Float) :
    RecyclerView.Adapter<ScaleDetailUserAdapter.ScaleUserViewHolder>() {
    private val data = ArrayList<ScaleUserEntity>()
    var itemClickListener: OnUserListClickListener? = null
    /**
     * Glide shows the default icon while loading, for a null model and on a failed request.
     */
    var options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.vontscale_default_icon) // 占位图
        .fallback(R.drawable.vontscale_default_icon) // 当url为空时显示
        .error(R.drawable.vontscale_default_icon) // 请求异常时显示

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScaleUserViewHolder {
        return ScaleUserViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_scale_detail_page_user, parent, false)
        )
    }

    /**
     * Tile size is reapplied on every bind so recycled views keep the same size: the width comes
     * from the constructor value and the height from DensityUtil.dip2fpx(context, 43f), both
     * truncated to whole pixels.
     */
    override fun onBindViewHolder(holder: ScaleUserViewHolder, position: Int) {
        Log.i("ScaleUserLog", "width == " + width)
        holder.itemView.layoutParams.also {
            it.height = (DensityUtil.dip2fpx(context, 43f).toInt())
            it.width = width.toInt()
            holder.itemView.layoutParams = it
        }
        // A position inside data shows that user, while a position at or past data.size gets the
        // add icon instead.
        if (data.size == 8) {
            val item = data[position]
            setUserUI(holder, item)
        } else {
            if (position < data.size) {
                val item = data[position]
                setUserUI(holder, item)
            } else {
                holder.ivDefIcon.visibility = View.VISIBLE
                holder.ivDefIcon.setImageResource(R.drawable.vontscale_add_icon)
            }
        }
        // position is captured at bind time, so the click reports the user who held that position
        // when the tile was bound.
        holder.itemView.setOnClickListener {
            itemClickListener?.switchUser(data[position])
        }
    }

    private fun setUserUI(holder: ScaleUserViewHolder, entity: ScaleUserEntity) {
        // With a non-empty head URL the default icon is hidden, and the bitmap is set on userIcon
        // once Glide delivers it.
        if (!TextUtils.isEmpty(entity.headUrl)) {
            holder.ivDefIcon.visibility = View.GONE
            Glide.with(context)
                .asBitmap()
                .load(entity.headUrl)
                .apply(options)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        holder.userIcon.setImage(resource)
                    }
                })
        } else {
            holder.ivDefIcon.setImageResource(R.drawable.vontscale_default_icon)
            holder.ivDefIcon.visibility = View.VISIBLE
        }
        // Only the value 1 counts as current, and any other value hides the marker.
        if (entity.selected == 1) {
            holder.currentSign.visibility = View.VISIBLE
        } else {
            holder.currentSign.visibility = View.GONE
        }
    }

    class ScaleUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userIcon: PolygonView = view.findViewById(R.id.user_icon)
        val ivDefIcon: ImageView = view.findViewById(R.id.iv_def_icon)
        val currentSign: PolygonView = view.findViewById(R.id.current_sign)
    }

    interface OnUserListClickListener {
        fun switchUser(user: ScaleUserEntity)
        fun addUser()
    }

    /**
     * Users whose userId matches get 1 and all others get 0, so with no match every flag becomes
     * 0.
     */
    fun setCurrentUser(userId: String) {
        data.forEach {
            if (it.userId == userId) {
                it.setSelected(1)
            } else {
                it.setSelected(0)
            }
            notifyDataSetChanged()
        }
    }

    fun updateData(list: List<ScaleUserEntity>) {
        Log.i("ScaleUserLog", "data.size == " + data.size)
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}
