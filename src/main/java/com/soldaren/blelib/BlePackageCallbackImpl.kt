package com.soldaren.blelib

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.soldaren.blelib.utils.AttributeUtils
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse

/**
 * Hands each frame from the device to BleDeviceManager's listeners. Every frame goes to the
 * ReceiveDeviceDataListeners; an attribute report (0x82) goes, decoded, to the attribute
 * listeners, as the MQTT "command" push would; once the device confirms a time sync (0x87) or an
 * attribute update (0x83), the attributes are read again (DeviceAttributeRunnable), one read after
 * a run of updates.
 */
internal class BlePackageCallbackImpl(val manager: BleDeviceManager) : BlePackageCallback {
    private val handler = Handler(Looper.getMainLooper())
    private val readAttributes = DeviceAttributeRunnable(this)

    override fun onBlePackage(blePackage: BlePackage) {
        for (listener in manager.receiveDeviceDataListeners) {
            listener.onDataReceive(blePackage)
        }
        when (blePackage.cmd) {
            0x82 -> onAttributeReport(blePackage.payload)
            0x83, 0x87 -> {
                handler.removeCallbacks(readAttributes)
                handler.postDelayed(readAttributes, 300)
            }
        }
    }

    /**
     * Points are named as the cloud names them (AttributeUtils); a point without a name is left out.
     */
    private fun onAttributeReport(payload: ByteArray) {
        val attributes = try {
            ITVTools.parseAttributes(payload)
        } catch (e: IllegalArgumentException) {
            Log.i("BLEData", "attribute report dropped: ${e.message}")
            return
        }
        val changes = HashMap<String, TBAttributeRec>()
        val command = HashMap<String, TBAttribute>()
        for (attribute in attributes) {
            val name = AttributeUtils.getKeyByIndex(attribute.i) ?: continue
            command[name] = attribute
            changes[name] = TBAttributeRec().also {
                it.pointIndex = attribute.i
                it.pointName = name
                it.type = attribute.t
                it.value = attribute.asString
            }
        }
        for (listener in manager.deviceAttributeChangeListeners) {
            listener.onAttributeChange(changes)
        }
        val response = MqttResponse<List<MqttDataRec>>()
        response.method = "command"
        response.data = listOf(MqttDataRec().also {
            it.mac = manager.connectedDeviceAddr
            it.command = command
        })
        for (listener in manager.deviceAttributeUpdateListeners) {
            listener.onDeviceAttributeUpdate(response)
        }
    }
}
