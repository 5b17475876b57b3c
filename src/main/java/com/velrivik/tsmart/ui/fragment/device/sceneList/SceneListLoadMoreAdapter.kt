/*
 * Fills each scene row of a load-more list from a RuleEntity, choosing the icon and controls by
 * scene type and the device label by count. BaseQuickAdapter owns the data list and calls convert
 * once per bound row. LoadMoreModule adds the library's load-more paging support to the adapter.
 */
package com.velrivik.tsmart.ui.fragment.device.sceneList

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.tsmart.home.R

/**
 * Open so that screens can subclass it, for example to add click handling. Rows are inflated from
 * item_scene_list.
 */
open class SceneListLoadMoreAdapter: BaseQuickAdapter<RuleEntity, BaseViewHolder>(R.layout.item_scene_list), LoadMoreModule {
    /**
     * Called for every bind, including rebinds of recycled holders, so every branch below sets the
     * state of each view it touches.
     */
    override fun convert(holder: BaseViewHolder, scene: RuleEntity) {
        val tvName = holder.getView<TextView>(R.id.tv_scene_name)
        val tvDevNum = holder.getView<TextView>(R.id.tv_device_num)

        // Only counts above one take the plural: 3 gives "3 devices", while 1 gives "1 device" and
        // 0 gives "0 device".
        if (scene.deviceNum > 1){
            tvDevNum.text = scene.deviceNum.toString() + " " + "devices"
        }else{
            tvDevNum.text = scene.deviceNum.toString() + " " + "device"
        }
        // Recycled rows keep the last visibility they were given. Each branch therefore sets the
        // switch, both buttons and the icon explicitly, so a row reused from another scene type
        // does not keep stale controls.
        when(scene.sceneType){
            1 -> run {
                // Type 1 rows show only the working switch, and it is checked exactly when enable
                // equals 1; any other enable value leaves it unchecked.
                val mInsensitiveSwitch = holder.getView<Switch>(R.id.sw_working)
                mInsensitiveSwitch.visibility = View.VISIBLE
                mInsensitiveSwitch.isChecked = scene.enable == 1
                val tvOn = holder.getView<TextView>(R.id.bt_on)
                tvOn.visibility = View.GONE
                val tvoFF = holder.getView<TextView>(R.id.bt_off)
                tvoFF.visibility = View.GONE
                val imageView = holder.getView<ImageView>(R.id.iv_icon)
                imageView.setImageResource(R.drawable.scene_schedules)
                tvName.text = scene.sceneName.toString()
            }
            // Types 2 and 3 show the on and off buttons and hide the switch; the two branches
            // differ only in their icon.
            2 -> run {
                val mInsensitiveSwitch = holder.getView<Switch>(R.id.sw_working)
                mInsensitiveSwitch.visibility = View.GONE
                val tvOn = holder.getView<TextView>(R.id.bt_on)
                tvOn.visibility = View.VISIBLE
                val tvoFF = holder.getView<TextView>(R.id.bt_off)
                tvoFF.visibility = View.VISIBLE
                val imageView = holder.getView<ImageView>(R.id.iv_icon)
                imageView.setImageResource(R.drawable.scene_power)
                tvName.text = scene.sceneName.toString()
            }
            3 -> run {
                val mInsensitiveSwitch = holder.getView<Switch>(R.id.sw_working)
                mInsensitiveSwitch.visibility = View.GONE
                val tvOn = holder.getView<TextView>(R.id.bt_on)
                tvOn.visibility = View.VISIBLE
                val tvoFF = holder.getView<TextView>(R.id.bt_off)
                tvoFF.visibility = View.VISIBLE
                val imageView = holder.getView<ImageView>(R.id.iv_icon)
                imageView.setImageResource(R.drawable.scene_add_picture)
                tvName.text = scene.sceneName.toString()
            }
            else -> run {
                // Any other scene type hides every control and falls back to the default device
                // image.
                val mInsensitiveSwitch = holder.getView<Switch>(R.id.sw_working)
                mInsensitiveSwitch.visibility = View.GONE
                val tvOn = holder.getView<TextView>(R.id.bt_on)
                tvOn.visibility = View.GONE
                val tvoFF = holder.getView<TextView>(R.id.bt_off)
                tvoFF.visibility = View.GONE
                val imageView = holder.getView<ImageView>(R.id.iv_icon)
                imageView.setImageResource(R.drawable.default_device_image)
                tvName.text = scene.sceneName.toString()
            }
        }
    }

}
