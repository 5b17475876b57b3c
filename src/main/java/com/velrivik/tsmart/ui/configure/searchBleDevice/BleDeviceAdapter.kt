/*
 * Backs the BLE device list: a RecyclerView adapter over BleEntity items that shows each device's
 * name and image. With haveLimit set, it caps the list at three devices plus a fourth "more
 * devices" row. Screens add devices one at a time with addData and empty the list with removeAll,
 * and each change redraws the whole list.
 */
package com.velrivik.tsmart.ui.configure.searchBleDevice

import android.content.Context
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.home.R
import com.soldaren.blelib.BleEntity

class BleDeviceAdapter(context: Context, private val haveLimit: Boolean) : BaseRvAdapter<BleEntity>(context) {
    /**
     * With haveLimit and 7 devices this returns 4. Without haveLimit, or with 3 or fewer devices,
     * it returns data.size.
     */
    override fun getItemCount(): Int = if (haveLimit && data.size > 3) 4 else data.size

    /**
     * The fourth row (position 3) switches to view type 2 only when haveLimit is set.
     */
    override fun getItemViewType(position: Int): Int =
            if (haveLimit && position == 3) 2 else 1

    override fun getLayoutViewId(viewType: Int): Int = when (viewType) {
        1 -> {
            R.layout.ble_device_item
        }
        else -> {
            R.layout.layout_more_device
        }
    }

    /**
     * Only view type 1 is bound here; the type 2 row keeps its layout_more_device layout exactly
     * as inflated.
     */
    override fun convert(h: BaseRvHolder?, entity: BleEntity?, position: Int) {

        when (getItemViewType(position)) {

            1 -> {
                h?.getView<TextView>(R.id.device_name)?.text = getItem(position)?.bluetoothName
                Log.i("BleDeviceLog","getItem(position)?.imageUrl == ${getItem(position)?.imageUrl}")
                Glide.with(context).load(getItem(position)?.imageUrl)
                        .into(
                                h!!.getView<ImageView>(R.id.iv_image)
                        )
            }


        }
    }

    fun addData(entity: BleEntity) {
        data.add(entity)
        notifyDataSetChanged()
    }

    fun removeAll() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getData(): List<BleEntity> = data
}
