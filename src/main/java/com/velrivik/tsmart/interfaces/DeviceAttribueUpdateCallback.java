package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;

import java.util.List;

/**
 * Told of the data points that devices report, over MQTT or Bluetooth.
 */
public interface DeviceAttribueUpdateCallback {
    void onDeviceAttributeUpdate(MqttResponse<List<MqttDataRec>> response);
}
