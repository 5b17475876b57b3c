package com.soldaren.blelib

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldaren.blelib.base.BleManager

/**
 * Bluetooth on/off broadcasts: when the phone's Bluetooth goes off, the device link is ended.
 */
class StatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            BleManager.instance().disconnect()
        }
    }
}
