/*
 * Runs the general BLE device search screen by filling in the hooks of BaseSearchBleActivity.
 * initDeviceAdapter installs an unlimited BleDeviceAdapter whose item taps go to connectDevice.
 * findNewDevice and scanFinish switch the empty-list label, and the refresh and contact buttons
 * restart the scan or open the issue report. When the chosen product type has the ID at
 * Constant.ProductIDs[5], a socket_paring panel is shown. Its pv_color and iv_light images start
 * out disabled and are enabled again when a scan ends while the panel is still visible.
 */
package com.velrivik.tsmart.ui.configure.searchBleDevice

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.AddDviceVm
import com.soldaren.blelib.BleEntity

class BleSearchActivity : BaseSearchBleActivity<AddDviceVm>() {


    override fun getCenterLayoutId(): Int = R.layout.activity_ble_search

    override fun initData() {
        super.initData()
        initListener()
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.devices))
        // The panel appears only for that product ID; for other products this code leaves its
        // visibility alone.
        if (productType?.id == Constant.ProductIDs[5]) {
            findViewById<View>(R.id.socket_paring).visibility = View.VISIBLE
            findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.pv_color).isEnabled = false
            findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.iv_light).isEnabled = false
            // Only pv_color gets the click listener; iv_light is just enabled or disabled together
            // with it.
            findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.pv_color).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.refresh -> {
                refresh()
            }
            R.id.contact -> {
                RouterRuler.getInstance().startReportIssueActivity(this, 10, productType?.model)
            }
            R.id.pv_color -> {
                // Both images are disabled before checkBleToothOpen. They stay disabled until
                // scanFinish enables them again, and it does so only while the panel is still
                // visible.
                findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.pv_color).isEnabled = false
                findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.iv_light).isEnabled = false
                checkBleToothOpen()
            }
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.refresh).setOnClickListener(this)
        findViewById<ImageView>(R.id.contact).setOnClickListener(this)
    }

    override fun removeObserverLiveData() {

    }

    override fun findNewDevice(entity: BleEntity) {
        // When a device with that product ID is found, the panel is hidden, so scanFinish then
        // leaves its images disabled.
        if (entity.productID == Constant.ProductIDs[5]) {
            findViewById<View>(R.id.socket_paring).visibility = View.GONE
        }
        findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
    }

    override fun scanFinish() {
        super.scanFinish()
        // This visibility check is what decides whether the panel's images come back to life after
        // a scan.
        if (findViewById<View>(R.id.socket_paring).visibility == View.VISIBLE) {
            findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.pv_color).isEnabled = true
            findViewById<View>(R.id.socket_paring).findViewById<ImageView>(R.id.iv_light).isEnabled = true
        }
        // The empty label is decided from the adapter's contents once the scan ends: it is shown
        // for an empty list and hidden otherwise.
        if (deviceListAdapter.getData().isEmpty()) {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        }
    }

    override fun initDeviceAdapter() {
        // Passing false for haveLimit lists every found device, with no "more devices" row.
        deviceListAdapter = BleDeviceAdapter(this, false)
        findViewById<RecyclerView>(R.id.device_item).adapter = deviceListAdapter
        findViewById<RecyclerView>(R.id.device_item).layoutManager = LinearLayoutManager(this)
        deviceListAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val entity = deviceListAdapter.getItem(position)
                connectDevice(entity)
            }
        })
    }
}
