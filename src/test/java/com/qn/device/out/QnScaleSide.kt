package com.qn.device.out

import android.bluetooth.BluetoothAdapter
import com.qn.device.listener.QNBleConnectionChangeListener
import com.qn.device.listener.QNBleDeviceDiscoveryListener
import com.qn.device.listener.QNScaleDataListener
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date

/**
 * For tests: the QN SDK's side of the listeners that the app registered with QNBleApi. The SDK
 * stays behind its key check (every device call answers "not initialised"); this plays what an
 * initialised SDK reports of a scale: found, connected, weighing, the final reading, readings kept
 * while no app was near.
 */
class QnScaleSide(private val mac: String) {
    private val api = QNBleApi.getInstance(RuntimeEnvironment.getApplication())
    private val device = QNBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac))

    private fun <T> listener(name: String): T? {
        val field = QNBleApi::class.java.getDeclaredField(name)
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return field.get(api) as T?
    }

    val discovery get() = listener<QNBleDeviceDiscoveryListener>("discoveryListener")
    val connection get() = listener<QNBleConnectionChangeListener>("connectionListener")
    val data get() = listener<QNScaleDataListener>("dataListener")

    /** Found while scanning, then connected. */
    fun foundAndConnected() {
        discovery!!.onDeviceDiscover(device)
        connection!!.onConnecting(device)
        connection!!.onConnected(device)
        connection!!.onServiceSearchComplete(device)
    }

    fun weighing(kg: Double) = data!!.onGetUnsteadyWeight(device, kg)

    /** The final reading, worked out for the profile the app connected with. */
    fun measured(kg: Double, heightCm: Int, male: Boolean, birthday: String) =
        data!!.onGetScaleData(device, QNScaleData(kg, QNUser(heightCm, male, SimpleDateFormat("yyyy-MM-dd").parse(birthday)), Date()))

    fun stored(kg: Double, time: Date) = data!!.onGetStoredScale(device, mutableListOf(QNScaleStoreData(kg, time, mac)))

    fun disconnected() = connection!!.onDisconnected(device)
}
