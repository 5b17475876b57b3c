/*
 * Shows a list of scale users in a focusable popup built around a vertical RecyclerView, and hands
 * the caller's click listener to the adapter so item taps reach the caller. The popup's height
 * depends on the default display's pixel height: WRAP_CONTENT when the screen is shorter than the
 * 268dp figure, and that figure otherwise.
 */
package com.velrivik.tsmart.device.dialog.scaleUser

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ScaleUserDialogAdapter

class ScaleUserPopupWindow(
    context: Context,
    userList: List<ScaleUserEntity>,
    itemClickListener: ScaleUserDialogAdapter.OnUserListClickListener
) : PopupWindow() {

    init {
        // These starting sizes are provisional; the height is set again below once the display
        // metrics have been read.
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false
        isFocusable = true
        // Fully transparent, so only the inflated layout draws anything.
        setBackgroundDrawable(ColorDrawable(0x00000000))

        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_scale_user, null, false)
        val rvUser = view.findViewById<RecyclerView>(R.id.rcv_user_list)
        val userDialogAdapter = ScaleUserDialogAdapter(context, userList)
        rvUser.run {
            adapter = userDialogAdapter
            layoutManager = LinearLayoutManager(context)
        }
        userDialogAdapter.itemClickListener = itemClickListener
        contentView = view
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // Fills dm with the default display's size in pixels, which the height check below
        // compares against.
        manager.getDefaultDisplay().getMetrics(dm)
        // Cap the popup at 268dp unless the screen is shorter than that
        if (dm.heightPixels < DensityUtil.dip2px(context, 268f)) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            height = DensityUtil.dip2px(context, 268f)
        }
    }
}
