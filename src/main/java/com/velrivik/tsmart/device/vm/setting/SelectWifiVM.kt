/*
 * Scans for Wi-Fi networks and publishes the 2.4 GHz ones that have a visible name, strongest
 * first.
 */
package com.velrivik.tsmart.device.vm.setting

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel

class SelectWifiVM : BaseViewModel() {

    val wifiListLiveData: MutableLiveData<java.util.ArrayList<ScanResult>> = MutableLiveData()

    fun getWifiList(context: Context) {
        Log.i("WifiLog", "getWifiList: ")
        val mWifiManager: WifiManager = context.applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager
        // scanResults returns whatever results the system currently holds, which may come from an
        // earlier scan.
        mWifiManager.startScan()
        val scanResults: MutableList<ScanResult> =
            mWifiManager.scanResults as MutableList<ScanResult>
        val wifiList = ArrayList<ScanResult>()
        for (result in scanResults) {
            // Keeps frequencies from 2401 to 2499 MHz inclusive, so 5 GHz results such as 5180
            // drop out.
            val frequency = result.frequency
            // only 2.4 GHz networks
            if (2401 <= frequency && 2499 >= frequency) {
                val wifiName = result.SSID
                // Blank SSIDs, such as those of hidden networks, are skipped.
                if (wifiName.isNotBlank()) {
                    wifiList.add(result)
                }
            }
        }
        if (wifiList.size > 1) {
            // level is signal strength in dBm, so -40 sorts before -70.
            wifiList.sortByDescending { it.level }
        }
        // postValue lets this method run off the main thread.
        wifiListLiveData.postValue(wifiList)
    }

}
