/*
 * Lists scale users in a dialog and appends an add-user slot while the list holds fewer than 8 of
 * them. The item type picks the layout: type 1 is a user row and type 2 is the trailing add slot.
 * onBindViewHolder fills user rows through setUserUI and attaches a click handler to each item.
 * Clicks reach itemClickListener as addUser for the trailing slot, or as switchUser for a user not
 * yet marked current. setCurrentUser then moves the selected flag in place and redraws the list.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class ScaleUserDialogAdapter(val context: Context, val data: List<ScaleUserEntity>) : RecyclerView.Adapter<ScaleUserDialogAdapter.ScaleUserViewHolder>() {

    var itemClickListener: OnUserListClickListener? = null

    /**
     * With 3 users the count is 4, and position 3, which equals data.size, gets type 2. With 8
     * users no position reaches 8, so every item is type 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (data.size < 8 && position == data.size) {
            return 2
        }
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScaleUserViewHolder {
        val layout = if (viewType == 1) {
            R.layout.item_scale_user_in_dialog
        } else {
            R.layout.item_add_scale_user_in_dialog
        }
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return ScaleUserViewHolder(view)
    }

    // An extra "add user" item follows the users unless the list holds 8 of them
    override fun getItemCount(): Int {
        return if (data.size == 8) {
            data.size
        } else {
            data.size + 1
        }
    }

    override fun onBindViewHolder(holder: ScaleUserViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            if (data.size == 8) {
                setUserUI(holder, data[position])
            } else if (position < data.size) {
                setUserUI(holder, data[position])
            } else {
                holder.ivDefIcon.visibility = View.VISIBLE
                holder.ivDefIcon.setImageResource(R.drawable.vontscale_add_icon)
            }
        }
        // The listener captures the position at bind time. The trailing slot asks for a new user,
        // and a tap on the user already marked current does nothing.
        holder.itemView.setOnClickListener {
            if (data.size != 8 && position >= data.size) {
                itemClickListener?.addUser()
            } else {
                if (data[position]?.selected != 1) {
                    itemClickListener?.switchUser(data[position])
                }
            }
        }
    }

    /**
     * A non-empty headUrl hides the default icon and loads the avatar bitmap into the PolygonView
     * through Glide; otherwise the default drawable is shown. The current sign is visible only
     * when selected equals 1.
     */
    private fun setUserUI(holder: ScaleUserViewHolder, entity: ScaleUserEntity) {
        if (!TextUtils.isEmpty(entity.headUrl)) {
            holder.ivDefIcon.visibility = View.GONE
            Glide.with(context).asBitmap().load(entity.headUrl).apply(options).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    holder.userIcon.setImage(resource)
                }
            })
        } else {
            holder.ivDefIcon.setImageResource(R.drawable.vontscale_default_icon)
            holder.ivDefIcon.visibility = View.VISIBLE
        }
        holder.tvName.text = entity.nickname
        if (entity.selected == 1) {
            holder.currentSign.visibility = View.VISIBLE
        } else {
            holder.currentSign.visibility = View.GONE
        }
    }

    /**
     * Marks the entity with the matching userId as selected and every other entity as not. It
     * changes the entities held in the list in place and calls notifyDataSetChanged inside the
     * loop.
     */
    fun setCurrentUser(userId: String) {
        data.forEach { entity ->
            if (entity.userId == userId) {
                entity.selected = 1
            } else {
                entity.selected = 0
            }
            notifyDataSetChanged()
        }
    }


    /**
     * The views are looked up once per holder and reused each time the holder is bound again.
     */
    class ScaleUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userIcon = view.findViewById<PolygonView>(R.id.user_icon)
        val ivDefIcon = view.findViewById<ImageView>(R.id.iv_def_icon)
        val currentSign = view.findViewById<ImageView>(R.id.current_sign)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
    }

    interface OnUserListClickListener {
        fun addUser()
        fun switchUser(user: ScaleUserEntity)
    }

    /**
     * Placeholder, fallback and error all use the default icon, so a pending, null or failing load
     * shows it.
     */
    var options = RequestOptions().placeholder(R.drawable.vontscale_default_icon)
            .fallback(R.drawable.vontscale_default_icon)
            .error(R.drawable.vontscale_default_icon)

}
