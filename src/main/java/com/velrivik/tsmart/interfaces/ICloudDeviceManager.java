package com.velrivik.tsmart.interfaces;

import java.util.List;

/**
 * The user's devices, as AppMqtt sees them.
 */
public interface ICloudDeviceManager {
    List<ITBDevice> getDevices();

    ITBDevice findDeviceByDeviceUid(String deviceUid);

    /**
     * productId is compared with the devices' uid, deviceMac with their address.
     */
    ITBDevice findDeviceByDeviceMac(String productId, String deviceMac);

    ITBDevice findDeviceByDeviceId(String deviceId);

    void setCloudMqtt(ICloudMqttManager cloudMqtt);

    void setSigMesh(ISigMeshManager sigMeshManager);
}
