package com.velrivik.tsmart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttClient;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.GsonUtils;
import com.velrivik.tsmart.utils.MyLogger;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MQTT session under AppMqtt. It owns the connection (MqttClient) and hands incoming
 * messages and connection changes to the main thread. Once connected it subscribes the common
 * topics; after a failed or lost connection it runs the reconnect runnable a few seconds later.
 *
 * <p>Data points go to "productId/deviceUid" + topic suffix as a command:
 * {"method":"command","common":{"uid":deviceUid,"endpoint":0},"data":[{"mac":extAddr,"command":[{"i":1,"t":9,"v":true}]}]}.
 * Messages that AppMqtt does not take come to onMqttReceive here: a kick,
 * {"method":"kick","data":{"code":200302,"msg":"..."}}, signs the user out
 * (ICloudUserManager.accountKick), which tells the app's AccountKickCallback.
 */
public abstract class BaseMqtt {
    /**
     * Wait before the reconnect runnable runs after a failed or lost connection.
     */
    static final long RECONNECT_DELAY = 5000;

    protected String clientId;
    protected MqttClient mqttClient;
    protected MqttConnectCallback connectCallback;
    protected Gson mGson = GsonUtils.builder();
    protected List<DeviceAttribueUpdateCallback> mDeviceAttribueUpdateCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected void initMqttClient(Context context, InitOptions options) {
        mqttClient = new MqttClient(mHandler, new MqttConnectCallback() {
            @Override
            public void onConnectChange(int state, String msg) {
                if (state == 0) {
                    subscribeCommonTopic();
                } else {
                    handelMqttDisconnect(state);
                }
                if (connectCallback != null) {
                    connectCallback.onConnectChange(state, msg);
                }
            }
        }, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMqttReceive(topic, message.getPayload());
            }
        });
    }

    public boolean isCloudConnect() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public void setConnectCallback(MqttConnectCallback callback) {
        connectCallback = callback;
    }

    public void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        if (!mDeviceAttribueUpdateCallbacks.contains(callback)) {
            mDeviceAttribueUpdateCallbacks.add(callback);
        }
    }

    public void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        mDeviceAttribueUpdateCallbacks.remove(callback);
    }

    /**
     * The base has no topics of its own; AppMqtt adds the account's.
     */
    public void subscribeCommonTopic() {
    }

    public void unSubscribeCommonTopic() {
    }

    protected void sendDataPoint(String productId, String deviceUid, String topicSuffix, String extAddr, List<TBAttribute> dataPoints, MqttSendCallback callback) {
        sendDataPoint(productId, deviceUid, topicSuffix, extAddr, 0, dataPoints, callback);
    }

    protected void sendDataPoint(String productId, String deviceUid, String topicSuffix, String extAddr, int endpoint, List<TBAttribute> dataPoints, MqttSendCallback callback) {
        MqttData data = new MqttData();
        data.mac = extAddr;
        data.command = dataPoints;
        sendCommand(productId, deviceUid, topicSuffix, extAddr, endpoint, Collections.singletonList(data), callback);
    }

    /**
     * Points for the sub-devices of a gateway, each under its own mac.
     */
    protected void sendSubDataPoint(String productId, String deviceUid, String topicSuffix, List<MqttData> dataPoints, MqttSendCallback callback) {
        sendCommand(productId, deviceUid, topicSuffix, "", 0, dataPoints, callback);
    }

    private void sendCommand(String productId, String deviceUid, String topicSuffix, String extAddr, int endpoint, List<MqttData> data, MqttSendCallback callback) {
        JsonObject common = new JsonObject();
        common.addProperty("uid", deviceUid);
        common.addProperty("endpoint", endpoint);
        JsonObject message = new JsonObject();
        message.addProperty("method", "command");
        message.add("common", common);
        message.add("data", mGson.toJsonTree(data));
        sendMqttData(productId + "/" + deviceUid + topicSuffix, message.toString().getBytes(StandardCharsets.UTF_8), extAddr, endpoint, callback);
    }

    protected void sendMqttData(String topic, byte[] data, String extAddr, int endpoint, MqttSendCallback callback) {
        MyLogger.commLog().i(extAddr + ";" + endpoint + ";sendMqttData:" + topic);
        mqttClient.publish(new MqttCommand(topic, data), callback);
    }

    /**
     * Tries again after RECONNECT_DELAY, through getReConnectRunnable.
     */
    protected void handelMqttDisconnect(int error) {
        mHandler.postDelayed(getReConnectRunnable(), RECONNECT_DELAY);
    }

    protected abstract Runnable getReConnectRunnable();

    protected void removeRunnable(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void onMqttReceive(String topic, byte[] content) {
        Type type = new TypeToken<MqttResponse<JsonObject>>(){}.getType();
        MqttResponse<JsonObject> response = mGson.fromJson(new String(content, StandardCharsets.UTF_8), type);
        if ("kick".equals(response.method)) {
            TSmartApi.TSmartUser().accountKick(response.data.get("code").getAsInt(), response.data.get("msg").getAsString());
        }
    }

    /**
     * Ends the connection and any pending reconnect.
     */
    public void release() {
        removeRunnable(getReConnectRunnable());
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
    }
}
