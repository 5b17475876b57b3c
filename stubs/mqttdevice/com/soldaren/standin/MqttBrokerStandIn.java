package com.soldaren.standin;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.InterceptHandler;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud's MQTT broker, for tests and runs: a real broker, Moquette, embedded in
 * the process on 127.0.0.1 and a free port (no persistence, no telemetry). The app logs in as
 * AppMqtt does, user name "app/" + token and the token as password, and is let in while the
 * token is allowed (allowToken, by whoever issues it); devices log in as "device/" + their uid.
 * It also sends what the cloud pushes to an account: a kick.
 */
public class MqttBrokerStandIn {
    /**
     * The broker's URI, tcp://127.0.0.1:port: the value for the system property mqtt.url.
     */
    public final String url;
    private final Server server = new Server();
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, Integer> subscriptions = new ConcurrentHashMap<>();

    public MqttBrokerStandIn() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        IAuthenticator authenticator = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String userName, byte[] password) {
                if (userName == null) {
                    return false;
                }
                if (userName.startsWith("device/")) {
                    return true;
                }
                String token = password == null ? null : new String(password, StandardCharsets.UTF_8);
                return userName.equals("app/" + token) && tokens.contains(token);
            }
        };
        AbstractInterceptHandler subscribed = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.merge(message.getTopicFilter(), 1, Integer::sum);
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(properties), Collections.singletonList(subscribed), null, authenticator,
                new PermitAllAuthorizatorPolicy());
        url = "tcp://127.0.0.1:" + port;
    }

    /**
     * How many subscribe requests for this topic filter the broker has taken, from any client:
     * a message published after that reaches the subscriber.
     */
    public int subscriptions(String topic) {
        Integer count = subscriptions.get(topic);
        return count == null ? 0 : count;
    }

    public void allowToken(String token) {
        tokens.add(token);
    }

    /**
     * Later logins with this token are refused (reason code 4); a client already in stays until
     * it is disconnected.
     */
    public void revokeToken(String token) {
        tokens.remove(token);
    }

    /**
     * Drops a client's connection, as a broker restart or a network loss would.
     */
    public boolean disconnect(String clientId) {
        return server.disconnectClient(clientId);
    }

    /**
     * Tells the account that it was signed out: code 200302 when it signed in elsewhere, another
     * (e.g. 200303) when the session expired.
     */
    public void kick(String userId, int code, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("msg", msg);
        JsonObject message = new JsonObject();
        message.addProperty("method", "kick");
        message.add("data", data);
        publish(userId + "/business/response/v2", message.toString());
    }

    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build(), "cloud");
    }

    /**
     * Lets the cloud's own part (CloudStandIn) see who connects and what is published.
     */
    public void addInterceptHandler(InterceptHandler handler) {
        server.addInterceptHandler(handler);
    }

    public void stop() {
        server.stopServer();
    }
}
