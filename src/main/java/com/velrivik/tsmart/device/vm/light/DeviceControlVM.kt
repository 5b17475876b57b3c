/*
 * Sends attribute changes for one device and delivers that device's attribute updates to the UI,
 * over either a BLE link or MQTT. Every path reads mDevice, so it must be assigned before
 * registerListener or control runs; otherwise the lateinit access throws. While BleDeviceManager
 * reports a connection to the device's extAddr, writes go over BLE and BLE updates are merged into
 * pointDataMap and posted. Otherwise writes go through AppMqtt and updates from the device's
 * Observable are posted. registerListener and unregisterListener add and remove the observer and
 * the BLE listener together.
 */
package com.velrivik.tsmart.device.vm.light

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import java.util.Observable
import java.util.Observer

open class DeviceControlVM : BaseViewModel() {

    /**
     * Holds only the attributes changed by one update, not the full device state; postValue lets
     * the observer and BLE callbacks deliver it from any thread.
     */
    val updatedAttributeMap = MutableLiveData<Map<String, TBAttributeRec>>()
    lateinit var mDevice: TBDevice

    private val deviceObserver: Observer = object : Observer {
        override fun update(observable: Observable?, value: Any?) {
            // While connected over BLE, updates come from the BLE listener instead
            if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                return
            }
            // Notifications from other observables, with non-map values, or for a different
            // deviceUid are dropped; unlike the BLE path, this path does not write into
            // pointDataMap.
            if (observable is TBDevice && value is Map<*, *>) {
                if (observable.deviceUid == mDevice.deviceUid) {
                    val map = value as Map<String, TBAttributeRec>
                    for ((key, value1) in map) {
                        Log.i("ControlLog", "有属性更新 $key $value1")
                    }
                    updatedAttributeMap.postValue(map)
                }

            }
        }
    }

    private val sendDataPointCallback: MqttSendCallback = object : MqttSendCallback {
        override fun onSendComplete(command: MqttCommand) {
            command.result
        }
    }

    private val deviceAttributeChangeListener: DeviceAttributeChangeListener =
        object : DeviceAttributeChangeListener {
            override fun onAttributeChange(attributeMap: Map<String, TBAttributeRec>) {
                for ((key, value) in attributeMap) {
                    Log.i("ControlLog", "BLE有属性更新 $key $value")
                }
                // The BLE link reports only the device it is connected to, so the cached point data
                // and the UI take the update only while that device is this one.
                if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                    mDevice.pointDataMap.putAll(attributeMap)
                    updatedAttributeMap.postValue(attributeMap)
                }
            }
        }

    fun registerListener() {
        Log.i("ControlLog", "Observer")
        // Each call adds both listeners again, so it should be balanced by unregisterListener, for
        // example when the screen is left.
        mDevice.addObserver(deviceObserver)
        BleDeviceManager.getInstance()
            .registerDeviceAttributeChangeListener(deviceAttributeChangeListener)
    }

    fun unregisterListener() {
        Log.i("ControlLog", "deleteObserver")
        mDevice.deleteObserver(deviceObserver)
        BleDeviceManager.getInstance()
            .unregisterDeviceAttributeChangeListener(deviceAttributeChangeListener)
    }

    fun control(attribute: TBAttribute) {
        Log.i("ControlLog", "发送属性 $attribute")
        // The transport is chosen on every call, so a BLE connection that drops between two calls
        // sends the second one through MQTT.
        if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            Log.i("ControlLog", "control: Ble")
            // The single attribute is wrapped in a one-element list so both transports take the
            // same list form as the overload below.
            BleDeviceManager.getInstance().updateAttribute(arrayListOf(attribute))
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(mDevice, arrayListOf(attribute), sendDataPointCallback)
        }
    }

    fun control(attributes: List<TBAttribute>) {
        for(i in attributes){
            Log.i("ControlLog", "22发送属性 $i")
        }

        if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            Log.i("ControlLog", "control: Ble")
            BleDeviceManager.getInstance().updateAttribute(attributes)
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(mDevice, attributes, sendDataPointCallback)
        }
    }
}
