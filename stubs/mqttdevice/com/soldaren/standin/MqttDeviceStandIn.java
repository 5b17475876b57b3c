package com.soldaren.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Stand-in for one of the app's Wi-Fi devices (a light, a strip or a socket) bound to an account,
 * for tests and runs: no real device is reachable. It is an MQTT client of the broker
 * (MqttBrokerStandIn), and it plays the cloud's part for its own pushes to the account's topic
 * "userId/business/response/v2": it says it is online when it connects (and, through its last
 * will, offline when its connection drops) and reports firmware upgrade progress.
 *
 * <p>It takes commands on "productId/deviceUid/download/point/data" in the layout BaseMqtt sends,
 * {"method":"command","common":{"uid":..},"data":[{"mac":..,"command":[{"i":1,"t":9,"v":true}]}]},
 * keeps the points of the entries for its mac, and answers with its whole new state on
 * "productId/deviceUid/upload/point/data":
 * {"method":"command","common":{"uid":..},"data":[{"mac":..,"signal":-52,"command":{"power_onoff":{"i":1,"t":9,"v":true}}}]},
 * each point under its name in pointNames (as the cloud lists the product's points), or under its
 * index when it has none, with the Wi-Fi signal it has.
 */
public class MqttDeviceStandIn {
    public final String productId;
    public final String deviceUid;
    public final String deviceId;
    public final String mac;
    public final String userId;
    /**
     * Point names by point index.
     */
    public final Map<Integer, String> pointNames = new HashMap<>();
    /**
     * The device's points by index, each as {"i":..,"t":..,"v":..}.
     */
    public final Map<Integer, JsonObject> points = new ConcurrentSkipListMap<>();
    /**
     * The router's signal (RSSI, dBm) where the device stands: -30 to -89, from its uid.
     */
    public int signal;
    private MqttClient client;

    public MqttDeviceStandIn(String productId, String deviceUid, String deviceId, String mac, String userId) {
        this.productId = productId;
        this.deviceUid = deviceUid;
        this.deviceId = deviceId;
        this.mac = mac;
        this.userId = userId;
        this.signal = -30 - Math.floorMod(deviceUid.hashCode(), 60);
    }

    /**
     * Connects to the broker at url, takes commands and says it is online. Moquette, the broker stand-in, marks a
     * connection as logged in from a listener that it adds to its login answer from another thread: when the answer
     * has gone out first, a subscribe can be read before the mark, and the broker drops the connection. The device
     * then logs in again, as a device does when its connection drops (five tries at most).
     */
    public void connect(String url) throws MqttException {
        for (int attempt = 1; ; attempt++) {
            try {
                login(url);
                return;
            } catch (MqttException e) {
                if (e.getReasonCode() != MqttException.REASON_CODE_CONNECTION_LOST || attempt == 5) {
                    throw e;
                }
            }
        }
    }

    private void login(String url) throws MqttException {
        client = new MqttClient(url, "device-" + deviceUid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("device/" + deviceUid);
        options.setPassword(deviceUid.toCharArray());
        options.setWill(accountTopic(), online(false), 0, false);
        client.connect(options);
        client.subscribe(productId + "/" + deviceUid + "/download/point/data", 1, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, final MqttMessage message) {
                // answered from another thread: a publish waits for paho's callback thread, this one
                new Thread(() -> {
                    try {
                        onCommand(JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        });
        client.publish(accountTopic(), online(true), 0, false);
    }

    /**
     * Says it is offline and leaves the broker.
     */
    public void disconnect() throws MqttException {
        client.publish(accountTopic(), online(false), 0, false);
        client.disconnect();
        client.close();
    }

    /**
     * Reports upgrade progress: status 0..100, 100 done, -1 failed; type 0 the Wi-Fi package, any
     * other the Bluetooth one.
     */
    public void upgradeProgress(int type, int status) throws MqttException {
        JsonObject result = new JsonObject();
        result.addProperty("mac", mac);
        result.addProperty("status", status);
        result.addProperty("type", type);
        client.publish(accountTopic(), message("upgradeProgress", null, array(result)), 0, false);
    }

    /**
     * Sends the device's whole state (one report at a time, so that they go out in the order of what they hold).
     */
    public synchronized void report() throws MqttException {
        JsonObject command = new JsonObject();
        for (Map.Entry<Integer, JsonObject> point : points.entrySet()) {
            String name = pointNames.get(point.getKey());
            command.add(name != null ? name : String.valueOf(point.getKey()), point.getValue());
        }
        JsonObject state = new JsonObject();
        state.addProperty("mac", mac);
        state.addProperty("signal", signal);
        state.add("command", command);
        MqttMessage report = new MqttMessage(message("command", deviceUid, array(state)));
        report.setQos(0);
        // without waiting: a command's answer is sent from Paho's callback thread, which a blocking publish
        // would wait on
        client.getTopic(productId + "/" + deviceUid + "/upload/point/data").publish(report);
    }

    private synchronized void onCommand(JsonObject message) throws MqttException {
        if (!"command".equals(message.get("method").getAsString())) {
            return;
        }
        for (JsonElement entry : message.getAsJsonArray("data")) {
            if (mac.equalsIgnoreCase(entry.getAsJsonObject().get("mac").getAsString())) {
                for (JsonElement point : entry.getAsJsonObject().getAsJsonArray("command")) {
                    points.put(point.getAsJsonObject().get("i").getAsInt(), point.getAsJsonObject());
                }
            }
        }
        report();
    }

    private String accountTopic() {
        return userId + "/business/response/v2";
    }

    private byte[] online(boolean online) {
        JsonObject status = new JsonObject();
        status.addProperty("deviceId", deviceId);
        status.addProperty("online", online);
        return message("online", null, array(status));
    }

    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static byte[] message(String method, String uid, JsonArray data) {
        JsonObject message = new JsonObject();
        message.addProperty("method", method);
        if (uid != null) {
            JsonObject common = new JsonObject();
            common.addProperty("uid", uid);
            message.add("common", common);
        }
        message.add("data", data);
        return message.toString().getBytes(StandardCharsets.UTF_8);
    }
}
