/*
 * Runs the scale's BLE device search screen on BaseSearchBleActivity, wired like the general
 * search screen with an unlimited BleDeviceAdapter and connectDevice on tap. At start the normal
 * title bar is hidden, and the layout_scale_activate view is shown instead. The first device found
 * hides that view and brings back the back button and the devices title. Refresh rescans, contact
 * opens the issue report, and btn_close leaves through onBackPressed.
 */
package com.velrivik.tsmart.ui.configure.searchBleDevice

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.AddDviceVm
import com.soldaren.blelib.BleEntity

class ScaleBleSearchActivity : BaseSearchBleActivity<AddDviceVm>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_scale_ble_search

    override fun initUi() {
        super.initUi()
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        hintTitleView()
    }

    override fun initData() {
        super.initData()
        initListener()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Compares the clicked view itself with each view found by id, and the first equal branch
        // runs.
        when (v) {
            findViewById<TextView>(R.id.refresh) -> {
                refresh()
            }
            findViewById<ImageView>(R.id.contact) -> {
                RouterRuler.getInstance().startReportIssueActivity(this, 10, productType?.model)
            }
            findViewById<ImageView>(R.id.btn_close) -> {
                onBackPressed()
            }
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.refresh).setOnClickListener(this)
        findViewById<ImageView>(R.id.contact).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
    }

    override fun findNewDevice(entity: BleEntity) {
        // The visibility check makes this run once: after the first device hides
        // layout_scale_activate, later devices skip the title setup.
        if (findViewById<ConstraintLayout>(R.id.layout_scale_activate).visibility == View.VISIBLE) {
            showBack()
            showTitle(getString(R.string.devices))
            findViewById<ConstraintLayout>(R.id.layout_scale_activate).visibility = View.GONE
        }

    }

    override fun scanFinish() {
        super.scanFinish()
        // Here blue_device_empty changes only when the scan ends: it is shown for an empty adapter
        // and hidden otherwise.
        if (deviceListAdapter.getData().isEmpty()) {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        }
    }

    override fun initDeviceAdapter() {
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
