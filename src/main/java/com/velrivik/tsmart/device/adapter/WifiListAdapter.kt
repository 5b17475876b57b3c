/*
 * Fills Wi-Fi scan result rows with the network name, a checkmark for the network matching
 * currentSSID, a lock for secured networks and a four-step signal icon. setCurrentSSID stores the
 * name and redraws all rows, so the checkmark moves without a new scan list.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.device.R

class WifiListAdapter(context: Context) : BaseRvAdapter<ScanResult>(context) {
    /**
     * Starts empty, and blank SSIDs never match, so no row is checked until setCurrentSSID is
     * called with a real name.
     */
    private var currentSSID = ""


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_wifi_list
    }

    override fun convert(h: BaseRvHolder?, entity: ScanResult?, position: Int) {
        val ivSelect: ImageView? = h?.getView(R.id.iv_hook)
        val tvWifiName: TextView? = h?.getView(R.id.tv_ssid)
        val ivLock: ImageView? = h?.getView(R.id.iv_password)
        val ivWifiLevel: ImageView? = h?.getView(R.id.iv_signal)
        Log.i("WifiLog", "convert: ${entity?.SSID} ${entity?.level}")
        tvWifiName?.text = entity?.SSID

        if (entity?.SSID!!.isNotBlank() && currentSSID == entity?.SSID) {
            ivSelect?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so network names stay aligned
            // across rows.
            ivSelect?.visibility = View.INVISIBLE
        }

        val capabilities = entity?.capabilities?.trim()
        // An empty capabilities string, or one holding only the ESS flag, lists no security
        // scheme, so the network is shown as open.
        if (capabilities == "" || capabilities == "[ESS]") {
            ivLock?.visibility = View.INVISIBLE
        } else {
            ivLock?.visibility = View.VISIBLE
        }
        if (entity == null) {
            ivWifiLevel?.setImageResource(R.drawable.select_wifi_1)
        } else {
            // The RSSI is bucketed into levels 0..4; levels 0 and 1 both show the weakest icon.
            when (WifiManager.calculateSignalLevel(entity.level, 5)) {
                0, 1 -> ivWifiLevel?.setImageResource(R.drawable.select_wifi_1)
                2 -> ivWifiLevel?.setImageResource(R.drawable.select_wifi_2)
                3 -> ivWifiLevel?.setImageResource(R.drawable.select_wifi_3)
                4 -> ivWifiLevel?.setImageResource(R.drawable.select_wifi_4)
            }
        }

    }

    fun setCurrentSSID(ssid: String) {
        this.currentSSID = ssid
        notifyDataSetChanged()
    }
}
