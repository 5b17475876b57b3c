/*
 * Lets the user pick a Wi-Fi network and returns that network's SSID to the caller. getIntent
 * passes the SSID currently in use under the "ssid" key, and initData reads it and starts the
 * location permission check. getPermissionSuccess then requests the scan list, and each LiveData
 * update refills the adapter. Tapping a row finishes with RESULT_OK and the chosen SSID under the
 * same "ssid" key, so a caller uses one key for both input and result.
 */
package com.velrivik.tsmart.device.ui.setting.network.selectWifi

import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.WifiListAdapter
import com.velrivik.tsmart.device.ui.setting.network.BaseNeedLocationPermissionActivity
import com.velrivik.tsmart.device.vm.setting.SelectWifiVM

class SelectWifiActivity : BaseNeedLocationPermissionActivity<SelectWifiVM>() {

    /**
     * Kept so initUi can hand it to the adapter. It stays empty until initData reads the extra.
     */
    private var currentSSID = ""

    companion object {
        fun getIntent(context: Context, ssid: String): Intent {
            val intent = Intent(context, SelectWifiActivity::class.java)
            intent.putExtra("ssid", ssid)
            return intent
        }

    }

    override fun getCenterLayoutId() = R.layout.activity_select_wifi

    /**
     * This field is lateinit, so if the observeLiveData callback fires before initUi creates the
     * adapter, Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var wifiAdapter: WifiListAdapter

    override fun initData() {
        super.initData()
        currentSSID = intent.getStringExtra("ssid").toString()
        checkLocationPermission()
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setTitleText(R.string.select_wifi)
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        findViewById<View>(R.id.btn_refresh).setOnClickListener(this)
        wifiAdapter = WifiListAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_wifi_list).adapter = wifiAdapter
        findViewById<RecyclerView>(R.id.rcv_wifi_list).layoutManager = LinearLayoutManager(this)
        // The adapter receives whatever currentSSID holds at this moment. It does not see later
        // changes to the field.
        wifiAdapter.setCurrentSSID(currentSSID)
        wifiAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The SSID is read from the adapter's current list by position, so it reflects the
                // most recent updateList call.
                val ssid = wifiAdapter.getItem(position).SSID
                val data = Intent()
                data.putExtra("ssid", ssid)
                setResult(RESULT_OK, data)
                finish()
            }
        })
    }

    override fun observeLiveData() {
        vm.wifiListLiveData.observe(this, object : Observer<ArrayList<ScanResult>> {
            override fun onChanged(data: ArrayList<ScanResult>) {
                wifiAdapter.updateList(data)
            }
        })
    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_refresh) {
            // A refresh repeats the same permission check as initData, so a rescan follows the
            // same path as the first load.
            checkLocationPermission()
        }
    }

    override fun getPermissionSuccess() {
        vm.getWifiList(this)
    }
}
