/*
 * App-side MQTT singleton built on BaseMqtt. It connects with a client id and token, subscribes to
 * a per-user response topic and per-device data topics, and sends data points or raw bytes to
 * topics built from productId and deviceUid. Incoming JSON is dispatched by its "method" field to
 * listeners and to device objects found through the cloud device manager. Call init before
 * connectCloud, because login needs the inherited mqttClient. Set the cloud user before
 * subscribeCommonTopic so the user topic is included. Set the device manager so updates reach
 * device objects.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.entity.FirmwareUpdateResult;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.DeviceBindCallback;
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback;
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback;
import com.velrivik.tsmart.interfaces.IAppMqtt;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.ShareDevicePushCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.interfaces.WarningPushCallback;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMqtt extends BaseMqtt implements IAppMqtt {

    /**
     * Lazily built by instance() and cleared by release(), so the next instance() call creates a
     * fresh object.
     */
    private static AppMqtt mManager;
    /**
     * Null until setCloudDeviceManager or setCloudUser runs; every use below checks for null
     * first.
     */
    ICloudDeviceManager mCloudDevice;
    ICloudUserManager mCloudUser;
    private String token;
    private WarningPushCallback warningPushCallback;
    private ShareDevicePushCallback shareDevicePushCallback;
    /**
     * Copy-on-write so a listener can register or unregister while deviceOnlineStatue is iterating
     * the list.
     */
    private List<DeviceOnlineStatusCallback> mOnlineStatusCallbacks = new CopyOnWriteArrayList<>();
    private FirmwareUpdateResultCallback mFirmwareUpdateResultCallback;
    private DeviceBindCallback mDeviceUnbindCallback;

    private AppMqtt(){

    }

    public static IAppMqtt instance(){
        if (mManager == null) {
            // Double-checked creation: the second null test inside the lock stops two racing
            // threads from each building an instance.
            synchronized (BaseMqtt.class) {
                if (mManager == null) {
                    mManager = new AppMqtt();
                }
            }
        }
        return mManager;
    }

    @Override
    public void release() {
        super.release();
        mManager = null;
    }

    @Override
    public void init(@NonNull Context context) {
        // Same as the two-argument init with no options.
        initMqttClient(context, null);
    }

    @Override
    public void init(@NonNull Context context, InitOptions options) {
        initMqttClient(context, options);
    }


    @Override
    public void connectCloud(@NonNull String clientId, @NonNull String token) {
        // Stored on the instance so the reconnect runnable can log in again with the same
        // credentials.
        this.clientId = clientId;
        this.token = token;
        cloudLogin();
    }

    private void cloudLogin(){
        // Without a client, client id or token, nothing connects; the connect callback gets -1 and
        // a message showing all three values.
        if(mqttClient == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(token)){
            if(connectCallback != null){
                connectCallback.onConnectChange(-1, "token:" + token + ";clientId:" + clientId + ";mqttClient:" + mqttClient);
            }
            return;
        }
        if(!isCloudConnect() || !token.equals(mqttClient.getmPassword())){
            mqttClient.setServerHost(TSmartEnvironment.getMqttHostPort());
            mqttClient.setClientId(clientId);
            // The user name is the token prefixed with "app/", so token "abc" gives "app/abc".
            mqttClient.setUserName("app/" + token);
            mqttClient.setPassword(token);
            mqttClient.connect();
        }
    }

    @Override
    public void subscribeCommonTopic() {
        super.subscribeCommonTopic();
        if(mqttClient != null){
            // The user topic is "<userId>/business/response/v2" at QoS 0; with no user manager the
            // empty map is still passed to subscribeTopics.
            Map<String, Integer> topics = new HashMap<>(0);
            if(mCloudUser != null){
                topics.put(mCloudUser.loginUser().getUserId() + "/business/response/v2", 0);
            }
            mqttClient.subscribeTopics(topics);
        }
    }

    @Override
    public void unSubscribeCommonTopic() {
        super.unSubscribeCommonTopic();
        if(mqttClient != null){
            if(mCloudUser != null){
                mqttClient.unsubscribeTopic(mCloudUser.loginUser().getUserId() + "/business/response/v2");
            }
        }
    }

    @Override
    public void subscribeDeviceDataTopic(ITBDevice device, int qos) {
        if(device != null){
            subscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid(), qos);
        }
    }

    @Override
    public void subscribeDeviceDataTopic(String productId, String deviceUid, int qos) {
        if(mqttClient != null){
            Map<String, Integer> topics = new HashMap<>(0);
            // For productId "p1" and uid "u1" the topic is "p1/u1/upload/point/data", at the
            // caller's QoS.
            topics.put(productId + "/" + deviceUid + "/upload/point/data", qos);
            mqttClient.subscribeTopics(topics);
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(ITBDevice device) {
        if(device != null){
            unSubscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid());
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(String productId, String deviceUid) {
        if(mqttClient != null){
            mqttClient.unsubscribeTopic(productId + "/" + deviceUid + "/upload/point/data");
        }
    }

    @Override
    public void sendDataPoint(ITBDevice device, List<TBAttribute> dataPoints, MqttSendCallback callback) {
        // Unlike the subscribe and unsubscribe overloads, there is no null check here, so a null
        // device throws NullPointerException.
        sendDataPoint(device.getProductId(), device.getDeviceUid(), device.getExtAddr(), dataPoints, callback);
    }

    @Override
    public void sendDataPoint(String productId, String deviceUid, String extAddr, List<TBAttribute> dataPoints, MqttSendCallback callback) {
        // Delegates to the inherited overload, fixing the topic suffix to "/download/point/data".
        sendDataPoint(productId, deviceUid, "/download/point/data", extAddr, dataPoints, callback);
    }

    @Override
    public void sendDataPoint(String productId, String deviceUid, String extAddr, int endpoint, List<TBAttribute> dataPoints, MqttSendCallback callback){
        sendDataPoint(productId, deviceUid, "/download/point/data", extAddr, endpoint, dataPoints, callback);
    }

    @Override
    public void sendSubDataPoint(String productId, String deviceUid, List<MqttData> dataPoints, MqttSendCallback callback){
        sendSubDataPoint(productId, deviceUid, "/download/point/data", dataPoints, callback);
    }

    @Override
    public void sendPassData(ITBDevice device, byte[] data, MqttSendCallback callback) {
        sendPassData(device.getProductId(), device.getDeviceUid(), data, callback);
    }

    @Override
    public void sendPassData(String productId, String deviceUid, byte[] data, MqttSendCallback callback) {
        // Raw bytes go to "<productId>/<deviceUid>/download/passdata".
        sendMqttData(productId + "/" + deviceUid + "/download/passdata", data, "", 0, callback);
    }

    @Override
    protected void handelMqttDisconnect(int error) {
        // Paho reason codes: bad credentials, not authorized, unexpected error, connection lost
        if(4 == error || 5 == error || 6 == error || 32109 == error){
            // For these codes, an invalid token triggers needCheckHttpToken instead of the base
            // handling; any other code, or a valid token, goes to the base class.
            if(mCloudUser != null &&
                    mCloudUser.isTokenInvalid()){
                mCloudUser.needCheckHttpToken();
            }else{
                super.handelMqttDisconnect(error);
            }
        }else{
            super.handelMqttDisconnect(error);
        }
    }

    @Override
    protected Runnable getReConnectRunnable() {
        // Hands the base class this specific runnable so the same instance can be both scheduled
        // and removed.
        return mReConnectRunnable;
    }

    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any pending copy of itself before logging in again with the stored clientId
            // and token.
            removeRunnable(getReConnectRunnable());
            cloudLogin();
        }
    };

    @Override
    public void setCloudUser(ICloudUserManager userManager) {
        mCloudUser = userManager;
    }

    @Override
    public void setCloudDeviceManager(ICloudDeviceManager cloudDeviceManager) {
        mCloudDevice = cloudDeviceManager;
    }

    @Override
    public void setWarningPushCallback(WarningPushCallback callback) {
        warningPushCallback = callback;
    }

    @Override
    public void setShareDevicePushCallback(ShareDevicePushCallback callback){
        shareDevicePushCallback = callback;
    }

    @Override
    public void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        // Duplicate registration is ignored, so a listener is called once per event.
        if(!mOnlineStatusCallbacks.contains(callback)){
            mOnlineStatusCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        if(mOnlineStatusCallbacks.contains(callback)){
            mOnlineStatusCallbacks.remove(callback);
        }
    }

    @Override
    public void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback) {
        mFirmwareUpdateResultCallback = callback;
    }

    @Override
    public void setDeviceUnbindCallback(DeviceBindCallback callback) {
        mDeviceUnbindCallback = callback;
    }

    @Override
    public void onMqttReceive(String topic, byte[] content) {
        // Decoded with the platform default charset. The first parse reads only "method"; each
        // handler parses again with its concrete data type. A missing method makes the string
        // switch throw NullPointerException.
        String payload = new String(content);
        Type type = new TypeToken<MqttResponse<Object>>(){}.getType();
        MqttResponse<Object> response = mGson.fromJson(payload, type);
        switch (response.method){
            case "command":
                // Raw bytes are passed on so the handler can decode them with its own typed model.
                updateDataPoint(content);
                break;
            case "bind":
                // These methods are only logged; no callback or device is updated.
                MyLogger.commLog().i("MqttCommonMethod.BIND");
                break;
            case "syncTime":
                MyLogger.commLog().i("MqttCommonMethod.SYNC_TIME");
                break;
            case "area":
                MyLogger.commLog().i("MqttCommonMethod.AREA");
                break;
            case "upgradeProgress":
                firmwareUpdateResult(content);
                break;
            case "appointment":
                MyLogger.commLog().i("MqttCommonMethod.APPOINTMENT");
                break;
            case "version":
                MyLogger.commLog().i("MqttCommonMethod.VERSION");
                break;
            case "online":
                deviceOnlineStatue(content);
                break;
            default:
                // Methods not listed here are handled by the base class.
                super.onMqttReceive(topic, content);
                break;
        }
    }

    private void updateDataPoint(byte[] content){
        String payload = new String(content);
        Type type = new TypeToken<MqttResponse<List<MqttDataRec>>>(){}.getType();
        MqttResponse<List<MqttDataRec>> response = mGson.fromJson(payload, type);
        if(response.data != null){
            // Attribute-update listeners get the whole response before any device object is
            // notified.
            for (DeviceAttribueUpdateCallback callback : mDeviceAttribueUpdateCallbacks) {
                callback.onDeviceAttributeUpdate(response);
            }
            for (MqttDataRec tBAttribute : response.data) {
                if(mCloudDevice != null){
                    // Each entry is matched by the response's common uid plus the entry's mac;
                    // entries with no matching device are skipped.
                    ITBDevice iTBDevice = mCloudDevice.findDeviceByDeviceMac(response.common.uid, tBAttribute.mac);
                    if(iTBDevice != null){
                        iTBDevice.notifyDataPointUpdate(tBAttribute.command);
                        MyLogger.commLog().i(iTBDevice.getExtAddr() + ";updateDataPoint:" + tBAttribute.command);
                    }
                }
            }
        }
    }

    private void firmwareUpdateResult(byte[] content){
        String payload = new String(content);
        Type type = new TypeToken<MqttResponse<List<FirmwareUpdateResult>>>(){}.getType();
        MqttResponse<List<FirmwareUpdateResult>> response = mGson.fromJson(payload, type);
        // The data list is logged and then handed unchanged to the firmware callback, if one is
        // set.
        MyLogger.debugLog().d("firmwareUpdateResult:" + response.data.toString());
        if(mFirmwareUpdateResultCallback != null){
            mFirmwareUpdateResultCallback.onFirmwareUpdateResult(response.data);
        }
    }

    private void deviceOnlineStatue(byte[] content){
        String payload = new String(content);
        Type type = new TypeToken<MqttResponse<List<DeviceOnlineStatus>>>(){}.getType();
        MqttResponse<List<DeviceOnlineStatus>> response = mGson.fromJson(payload, type);
        // Listeners get the full status list even when no device manager is set. Then each status
        // whose device id is found updates that device's online flag.
        for (DeviceOnlineStatusCallback statusCallback : mOnlineStatusCallbacks) {
            statusCallback.onlineStatusChange(response.data);
        }
        if(mCloudDevice != null){
            for (DeviceOnlineStatus deviceOnlineStatus : response.data) {
                ITBDevice device = mCloudDevice.findDeviceByDeviceId(deviceOnlineStatus.getDeviceId());
                if(device != null){
                    device.setOnline(deviceOnlineStatus.isOnline());
                }
            }
        }
    }


}
