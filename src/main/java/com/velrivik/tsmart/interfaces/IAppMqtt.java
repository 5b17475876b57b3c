/*
 * Declares the calls the app makes on its MQTT session besides connectCloud, which it inherits
 * from ICloudMqttManager. These cover setup and teardown, the user and device managers it is
 * handed, topic subscriptions, outgoing data points and raw bytes, and listeners for what arrives.
 * Subscription, data point and pass-through calls take either an ITBDevice or its product id and
 * device uid as strings; sendSubDataPoint takes only the strings. Attribute-update and
 * online-status listeners are registered and unregistered in pairs, while the other listeners are
 * set one at a time.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.MqttData;

import java.util.List;

/**
 * The app's MQTT session (AppMqtt.instance()): device data and status over the cloud's broker.
 */
public interface IAppMqtt extends ICloudMqttManager {
    void init(Context context);

    /**
     * The second form takes InitOptions, a class that declares no fields.
     */
    void init(Context context, InitOptions options);

    void release();

    void setConnectCallback(MqttConnectCallback callback);

    void setCloudUser(ICloudUserManager userManager);

    void setCloudDeviceManager(ICloudDeviceManager cloudDeviceManager);

    void subscribeCommonTopic();

    void unSubscribeCommonTopic();

    void subscribeDeviceDataTopic(ITBDevice device, int qos);

    void subscribeDeviceDataTopic(String productId, String deviceUid, int qos);

    void unSubscribeDeviceDataTopic(ITBDevice device);

    void unSubscribeDeviceDataTopic(String productId, String deviceUid);

    void sendDataPoint(ITBDevice device, List<TBAttribute> dataPoints, MqttSendCallback callback);

    void sendDataPoint(String productId, String deviceUid, String extAddr, List<TBAttribute> dataPoints, MqttSendCallback callback);

    void sendDataPoint(String productId, String deviceUid, String extAddr, int endpoint, List<TBAttribute> dataPoints, MqttSendCallback callback);

    /**
     * Unlike sendDataPoint, this takes MqttData entries rather than TBAttribute values, and it has
     * no ITBDevice form.
     */
    void sendSubDataPoint(String productId, String deviceUid, List<MqttData> dataPoints, MqttSendCallback callback);

    /**
     * Carries raw bytes rather than attribute values.
     */
    void sendPassData(ITBDevice device, byte[] data, MqttSendCallback callback);

    void sendPassData(String productId, String deviceUid, byte[] data, MqttSendCallback callback);

    void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback);

    void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback);

    void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback);

    void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback);

    /**
     * This setter and the three after it take one callback each and have no unregister
     * counterpart.
     */
    void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback);

    void setWarningPushCallback(WarningPushCallback callback);

    void setShareDevicePushCallback(ShareDevicePushCallback callback);

    void setDeviceUnbindCallback(DeviceBindCallback callback);
}
