/*
 * Lets the user pick one device for a new scene action and returns that action to the caller.
 * initUi builds the list from the platform's device list, leaving out two product types and any
 * device already named in the incoming "devices" extra. A tap stores the device in selectDevice
 * and opens one of two action editors for result. onActivityResult wraps the editor's "command"
 * together with that stored device into an Action and finishes with it. selectDevice is the state
 * shared between the tap and the result, so it is saved and restored by device id.
 */
package com.velrivik.scen.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.entity.Action
import com.velrivik.scen.R
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * The base type parameter is the plain BaseViewModel, and both LiveData hooks are empty, so this
 * screen observes nothing.
 */
class SceneDeviceListActivity : BaseActivity<BaseViewModel>() {
    private lateinit var deviceListAdapter: BaseRecyclerAdapter<TBDevice>
    /**
     * Stays uninitialized until the first tap or a successful restore; onActivityResult reads it.
     */
    lateinit var selectDevice: TBDevice
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_scene
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.scene_device_select_device))
        /*设备列表初始化*/

        deviceListAdapter = Adapter(this)
        val listData = ArrayList<TBDevice>()
        // The actions the scene already has; their devices are not offered again.
        val actionlist = intent.getParcelableArrayListExtra<Action>("devices")
        val devices = TSmartApi.TSmartDevice().deviceList.filter {
            // Devices whose productId is ProductIDs[4] or ProductIDs[6] are dropped before the
            // duplicate check.
            !(it.productId == Constant.ProductIDs[4] || it.productId == Constant.ProductIDs[6])
        }
        devices.forEach { temp ->
            val condition = actionlist?.any {
                it.deviceId == temp.deviceId
            }
            if (condition != true) {
                listData.add(temp)
            }
        }
        /*列表item点击事件*/
        val clickViewIds = ArrayList<Int>()
        clickViewIds.add(R.id.layout_item)
        deviceListAdapter.setClickViewIds(clickViewIds)
        deviceListAdapter.setClickListener(itemClickListener)
        deviceListAdapter.setItems(listData.filter {device->
            device.productId!=Constant.ProductIDs[4]
        }.toMutableList())
        val deviceListView = findViewById<RecyclerView>(R.id.scene_device_list)
        deviceListView.layoutManager = LinearLayoutManager(this.applicationContext)
        deviceListView.adapter = deviceListAdapter
        // With no device left to choose, the list is hidden and the empty view is shown in its
        // place.
        if(listData.isNullOrEmpty()){
            findViewById<TextView>(R.id.view_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.scene_device_list).visibility = View.GONE
        }
    }
    private inner class Adapter(context: Context):BaseRecyclerAdapter<TBDevice>(context,R.layout.scene_device_list_item){
        override fun convert(holder: BaseRecyclerHolder, position: Int) {
            val textDeviceName = holder.getView<TextView>(R.id.tv_device_name)
            textDeviceName?.text=getItem(position)?.deviceName
            val imageDevice = holder.getView<ImageView>(R.id.iv_device)
            Glide.with(this@SceneDeviceListActivity).load(getItem(position)?.imagePath).into(imageDevice!!)
            val line = holder.getView<View>(R.id.divider_line)
            // Only the last row hides its divider; every other row shows it.
            if (position == items.size - 1) {
                line?.visibility = View.GONE
            }else{
                line?.visibility = View.VISIBLE
            }

        }
    }
    private val itemClickListener  = object : RecyclerItemClick<TBDevice> {
        override fun onItemClick(adapter: BaseRecyclerAdapter<TBDevice>, view: View, position: Int) {
            // Stored before the editor starts, because the result callback builds the Action from
            // this device.
            selectDevice = adapter.getItem(position) as TBDevice
            // ProductIDs[7] and [8] open RgbicSceneActionActivity; every other product opens
            // SceneActionActivity. Both editors receive only the device id.
            if (selectDevice.productId == Constant.ProductIDs[7] || selectDevice.productId == Constant.ProductIDs[8]) {
                val intent = Intent(this@SceneDeviceListActivity, RgbicSceneActionActivity::class.java)
                intent.putExtra("deviceID", selectDevice.deviceId)
                // Both branches use request code 0, so one result check covers both editors.
                this@SceneDeviceListActivity.startActivityForResult(intent, 0)
            } else {
                val intent = Intent(this@SceneDeviceListActivity, SceneActionActivity::class.java)
                intent.putExtra("deviceID", selectDevice.deviceId)
                this@SceneDeviceListActivity.startActivityForResult(intent, 0)
            }
        }
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check avoids touching the lateinit field before any device was tapped.
        if (::selectDevice.isInitialized) {
            outState.putString("selectDeviceId", selectDevice.deviceId.toString())
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val savedId = savedInstanceState.getString("selectDeviceId") ?: return
        // Looks the id up again in the current device list; if the device is no longer there,
        // selectDevice stays uninitialized.
        TSmartApi.TSmartDevice().deviceList.firstOrNull { it.deviceId.toString() == savedId }?.let {
            selectDevice = it
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, or that carry another request code, leave the screen
        // open.
        if (Activity.RESULT_OK == resultCode && 0 == requestCode) {
            val command = data!!.getStringExtra("command")
            // Fills the Action from the stored device plus the returned command. The first field
            // and the last two are passed as empty strings.
            val sceneAction = Action(
                "",
                selectDevice.deviceUid,
                selectDevice.productId,
                selectDevice.extAddr,
                selectDevice.deviceId,
                command,
                selectDevice.deviceName,
                selectDevice.imagePath,
                "",
                ""
            )
            val intent = Intent()
            intent.putExtra("Action", sceneAction)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
