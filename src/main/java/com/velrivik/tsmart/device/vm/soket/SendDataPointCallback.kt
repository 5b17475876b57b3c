/*
 * Completion callback for MQTT data-point sends: it reads the command's result and does nothing
 * with it.
 */
package com.velrivik.tsmart.device.vm.soket

import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback

internal object SendDataPointCallback : MqttSendCallback {
    override fun onSendComplete(command: MqttCommand) {
        command.getResult()
    }
}
