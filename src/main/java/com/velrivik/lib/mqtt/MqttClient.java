package com.velrivik.lib.mqtt;

import android.os.Handler;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;

/**
 * The app's MQTT connection, on Eclipse Paho's MqttAsyncClient. Nothing here blocks for the
 * network: connection changes, incoming messages and send results are handed to the given
 * Handler's thread (BaseMqtt gives the main thread's). A lost connection is not retried here;
 * the connect callback is told and its owner decides.
 */
public class MqttClient {
    private static final String TAG = "MqttClient";
    /**
     * Commands are published at QoS 1, so a command's result says whether the broker took it.
     */
    private static final int PUBLISH_QOS = 1;

    private final Handler handler;
    private final MqttConnectCallback connectCallback;
    private final IMqttMessageListener messageListener;
    private String serverHost;
    private String clientId;
    private String userName;
    private String mPassword;
    private MqttAsyncClient client;

    public MqttClient(Handler handler, MqttConnectCallback connectCallback, IMqttMessageListener messageListener) {
        this.handler = handler;
        this.connectCallback = connectCallback;
        this.messageListener = messageListener;
    }

    /**
     * The broker's URI, e.g. tcp://127.0.0.1:1883 or ssl://host:8883.
     */
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getmPassword() {
        return mPassword;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Drops any earlier connection and connects with the current host, client id, user name and
     * password, as a clean session: subscriptions are made again after each connect.
     */
    public void connect() {
        disconnect();
        try {
            final MqttAsyncClient connecting = new MqttAsyncClient(serverHost, clientId, new MemoryPersistence());
            client = connecting;
            connecting.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    connectChanged(connecting, reasonCode(cause), String.valueOf(cause));
                }

                @Override
                public void messageArrived(final String topic, final MqttMessage message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                messageListener.messageArrived(topic, message);
                            } catch (Exception e) {
                                Log.e(TAG, "message on " + topic, e);
                            }
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // 3.1.1 only: Paho's default falls back to 3.1, which refuses client ids over 23
            // characters, such as the app's, and would hide the reason of a refused login.
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            options.setUserName(userName);
            options.setPassword(mPassword.toCharArray());
            connecting.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    connectChanged(connecting, 0, "connected");
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    connectChanged(connecting, reasonCode(e), String.valueOf(e));
                }
            });
        } catch (MqttException e) {
            connectChanged(client, e.getReasonCode(), e.getMessage());
        }
    }

    /**
     * Subscribes each topic at its QoS in one request. An empty map sends nothing: MQTT allows no
     * subscribe without a topic.
     */
    public void subscribeTopics(Map<String, Integer> topics) {
        if (client == null || topics.isEmpty()) {
            return;
        }
        String[] names = topics.keySet().toArray(new String[0]);
        int[] qos = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            qos[i] = topics.get(names[i]);
        }
        try {
            client.subscribe(names, qos);
        } catch (MqttException e) {
            Log.w(TAG, "subscribe " + topics + ": " + e.getReasonCode());
        }
    }

    public void unsubscribeTopic(String topic) {
        if (client == null) {
            return;
        }
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            Log.w(TAG, "unsubscribe " + topic + ": " + e.getReasonCode());
        }
    }

    /**
     * Publishes the command; callback, when given, gets it back with its result.
     */
    public void publish(final MqttCommand command, final MqttSendCallback callback) {
        if (client == null) {
            sent(command, MqttException.REASON_CODE_CLIENT_NOT_CONNECTED, callback);
            return;
        }
        try {
            client.publish(command.topic, command.payload, PUBLISH_QOS, false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    sent(command, 0, callback);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    sent(command, reasonCode(e), callback);
                }
            });
        } catch (MqttException e) {
            sent(command, e.getReasonCode(), callback);
        }
    }

    /**
     * Ends the connection, if any, without telling the connect callback.
     */
    public void disconnect() {
        MqttAsyncClient old = client;
        client = null;
        if (old == null) {
            return;
        }
        try {
            old.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            // not connected: nothing to end
        }
        try {
            old.close(true);
        } catch (MqttException e) {
            Log.w(TAG, "close: " + e.getReasonCode());
        }
    }

    private static int reasonCode(Throwable e) {
        return e instanceof MqttException ? ((MqttException) e).getReasonCode() : MqttException.REASON_CODE_UNEXPECTED_ERROR;
    }

    /**
     * Passes a change on unless it comes from a connection that has since been replaced or ended.
     */
    private void connectChanged(final MqttAsyncClient from, final int state, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (from == client) {
                    connectCallback.onConnectChange(state, msg);
                }
            }
        });
    }

    private void sent(final MqttCommand command, int result, final MqttSendCallback callback) {
        command.result = result;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSendComplete(command);
                }
            });
        }
    }
}
