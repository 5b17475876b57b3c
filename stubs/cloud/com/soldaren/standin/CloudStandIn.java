package com.soldaren.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Stand-in for the app's cloud, for tests and runs: the user service (TSmartUser, TSmartFamily and
 * TSmartOther under the user URL), the device service (TSmartDevice and TSmartSceneLinkage under
 * the device URL) and the app's back end (HttpManage under /api-back), on 127.0.0.1 and a free
 * port with the JDK's HTTP server. The app reaches it when the system property cloud.url is url.
 *
 * <p>Every call is answered in the envelope HttpFormatCallback reads, {"status":0,"message":"ok",
 * "data":...}, or with the cloud's error code. It keeps what the app sends in memory: accounts
 * (the verification code of a sign-up or a password change is printed here, as mail would carry
 * it; a sign-in gives a token that later calls carry as Authorization, one at a time per
 * account), the family, devices, rules, colours, DIY effects, scale users and readings, points,
 * addresses, orders, e-mails and repair tickets. What the app only reads (products, points of a
 * product, effects, DIY styles, commodities, point rules, guides, protocols, firmware) comes from
 * stubs/cloud/cloud-data.json; it also serves the pages, pictures and firmware files those name,
 * and the files the app uploads.
 *
 * <p>A device exists once addDevice made it (as the factory registers it); the app binds it by its
 * uid, MD5 of the product id and the MAC. With a broker (useBroker), signed-in tokens may use it,
 * devices are online while their MQTT stand-in is connected, their reported points, Wi-Fi signal
 * and firmware progress are kept (and the times their power went on and off, from which their run
 * time is counted), and rules send their commands to the devices.
 */
public class CloudStandIn {
    private static final int FAILED = 1;
    private static final int BAD_PARAMETER = 2;
    private static final int WRONG_LOGIN = 200109;
    private static final int ACCOUNT_EXISTS = 200110;
    private static final int NO_ACCOUNT = 200112;
    private static final int WRONG_CODE = 200115;
    private static final int CODE_EXPIRED = 200116;
    private static final int NO_DEVICE = 200203;
    private static final int DEVICE_BOUND = 200215;
    private static final int NO_DATA = 200264;
    private static final int SIGNED_IN_ELSEWHERE = 200302;
    private static final int SESSION_EXPIRED = 200303;
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final long TOKEN_LIFE = 30 * 24 * 60 * 60 * 1000L;

    /**
     * The stand-in's base URL, http://127.0.0.1:port: the value for the system property cloud.url.
     */
    public final String url;
    /**
     * The time at which the devices' reported power changes are kept, and the run time is counted up to.
     */
    public volatile Clock clock = Clock.systemDefaultZone();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence = 1000;

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> replacedTokens = new HashSet<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> rules = new LinkedHashMap<>();
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final List<JsonObject> readings = new ArrayList<>();
    private final List<JsonObject> unassigned = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private MqttBrokerStandIn broker;

    /**
     * Starts with the data of stubs/cloud/cloud-data.json (relative to the working directory, the
     * project's root under Maven).
     */
    public CloudStandIn() throws IOException {
        this(new File("stubs/cloud/cloud-data.json"));
    }

    public CloudStandIn(File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{cloud}", url)).getAsJsonObject();
        routes();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last verification code sent to an address, or null.
     */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account.toLowerCase());
    }

    /**
     * A copy of what the cloud holds for an account (points, addresses, orders, e-mails, repair
     * tickets, ...), or null.
     */
    public synchronized JsonObject account(String email) {
        JsonObject account = byEmail(email);
        return account == null ? null : account.deepCopy();
    }

    /**
     * Makes a device of a product with a MAC exist, as the factory registers it, so that the app
     * can bind it; returns its uid, as the app computes it (MD5 of the lower-case product id and
     * MAC without colons).
     */
    public synchronized String addDevice(String productId, String mac) {
        product(productId);
        String plainMac = mac.replace(":", "").toLowerCase();
        String uid = md5((productId + plainMac).toLowerCase().getBytes(StandardCharsets.UTF_8));
        if (!devices.containsKey(uid)) {
            devices.put(uid, new Device(id(), productId, uid, plainMac));
        }
        return uid;
    }

    /**
     * The devices bound to an account now, in the order they were bound.
     */
    public synchronized List<Device> boundDevices() {
        List<Device> bound = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.familyId != null) {
                bound.add(device);
            }
        }
        return bound;
    }

    /**
     * Works with the MQTT broker as the cloud does: tokens it gives are let in, devices are online
     * while connected, their reports and firmware progress are kept, rules are sent to them.
     */
    public synchronized void useBroker(MqttBrokerStandIn broker) {
        this.broker = broker;
        for (String token : sessions.keySet()) {
            broker.allowToken(token);
        }
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "cloud";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onConnect(InterceptConnectMessage message) {
                setOnline(message.getUsername(), true);
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage message) {
                setOnline(message.getUsername(), false);
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage message) {
                setOnline(message.getUsername(), false);
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                reported(message.getUsername(), message.getTopicName(),
                        message.getPayload().toString(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * One of the app's devices as the cloud knows it.
     */
    public class Device {
        public final String id;
        public final String productId;
        public final String uid;
        /**
         * 12 lower-case hex digits, the device's extAddr, as the app sends it.
         */
        public final String mac;
        public String userId;
        public String familyId;
        public String name;
        public boolean online;
        String boundAt;
        String wifiNetwork = "";
        int signal;
        /**
         * The reported changes of power_onoff: the time (clock millis) and 1 on, 0 off.
         */
        final List<long[]> power = new ArrayList<>();
        final JsonArray versions = data.getAsJsonArray("deviceVersions").deepCopy();
        final Map<Integer, String> values = new HashMap<>();
        final Map<String, Integer> tasks = new HashMap<>();

        Device(String id, String productId, String uid, String mac) {
            this.id = id;
            this.productId = productId;
            this.uid = uid;
            this.mac = mac;
        }

        /**
         * The device's MQTT stand-in (not yet connected), with the point names of its product.
         */
        public MqttDeviceStandIn mqtt() {
            MqttDeviceStandIn device = new MqttDeviceStandIn(productId, uid, id, mac, userId);
            for (Map.Entry<String, JsonElement> point : points(productId).entrySet()) {
                device.pointNames.put(point.getValue().getAsJsonArray().get(0).getAsInt(), point.getKey());
            }
            return device;
        }
    }

    private static class Session {
        final String userId;
        final String refreshToken = UUID.randomUUID().toString();
        final long expires = System.currentTimeMillis() + TOKEN_LIFE;

        Session(String userId) {
            this.userId = userId;
        }
    }

    private interface Route {
        JsonElement answer(JsonObject user, Request request);
    }

    private static class CloudError extends RuntimeException {
        final int code;

        CloudError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A call's JSON body (or the text parts of a form), its files and its token.
     */
    private static class Request {
        final JsonObject body = new JsonObject();
        final Map<String, List<byte[]>> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token;

        String text(String key) {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        int number(String key) {
            try {
                return (int) Double.parseDouble(text(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private void route(String path, Route route) {
        routes.put(path, route);
    }

    private void openRoute(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    private void routes() {
        String user = "/user-api";
        openRoute(user + "/code/v2/getCode", this::sendCode);
        openRoute(user + "/code/v2/checkCode", (u, r) -> {
            useCode(r.text("userName"), r.text("code"), r.number("type"), false);
            return new JsonObject();
        });
        openRoute(user + "/user/register", this::register);
        openRoute(user + "/user/login", this::login);
        openRoute(user + "/user/token/refresh", this::refreshToken);
        openRoute(user + "/user/password/forget", (u, r) -> {
            JsonObject account = byEmail(r.text("account"));
            if (account == null) {
                throw new CloudError(NO_ACCOUNT, "The account does not exist");
            }
            useCode(r.text("account"), r.text("code"), 2, true);
            account.addProperty("password", r.text("password"));
            return new JsonObject();
        });
        openRoute(user + "/protocol/list", (u, r) -> data.get("protocols"));
        route(user + "/user/password/modifyByCode", (u, r) -> {
            if (!r.text("account").equalsIgnoreCase(u.get("email").getAsString())) {
                throw new CloudError(BAD_PARAMETER, "Invalid parameters");
            }
            useCode(r.text("account"), r.text("code"), 1, true);
            u.addProperty("password", r.text("password"));
            return new JsonObject();
        });
        route(user + "/user/nickname/modify", (u, r) -> {
            u.addProperty("nickname", r.text("nickname"));
            return new JsonObject();
        });
        route(user + "/user/avatar/modify", (u, r) -> {
            u.add("avatar", save(r, "file").get(0));
            return u.get("avatar");
        });
        route(user + "/user/logout", (u, r) -> {
            endSession(r.token);
            return new JsonObject();
        });
        route(user + "/user/delete", this::deleteAccount);
        route(user + "/userGuide/list", (u, r) -> {
            JsonArray guides = new JsonArray();
            for (JsonElement guide : data.getAsJsonArray("guides")) {
                if (guide.getAsJsonObject().getAsJsonArray("productIds").contains(new JsonPrimitive(r.text("productId")))) {
                    guides.add(guide);
                }
            }
            return guides;
        });
        route(user + "/family/list", (u, r) -> {
            JsonObject family = new JsonObject();
            family.addProperty("id", u.get("familyId").getAsString());
            family.addProperty("familyName", "My Home");
            JsonArray families = new JsonArray();
            families.add(family);
            return families;
        });
        route(user + "/family/set/location", (u, r) -> {
            family(u, r.text("id"));
            u.addProperty("longitude", r.text("longitude"));
            u.addProperty("latitude", r.text("latitude"));
            return new JsonObject();
        });
        route(user + "/repairBill/create", (u, r) -> {
            JsonObject ticket = copy(r.body, "userName", "phone", "address", "model", "deviceId", "description", "title");
            ticket.add("files", save(r, "files"));
            return keep(u, "tickets", ticket, "repair ticket " + r.text("title"));
        });

        String device = "/device-api";
        route(device + "/device/app_product_category/list", (u, r) -> {
            JsonObject page = new JsonObject();
            page.add("list", data.get("categories"));
            return page;
        });
        route(device + "/family/v2/device/list", (u, r) -> {
            family(u, r.text("familyId"));
            JsonArray list = new JsonArray();
            for (Device d : devices.values()) {
                if (u.get("familyId").getAsString().equals(d.familyId)) {
                    list.add(deviceJson(d));
                }
            }
            JsonObject page = new JsonObject();
            page.addProperty("totalPage", 1);
            page.add("list", list);
            return page;
        });
        route(device + "/family/device/bind/v3", this::bind);
        route(device + "/family/device/unbind/v2", (u, r) -> {
            family(u, r.text("familyId"));
            Device d = devices.get(r.text("deviceUid"));
            if (d == null || !u.get("familyId").getAsString().equals(d.familyId)) {
                throw new CloudError(BAD_PARAMETER, "Invalid parameters");
            }
            d.familyId = null;
            d.userId = null;
            d.name = null;
            d.wifiNetwork = "";
            return new JsonObject();
        });
        route(device + "/device/name/modify", (u, r) -> {
            device(u, r.text("deviceId")).name = r.text("deviceName");
            return new JsonObject();
        });
        route(device + "/device/v2/detail/2.1.0", (u, r) -> deviceJson(device(u, r.text("deviceId"))));
        route(device + "/firmware/upgradePackage/get", (u, r) -> firmwareTasks(device(u, r.text("deviceId"))));
        route(device + "/firmware/product/upgradePackage/get", (u, r) -> {
            for (JsonElement firmware : data.getAsJsonArray("firmware")) {
                JsonObject f = firmware.getAsJsonObject();
                if (f.get("packageType").getAsInt() == 1 && f.getAsJsonArray("productIds").contains(new JsonPrimitive(r.text("productId")))) {
                    return firmwarePackage(f);
                }
            }
            return JsonNull.INSTANCE;
        });
        route(device + "/firmware/upgrade", (u, r) -> {
            Device d = device(u, r.text("deviceId"));
            for (JsonElement task : firmwareTasks(d)) {
                if (task.getAsJsonObject().getAsJsonObject("firmwareUpdateTask").get("id").getAsString().equals(r.text("taskId"))) {
                    d.tasks.put(r.text("taskId"), 0);
                    return new JsonObject();
                }
            }
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        });
        route(device + "/scene_linkage/scene/delete", this::deleteRule);
        route(device + "/scene_linkage/linkage/delete", this::deleteRule);

        String back = "/api-back";
        route(back + "/app/point/accumulate", this::accumulatePoints);
        route(back + "/app/user/point", (u, r) -> {
            JsonObject points = new JsonObject();
            points.add("totalPoint", u.get("points"));
            return points;
        });
        route(back + "/app/user/point/list", (u, r) -> page(list(u, "pointHistory"), r));
        route(back + "/app/commodity/list", (u, r) -> data.get("commodities"));
        route(back + "/app/user/address/list", (u, r) -> u.get("addresses"));
        route(back + "/app/user/address/update", this::updateAddress);
        route(back + "/app/user/redeem/commodity", this::redeem);
        route(back + "/app/redeem/list", (u, r) -> {
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : list(u, "orders")) {
                orders.add(copy(order, "redeemId", "commodityName", "commodityNum", "pictureUrl", "expressStatus", "createDate"));
            }
            return page(orders, r);
        });
        route(back + "/app/redeem/detail", (u, r) -> known(find(list(u, "orders"), "redeemId", r.text("redeemId"))));
        route(back + "/app/user/replacement/commodity", (u, r) ->
                keep(u, "replacements", copy(r.body, "originalId"), "replacement of order " + r.text("originalId")));
        route(back + "/my/emailUs", (u, r) ->
                keep(u, "mails", copy(r.body, "sendTo", "subject", "content"), "e-mail to " + r.text("sendTo")));

        route(back + "/scene/list", (u, r) -> {
            family(u, r.text("familyId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rule : rules.values()) {
                if (rule.get("familyId").getAsString().equals(r.text("familyId"))) {
                    JsonObject row = copy(rule, "sceneId", "familyId", "sceneName", "sceneType", "enable");
                    row.addProperty("deviceNum", deviceNum(rule));
                    rows.add(row);
                }
            }
            return page(rows, r);
        });
        route(back + "/scene/name/update", this::editRule);
        route(back + "/scene/schedule/detail", (u, r) -> ruleDetail(rule(u, r.text("sceneId"))));
        route(back + "/scene/power_color/detail", (u, r) -> ruleDetail(rule(u, r.text("sceneId"))));
        route(back + "/scene/schedule/enable/update", (u, r) -> set(rule(u, r.text("sceneId")), r, "enable"));
        route(back + "/scene/schedule/repeat/update", (u, r) -> set(rule(u, r.text("sceneId")), r, "repeatDay"));
        route(back + "/scene/schedule/timer/update", (u, r) ->
                updateTimer(u, r, "timerId", "familyId", "sceneId", "time", "sort", "timeZone", "actionList"));
        route(back + "/scene/power_color/timer/update", (u, r) -> updateTimer(u, r,
                "timerId", "familyId", "sceneId", "time", "sort", "timeZone", "repeatDay", "timingType", "enable", "command"));
        route(back + "/scene/power_color/enable/update", (u, r) -> set(timer(u, r.text("timerId")), r, "enable"));
        route(back + "/scene/schedule/timer/delete", this::deleteTimer);
        route(back + "/scene/power_color/timer/delete", this::deleteTimer);
        route(back + "/scene/schedule/timer/preview", (u, r) -> {
            for (JsonElement action : timer(u, r.text("timerId")).getAsJsonArray("actionList")) {
                JsonElement command = action.getAsJsonObject().get("command");
                if (command != null && !command.isJsonNull()) {
                    send(action.getAsJsonObject().get("deviceId").getAsString(), command.getAsString());
                }
            }
            return new JsonObject();
        });
        route(back + "/scene/schedule/delete", this::deleteRule);
        route(back + "/scene/power_color/delete", this::deleteRule);
        route(back + "/scene/power_color/action/add", (u, r) -> {
            JsonObject rule = rule(u, r.text("sceneId"));
            for (JsonElement action : r.body.getAsJsonArray("deviceList")) {
                String deviceId = action.getAsJsonObject().get("deviceId").getAsString();
                device(u, deviceId);
                if (find(rule.getAsJsonArray("actionList"), "deviceId", deviceId) == null) {
                    JsonObject added = action.getAsJsonObject().deepCopy();
                    added.addProperty("sceneId", rule.get("sceneId").getAsString());
                    rule.getAsJsonArray("actionList").add(added);
                }
            }
            return new JsonObject();
        });
        route(back + "/scene/power_color/action/delete", (u, r) -> {
            remove(rule(u, r.text("sceneId")).getAsJsonArray("actionList"), "deviceId", r.text("deviceId"));
            return new JsonObject();
        });
        route(back + "/scene/action/delete", (u, r) -> {
            for (JsonObject rule : rules.values()) {
                if (rule.get("familyId").getAsString().equals(u.get("familyId").getAsString())) {
                    remove(rule.getAsJsonArray("actionList"), "deviceId", r.text("deviceId"));
                    for (JsonElement timer : rule.getAsJsonArray("timePointList")) {
                        JsonArray actions = timer.getAsJsonObject().getAsJsonArray("actionList");
                        if (actions != null) {
                            remove(actions, "deviceId", r.text("deviceId"));
                        }
                    }
                }
            }
            return new JsonObject();
        });
        route(back + "/scene/command/issue", (u, r) -> {
            for (String deviceId : deviceIds(rule(u, r.text("sceneId")))) {
                send(deviceId, r.text("command"));
            }
            return new JsonObject();
        });

        route(back + "/user/color/list", (u, r) -> copy(u, "userId", "colorList"));
        route(back + "/user/color/update", (u, r) -> set(u, r, "colorList"));
        route(back + "/user/multi/color/search", (u, r) -> u.get("multiColors"));
        route(back + "/user/multi/color/add", (u, r) -> {
            for (JsonElement color : r.body.getAsJsonArray("multiColorList")) {
                JsonObject added = color.getAsJsonObject().deepCopy();
                added.addProperty("id", id());
                added.addProperty("createDate", now());
                u.getAsJsonArray("multiColors").add(added);
            }
            return new JsonObject();
        });
        route(back + "/user/multi/color/delete", (u, r) -> {
            for (String id : r.text("id").split(",")) {
                remove(u.getAsJsonArray("multiColors"), "id", id.trim());
            }
            return new JsonObject();
        });
        route(back + "/mode/diy/add", (u, r) -> {
            JsonObject diy = copy(r.body, "styleName", "speed", "effects", "colorList");
            diy.addProperty("id", id());
            diy.add("userId", u.get("userId"));
            diy.addProperty("enable", 1);
            u.getAsJsonArray("diys").add(diy);
            return copy(diy, "id");
        });
        route(back + "/mode/diy/edit", (u, r) -> {
            JsonObject diy = known(find(u.getAsJsonArray("diys"), "id", r.text("id")));
            for (String key : Arrays.asList("styleName", "speed", "effects", "colorList")) {
                diy.add(key, r.body.get(key));
            }
            return new JsonObject();
        });
        route(back + "/mode/diy/list", (u, r) -> page(list(u, "diys"), r));
        route(back + "/mode/diy/delete", (u, r) -> {
            remove(u.getAsJsonArray("diys"), "id", r.text("id"));
            return new JsonObject();
        });
        route(back + "/user/style/diy/list", (u, r) -> data.get("diyStyles"));
        route(back + "/user/mode/diy/add", (u, r) -> {
            JsonObject diy = new JsonObject();
            diy.addProperty("id", id());
            diy.add("userId", u.get("userId"));
            diy.addProperty("createDate", now());
            u.getAsJsonArray("rgbicDiys").add(diy);
            return copy(updateRgbicDiy(diy, r), "id");
        });
        route(back + "/user/mode/diy/update", (u, r) ->
                copy(updateRgbicDiy(known(find(u.getAsJsonArray("rgbicDiys"), "id", r.text("id"))), r), "id"));
        route(back + "/user/mode/diy/delete", (u, r) -> {
            remove(u.getAsJsonArray("rgbicDiys"), "id", r.text("id"));
            return new JsonObject();
        });
        route(back + "/user/mode/diy/list/get", (u, r) -> u.get("rgbicDiys"));
        route(back + "/app/effect/info/list", this::effects);
        route(back + "/app/effect/detail/info", (u, r) -> {
            for (JsonElement label : data.getAsJsonArray("effects")) {
                JsonObject effect = find(label.getAsJsonObject().getAsJsonArray("effectArr"), "effectId", r.text("effectId"));
                if (effect != null) {
                    return new JsonPrimitive(effect.get("detail").toString());
                }
            }
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        });

        route(back + "/device/data/get", this::runData);
        route(back + "/device/info/save", (u, r) -> {
            device(u, r.text("deviceId")).wifiNetwork = r.text("wifiNetwork");
            return new JsonObject();
        });
        route(back + "/device/info/get", (u, r) -> {
            Device d = device(u, r.text("deviceId"));
            JsonObject info = new JsonObject();
            info.addProperty("deviceId", d.id);
            info.addProperty("activationDate", d.boundAt);
            info.addProperty("wifiNetwork", d.wifiNetwork);
            return info;
        });

        scaleRoutes(back + "/bodyScale");
    }

    private void scaleRoutes(String scale) {
        route(scale + "/addMember", (u, r) -> {
            Device d = device(u, r.text("deviceId"));
            JsonObject member = r.body.deepCopy();
            member.addProperty("userId", id());
            member.addProperty("deviceId", d.id);
            member.addProperty("selected", scaleUsers(d.id).isEmpty() ? 1 : 0);
            members.put(member.get("userId").getAsString(), member);
            return copy(member, "userId");
        });
        route(scale + "/updateMember", (u, r) -> {
            JsonObject member = member(u, r.text("userId"));
            for (Map.Entry<String, JsonElement> field : r.body.entrySet()) {
                member.add(field.getKey(), field.getValue());
            }
            return new JsonObject();
        });
        route(scale + "/deleteMember", (u, r) -> {
            JsonObject member = member(u, r.text("userId"));
            members.remove(r.text("userId"));
            readings.removeIf(reading -> reading.get("userId").getAsString().equals(r.text("userId")));
            if (member.get("selected").getAsInt() == 1 && !scaleUsers(member.get("deviceId").getAsString()).isEmpty()) {
                scaleUsers(member.get("deviceId").getAsString()).get(0).addProperty("selected", 1);
            }
            return new JsonObject();
        });
        route(scale + "/upload/headPicture", (u, r) -> {
            JsonObject picture = new JsonObject();
            picture.add("pictureUrl", save(r, "picture").get(0));
            return picture;
        });
        route(scale + "/getDeviceUser", (u, r) -> {
            device(u, r.text("deviceId"));
            JsonArray list = new JsonArray();
            scaleUsers(r.text("deviceId")).forEach(list::add);
            return list;
        });
        route(scale + "/getDeviceSelectUser", (u, r) -> {
            device(u, r.text("deviceId"));
            for (JsonObject member : scaleUsers(r.text("deviceId"))) {
                if (member.get("selected").getAsInt() == 1) {
                    return member;
                }
            }
            return JsonNull.INSTANCE;
        });
        route(scale + "/setDeviceUser", (u, r) -> {
            device(u, r.text("deviceId"));
            member(u, r.text("userId"));
            for (JsonObject member : scaleUsers(r.text("deviceId"))) {
                member.addProperty("selected", member.get("userId").getAsString().equals(r.text("userId")) ? 1 : 0);
            }
            return new JsonObject();
        });
        route(scale + "/saveMeasureData", (u, r) -> {
            saveReading(u, r.body);
            return new JsonObject();
        });
        route(scale + "/saveBatchMeasureData", (u, r) -> {
            for (JsonElement reading : r.body.getAsJsonArray("measureData")) {
                saveReading(u, reading.getAsJsonObject());
            }
            return new JsonObject();
        });
        route(scale + "/getMeasureData", (u, r) -> {
            device(u, r.text("deviceId"));
            List<JsonObject> found = readings(r.text("deviceId"), r.text("userId"), "");
            if (!r.text("measureDataId").isEmpty()) {
                return known(find(found, "measureDataId", r.text("measureDataId")));
            }
            if (found.isEmpty()) {
                throw new CloudError(NO_DATA, "No data");
            }
            return found.get(0);
        });
        route(scale + "/historicalMeasureData", (u, r) -> {
            device(u, r.text("deviceId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject reading : readings(r.text("deviceId"), r.text("userId"), r.text("date"))) {
                JsonObject row = copy(reading, "measureDataId", "weight", "bodyFat");
                String time = reading.get("measureTime").getAsString();
                row.addProperty("date", time.substring(0, 10));
                row.addProperty("time", time.substring(11));
                rows.add(row);
            }
            return page(rows, r);
        });
        route(scale + "/historicalTrend", (u, r) -> {
            device(u, r.text("deviceId"));
            Map<String, JsonObject> days = new TreeMap<>();
            for (JsonObject reading : readings(r.text("deviceId"), r.text("userId"), "")) {
                String day = reading.get("measureTime").getAsString().substring(0, 10);
                if (day.compareTo(r.text("startTime")) >= 0 && day.compareTo(r.text("endTime")) <= 0 && !days.containsKey(day)) {
                    JsonObject trend = reading.deepCopy();
                    trend.addProperty("date", day);
                    days.put(day, trend);
                }
            }
            JsonArray trend = new JsonArray();
            days.values().forEach(trend::add);
            return trend;
        });
        route(scale + "/deleteMeasureData", (u, r) -> {
            for (JsonElement id : r.body.getAsJsonArray("measureDataIds")) {
                JsonObject reading = find(readings, "measureDataId", id.getAsString());
                if (reading != null) {
                    device(u, reading.get("deviceId").getAsString());
                    readings.remove(reading);
                }
            }
            return new JsonObject();
        });
        route(scale + "/deleteDevice", (u, r) -> {
            Device d = devices.get(uidOf(r.text("deviceId")));
            if (d == null || d.familyId != null && !d.familyId.equals(u.get("familyId").getAsString())) {
                throw new CloudError(BAD_PARAMETER, "Invalid parameters");
            }
            members.values().removeIf(member -> member.get("deviceId").getAsString().equals(d.id));
            readings.removeIf(reading -> reading.get("deviceId").getAsString().equals(d.id));
            unassigned.removeIf(reading -> reading.get("deviceId").getAsString().equals(d.id));
            return new JsonObject();
        });
        route(scale + "/unassigned/add", (u, r) -> {
            for (JsonElement reading : r.body.getAsJsonArray("unassignedData")) {
                JsonObject kept = reading.getAsJsonObject().deepCopy();
                device(u, kept.get("deviceId").getAsString());
                kept.addProperty("id", id());
                unassigned.add(kept);
            }
            return new JsonObject();
        });
        route(scale + "/unassigned/query", (u, r) -> {
            device(u, r.text("deviceId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject reading : unassigned) {
                if (reading.get("deviceId").getAsString().equals(r.text("deviceId"))) {
                    found.add(reading);
                }
            }
            JsonObject page = new JsonObject();
            page.add("unassignedDataBeans", page(found, r).get("rows"));
            return page;
        });
        route(scale + "/unassigned/delete", (u, r) -> {
            for (JsonElement id : r.body.getAsJsonArray("id")) {
                JsonObject reading = find(unassigned, "id", id.getAsString());
                if (reading != null) {
                    device(u, reading.get("deviceId").getAsString());
                    unassigned.remove(reading);
                }
            }
            return new JsonObject();
        });
    }

    // ---- accounts

    private JsonElement sendCode(JsonObject user, Request r) {
        String account = r.text("userName");
        int type = r.number("type");
        if (!account.contains("@")) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        if (type == 0 && byEmail(account) != null) {
            throw new CloudError(ACCOUNT_EXISTS, "The account already exists");
        }
        if (type != 0 && byEmail(account) == null) {
            throw new CloudError(NO_ACCOUNT, "The account does not exist");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(account.toLowerCase() + "/" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCodes.put(account.toLowerCase(), code);
        log("verification code " + code + " sent to " + account);
        return new JsonObject();
    }

    /**
     * Checks the last code sent to the account for this purpose (0 sign-up, 1 password change,
     * 2 forgotten password); a used code is gone.
     */
    private void useCode(String account, String code, int type, boolean use) {
        String key = account.toLowerCase() + "/" + type;
        String[] sent = codes.get(key);
        if (sent == null || !sent[0].equals(code)) {
            throw new CloudError(WRONG_CODE, "Incorrect verification code");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE) {
            codes.remove(key);
            throw new CloudError(CODE_EXPIRED, "The verification code has expired");
        }
        if (use) {
            codes.remove(key);
        }
    }

    private JsonElement register(JsonObject user, Request r) {
        String email = r.text("account");
        if (byEmail(email) != null) {
            throw new CloudError(ACCOUNT_EXISTS, "The account already exists");
        }
        useCode(email, r.text("code"), 0, true);
        JsonObject account = new JsonObject();
        account.addProperty("userId", id());
        account.addProperty("email", email);
        account.addProperty("password", r.text("password"));
        account.addProperty("nickname", email.substring(0, email.indexOf('@')));
        account.addProperty("familyId", id());
        account.addProperty("longitude", "");
        account.addProperty("latitude", "");
        account.addProperty("points", 0);
        account.addProperty("colorList", "");
        for (String list : Arrays.asList("pointHistory", "awarded", "multiColors", "diys", "rgbicDiys", "addresses",
                "orders", "replacements", "mails", "tickets")) {
            account.add(list, new JsonArray());
        }
        accounts.put(account.get("userId").getAsString(), account);
        log("account " + email + " signed up");
        return new JsonObject();
    }

    private JsonElement login(JsonObject user, Request r) {
        JsonObject account = byEmail(r.text("account"));
        if (account == null || !account.get("password").getAsString().equals(r.text("password"))) {
            throw new CloudError(WRONG_LOGIN, "Incorrect account or password");
        }
        String userId = account.get("userId").getAsString();
        for (Iterator<Map.Entry<String, Session>> i = sessions.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, Session> session = i.next();
            if (session.getValue().userId.equals(userId)) {
                i.remove();
                replacedTokens.add(session.getKey());
                if (broker != null) {
                    broker.revokeToken(session.getKey());
                }
            }
        }
        return startSession(account);
    }

    private JsonElement refreshToken(JsonObject user, Request r) {
        for (Map.Entry<String, Session> session : sessions.entrySet()) {
            if (session.getValue().refreshToken.equals(r.text("refreshToken"))) {
                endSession(session.getKey());
                return startSession(accounts.get(session.getValue().userId));
            }
        }
        throw new CloudError(SESSION_EXPIRED, "Your session has expired, please log in again");
    }

    /**
     * A new token for the account, and the account as the app's TBUser reads it.
     */
    private JsonObject startSession(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(account.get("userId").getAsString());
        sessions.put(token, session);
        if (broker != null) {
            broker.allowToken(token);
        }
        JsonObject user = copy(account, "userId", "email");
        user.add("userName", account.get("nickname"));
        user.addProperty("token", token);
        user.addProperty("refreshToken", session.refreshToken);
        user.addProperty("tokenExpireTime", session.expires);
        JsonObject info = new JsonObject();
        if (account.has("avatar")) {
            info.add("headImgUrl", account.get("avatar"));
        }
        user.add("appUserInfo", info);
        return user;
    }

    private void endSession(String token) {
        sessions.remove(token);
        if (broker != null) {
            broker.revokeToken(token);
        }
    }

    /**
     * The account of the call's token: none or an unknown one has expired, one that a later
     * sign-in replaced was signed in elsewhere.
     */
    private JsonObject user(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null && token != null && replacedTokens.contains(token)) {
            throw new CloudError(SIGNED_IN_ELSEWHERE, "Your account has logged in on another device");
        }
        if (session == null || System.currentTimeMillis() > session.expires) {
            throw new CloudError(SESSION_EXPIRED, "Your session has expired, please log in again");
        }
        return accounts.get(session.userId);
    }

    private JsonElement deleteAccount(JsonObject user, Request r) {
        String userId = user.get("userId").getAsString();
        String familyId = user.get("familyId").getAsString();
        for (Device d : devices.values()) {
            if (familyId.equals(d.familyId)) {
                members.values().removeIf(member -> member.get("deviceId").getAsString().equals(d.id));
                readings.removeIf(reading -> reading.get("deviceId").getAsString().equals(d.id));
                unassigned.removeIf(reading -> reading.get("deviceId").getAsString().equals(d.id));
                d.familyId = null;
                d.userId = null;
                d.name = null;
            }
        }
        rules.values().removeIf(rule -> rule.get("familyId").getAsString().equals(familyId));
        for (Map.Entry<String, Session> session : new ArrayList<>(sessions.entrySet())) {
            if (session.getValue().userId.equals(userId)) {
                endSession(session.getKey());
            }
        }
        accounts.remove(userId);
        log("account " + user.get("email").getAsString() + " deleted");
        return new JsonObject();
    }

    private JsonObject byEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (account.get("email").getAsString().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private void family(JsonObject user, String familyId) {
        if (!user.get("familyId").getAsString().equals(familyId)) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
    }

    /**
     * Adds something the user sent (a ticket, an e-mail, ...) to the account's list of that kind.
     */
    private JsonElement keep(JsonObject user, String list, JsonObject sent, String what) {
        sent.addProperty("createDate", now());
        user.getAsJsonArray(list).add(sent);
        log(what + " from " + user.get("email").getAsString());
        return new JsonObject();
    }

    // ---- points and the shop

    private JsonElement accumulatePoints(JsonObject user, Request r) {
        JsonObject rule = data.getAsJsonObject("pointRules").getAsJsonObject(r.text("ruleCode"));
        if (rule == null) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        JsonPrimitive award = new JsonPrimitive(r.text("ruleCode") + "/" + r.text("deviceId"));
        if (!user.getAsJsonArray("awarded").contains(award)) {
            user.getAsJsonArray("awarded").add(award);
            addPoints(user, rule.get("ruleName").getAsString(), rule.get("points").getAsInt());
        }
        return new JsonObject();
    }

    private void addPoints(JsonObject user, String ruleName, int points) {
        user.addProperty("points", user.get("points").getAsInt() + points);
        JsonObject entry = new JsonObject();
        entry.addProperty("ruleName", ruleName);
        entry.addProperty("variationPoint", points);
        entry.add("currentPoint", user.get("points"));
        entry.addProperty("createDate", now());
        JsonArray history = new JsonArray();
        history.add(entry);
        history.addAll(user.getAsJsonArray("pointHistory"));
        user.add("pointHistory", history);
    }

    private JsonElement updateAddress(JsonObject user, Request r) {
        JsonArray addresses = user.getAsJsonArray("addresses");
        JsonObject address = r.text("addressId").isEmpty() ? null : find(addresses, "addressId", r.text("addressId"));
        if (address == null) {
            address = new JsonObject();
            address.addProperty("addressId", id());
            address.add("userId", user.get("userId"));
            addresses.add(address);
        }
        for (String key : Arrays.asList("firstName", "lastName", "mobile", "address", "state", "postCode", "defaultAddress")) {
            address.add(key, r.body.get(key));
        }
        if (r.number("defaultAddress") == 1) {
            for (JsonElement other : addresses) {
                if (other != address) {
                    other.getAsJsonObject().addProperty("defaultAddress", 0);
                }
            }
        }
        return copy(address, "addressId");
    }

    private JsonElement redeem(JsonObject user, Request r) {
        JsonObject commodity = find(data.getAsJsonArray("commodities"), "commodityId", r.text("commodityId"));
        JsonObject address = find(user.getAsJsonArray("addresses"), "addressId", r.text("addressId"));
        int number = r.number("commodityNum");
        if (commodity == null || address == null || number < 1) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        int cost = commodity.get("commodityPoint").getAsInt() * number;
        if (cost > user.get("points").getAsInt()) {
            throw new CloudError(FAILED, "Not enough points");
        }
        addPoints(user, "Redeem " + commodity.get("commodityName").getAsString(), -cost);
        JsonObject order = copy(commodity, "commodityName", "pictureUrl");
        order.addProperty("redeemId", id());
        order.addProperty("commodityNum", number);
        order.addProperty("consumptionPoint", cost);
        order.addProperty("expressStatus", 0);
        order.add("addressInfo", copy(address, "firstName", "lastName", "mobile", "address", "state", "postCode"));
        order.addProperty("createDate", now());
        JsonArray orders = new JsonArray();
        orders.add(order);
        orders.addAll(user.getAsJsonArray("orders"));
        user.add("orders", orders);
        log("order " + order.get("redeemId").getAsString() + " from " + user.get("email").getAsString());
        return new JsonObject();
    }

    // ---- devices

    private JsonElement bind(JsonObject user, Request r) {
        family(user, r.text("familyId"));
        Device d = devices.get(r.text("uid"));
        if (d == null) {
            throw new CloudError(NO_DEVICE, "The device does not exist");
        }
        if (d.familyId != null && !d.familyId.equals(r.text("familyId"))) {
            throw new CloudError(DEVICE_BOUND, "The device is already bound to another account");
        }
        if (d.familyId == null) {
            d.familyId = r.text("familyId");
            d.userId = user.get("userId").getAsString();
            d.name = product(d.productId).get("name").getAsString();
            d.boundAt = now();
            log("device " + d.productId + " " + d.mac + " bound to " + user.get("email").getAsString());
        }
        return new JsonObject();
    }

    /**
     * A device of the user's family.
     */
    private Device device(JsonObject user, String deviceId) {
        Device d = devices.get(uidOf(deviceId));
        if (d == null || !user.get("familyId").getAsString().equals(d.familyId)) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        return d;
    }

    private String uidOf(String deviceId) {
        for (Device d : devices.values()) {
            if (d.id.equals(deviceId)) {
                return d.uid;
            }
        }
        return "";
    }

    private JsonObject product(String productId) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            JsonObject product = find(category.getAsJsonObject().getAsJsonArray("productList"), "id", productId);
            if (product != null) {
                return product;
            }
        }
        throw new IllegalArgumentException("no product " + productId + " in the data file");
    }

    /**
     * The points of a product's kind, [index, type] by name.
     */
    private JsonObject points(String productId) {
        return data.getAsJsonObject("points").getAsJsonObject(product(productId).get("points").getAsString());
    }

    /**
     * The device as the app's TBDevice reads it, each point of its product with the value it last
     * reported (or its type's zero; a byte array it never reported is left out), and the Wi-Fi
     * signal it last reported (0, no reading, before).
     */
    private JsonObject deviceJson(Device d) {
        JsonObject product = product(d.productId);
        JsonObject device = new JsonObject();
        device.addProperty("id", d.id);
        device.addProperty("deviceName", d.name);
        device.addProperty("productId", d.productId);
        device.add("productModel", product.get("model"));
        device.add("model", product.get("model"));
        device.addProperty("gatewayUid", d.uid);
        device.addProperty("extAddr", d.mac);
        device.add("imagePath", product.get("image"));
        device.addProperty("online", d.online ? 1 : 0);
        JsonObject fields = new JsonObject();
        fields.addProperty("online", d.online ? 1 : 0);
        fields.addProperty("signal", d.signal);
        device.add("deviceFields", fields);
        device.add("deviceVersions", d.versions.deepCopy());
        JsonObject points = new JsonObject();
        for (Map.Entry<String, JsonElement> point : points(d.productId).entrySet()) {
            int index = point.getValue().getAsJsonArray().get(0).getAsInt();
            int type = point.getValue().getAsJsonArray().get(1).getAsInt();
            String reported = d.values.get(index);
            if (reported == null && type == 10) {
                continue;
            }
            JsonObject value = new JsonObject();
            value.addProperty("pointName", point.getKey());
            value.addProperty("pointIndex", index);
            value.addProperty("pointType", type);
            value.addProperty("deviceId", d.id);
            value.addProperty("productId", d.productId);
            value.addProperty("value", reported != null ? reported : type == 9 ? "false" : "0");
            points.add(point.getKey(), value);
        }
        device.add("pointDataMap", points);
        return device;
    }

    /**
     * A device's run time in minutes from its reported power changes: type "0" today's, by the hour
     * it ran in (timePoint 0-23, runTimeAll today's up to that hour), type "1" each of the last
     * seven days', today last.
     */
    private JsonElement runData(JsonObject user, Request r) {
        Device d = device(user, r.text("deviceId"));
        LocalDate today = LocalDate.now(clock);
        JsonArray hours = new JsonArray();
        JsonArray days = new JsonArray();
        long all = 0;
        if (r.text("type").equals("0")) {
            for (int hour = 0; hour < 24; hour++) {
                long minutes = runMinutes(d, today.atTime(hour, 0), 3600000L);
                all += minutes;
                if (minutes > 0) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", id());
                    entry.addProperty("deviceId", d.id);
                    entry.addProperty("productId", d.productId);
                    entry.addProperty("runTime", String.valueOf(minutes));
                    entry.addProperty("runTimeAll", String.valueOf(all));
                    entry.addProperty("uploadTime", today + String.format(" %02d:00:00", hour));
                    entry.addProperty("uploadDate", today.toString());
                    entry.addProperty("timePoint", String.valueOf(hour));
                    hours.add(entry);
                }
            }
        } else {
            for (int ago = 6; ago >= 0; ago--) {
                LocalDate day = today.minusDays(ago);
                long minutes = runMinutes(d, day.atStartOfDay(), 86400000L);
                all += minutes;
                JsonObject entry = new JsonObject();
                entry.addProperty("id", id());
                entry.addProperty("runTimeAll", String.valueOf(minutes));
                entry.addProperty("uploadDate", day.toString());
                days.add(entry);
            }
        }
        JsonObject run = new JsonObject();
        run.add("deviceDataList", hours);
        run.addProperty("runTimeAll", String.valueOf(all));
        run.add("deviceDataDtoList", days);
        return run;
    }

    /**
     * The whole minutes for which the device was on in the length (millis) from start.
     */
    private long runMinutes(Device d, LocalDateTime start, long length) {
        long from = start.atZone(clock.getZone()).toInstant().toEpochMilli();
        long to = from + length;
        long on = 0;
        long since = -1;
        for (long[] change : d.power) {
            if (change[1] == 1 && since < 0) {
                since = change[0];
            } else if (change[1] == 0 && since >= 0) {
                on += Math.max(0, Math.min(change[0], to) - Math.max(since, from));
                since = -1;
            }
        }
        if (since >= 0) {
            on += Math.max(0, Math.min(clock.millis(), to) - Math.max(since, from));
        }
        return on / 60000;
    }

    private JsonArray firmwareTasks(Device d) {
        JsonArray tasks = new JsonArray();
        for (JsonElement firmware : data.getAsJsonArray("firmware")) {
            JsonObject f = firmware.getAsJsonObject();
            int type = f.get("packageType").getAsInt();
            if (f.getAsJsonArray("productIds").contains(new JsonPrimitive(d.productId))
                    && f.get("endVersionNo").getAsInt() > versionNum(d, type)) {
                JsonObject task = copy(f, "endVersion", "endVersionNo", "packageType", "remark");
                task.addProperty("id", d.productId + "/" + f.get("name").getAsString());
                JsonObject update = new JsonObject();
                update.add("firmwareUpdateTask", task);
                update.add("firmwareUpdatePackage", firmwarePackage(f));
                Integer status = d.tasks.get(task.get("id").getAsString());
                if (status != null) {
                    update.addProperty("updateStatus", status);
                }
                tasks.add(update);
            }
        }
        return tasks;
    }

    private int versionNum(Device d, int type) {
        JsonObject version = find(d.versions, "type", String.valueOf(type));
        return version == null ? 0 : version.get("softwareVersionNum").getAsInt();
    }

    private JsonObject firmwarePackage(JsonObject firmware) {
        JsonObject pack = copy(firmware, "name");
        pack.add("versionNo", firmware.get("endVersionNo"));
        pack.addProperty("filePath", url + "/firmware/" + firmware.get("name").getAsString());
        pack.addProperty("fileMd5", md5(hex(firmware.get("image").getAsString())));
        return pack;
    }

    private synchronized void setOnline(String userName, boolean online) {
        Device d = userName != null && userName.startsWith("device/") ? devices.get(userName.substring(7)) : null;
        if (d != null) {
            d.online = online;
        }
    }

    /**
     * What a device published: its points, or the progress of a firmware upgrade (100 done).
     */
    private synchronized void reported(String userName, String topic, String payload) {
        Device d = userName != null && userName.startsWith("device/") ? devices.get(userName.substring(7)) : null;
        if (d == null) {
            return;
        }
        JsonObject message = JsonParser.parseString(payload).getAsJsonObject();
        String method = message.get("method").getAsString();
        for (JsonElement entry : message.getAsJsonArray("data")) {
            JsonObject item = entry.getAsJsonObject();
            if (method.equals("command") && topic.endsWith("/upload/point/data")) {
                if (item.has("signal")) {
                    d.signal = item.get("signal").getAsInt();
                }
                for (Map.Entry<String, JsonElement> point : item.getAsJsonObject("command").entrySet()) {
                    JsonObject value = point.getValue().getAsJsonObject();
                    String now = text(value.get("v"));
                    String was = d.values.put(value.get("i").getAsInt(), now);
                    if (point.getKey().equals("power_onoff") && !now.equals(was)) {
                        d.power.add(new long[]{clock.millis(), now.equals("true") ? 1 : 0});
                    }
                }
            } else if (method.equals("upgradeProgress")) {
                for (JsonElement firmware : data.getAsJsonArray("firmware")) {
                    JsonObject f = firmware.getAsJsonObject();
                    String task = d.productId + "/" + f.get("name").getAsString();
                    if (f.get("packageType").getAsInt() == item.get("type").getAsInt() && d.tasks.containsKey(task)) {
                        d.tasks.put(task, item.get("status").getAsInt());
                        JsonObject version = find(d.versions, "type", f.get("packageType").getAsString());
                        if (item.get("status").getAsInt() == 100 && version != null) {
                            version.add("softwareVersion", f.get("endVersion"));
                            version.add("softwareVersionNum", f.get("endVersionNo"));
                        }
                    }
                }
            }
        }
    }

    /**
     * A point's value as the cloud lists it: a byte array as hex.
     */
    private static String text(JsonElement value) {
        if (value.isJsonArray()) {
            StringBuilder hex = new StringBuilder();
            for (JsonElement b : value.getAsJsonArray()) {
                hex.append(String.format("%02x", b.getAsInt() & 0xff));
            }
            return hex.toString();
        }
        return value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Sends a command (a JSON array of points) to a device over the broker, as the app does.
     */
    private void send(String deviceId, String command) {
        Device d = devices.get(uidOf(deviceId));
        if (broker == null || d == null) {
            return;
        }
        JsonObject common = new JsonObject();
        common.addProperty("uid", d.uid);
        JsonObject entry = new JsonObject();
        entry.addProperty("mac", d.mac);
        entry.add("command", JsonParser.parseString(command));
        JsonObject message = new JsonObject();
        message.addProperty("method", "command");
        message.add("common", common);
        message.add("data", new JsonArray());
        message.getAsJsonArray("data").add(entry);
        broker.publish(d.productId + "/" + d.uid + "/download/point/data", message.toString());
    }

    // ---- rules: 1 schedule (time points with actions), 2 power switch and 3 colour (devices and timers)

    private JsonElement editRule(JsonObject user, Request r) {
        family(user, r.text("familyId"));
        JsonObject rule;
        if (r.text("sceneId").isEmpty()) {
            rule = copy(r.body, "familyId", "sceneType");
            rule.addProperty("sceneId", id());
            rule.addProperty("enable", 1);
            rule.addProperty("timeZone", 0);
            rule.add("timePointList", new JsonArray());
            rule.add("actionList", new JsonArray());
            rules.put(rule.get("sceneId").getAsString(), rule);
        } else {
            rule = rule(user, r.text("sceneId"));
        }
        rule.add("sceneName", r.body.get("sceneName"));
        return copy(rule, "sceneId");
    }

    private JsonObject rule(JsonObject user, String sceneId) {
        JsonObject rule = rules.get(sceneId);
        if (rule == null || !rule.get("familyId").getAsString().equals(user.get("familyId").getAsString())) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        return rule;
    }

    private JsonObject ruleDetail(JsonObject rule) {
        JsonObject detail = rule.deepCopy();
        detail.addProperty("deviceNum", deviceNum(rule));
        return detail;
    }

    private JsonElement deleteRule(JsonObject user, Request r) {
        String sceneId = r.body.has("sceneId") ? r.text("sceneId") : r.text("id");
        rules.remove(rule(user, sceneId).get("sceneId").getAsString());
        return new JsonObject();
    }

    /**
     * The devices a rule acts on: its devices, or those of its time points' actions.
     */
    private Set<String> deviceIds(JsonObject rule) {
        Set<String> ids = new HashSet<>();
        for (JsonElement action : rule.getAsJsonArray("actionList")) {
            ids.add(action.getAsJsonObject().get("deviceId").getAsString());
        }
        for (JsonElement timer : rule.getAsJsonArray("timePointList")) {
            JsonArray actions = timer.getAsJsonObject().getAsJsonArray("actionList");
            for (JsonElement action : actions != null ? actions : new JsonArray()) {
                ids.add(action.getAsJsonObject().get("deviceId").getAsString());
            }
        }
        return ids;
    }

    private int deviceNum(JsonObject rule) {
        return deviceIds(rule).size();
    }

    private JsonObject timer(JsonObject user, String timerId) {
        for (JsonObject rule : rules.values()) {
            JsonObject timer = find(rule.getAsJsonArray("timePointList"), "timerId", timerId);
            if (timer != null) {
                rule(user, rule.get("sceneId").getAsString());
                return timer;
            }
        }
        throw new CloudError(BAD_PARAMETER, "Invalid parameters");
    }

    /**
     * Adds a time point (an empty timerId) or replaces one, with the fields the app sends.
     */
    private JsonElement updateTimer(JsonObject user, Request r, String... keys) {
        JsonObject rule = rule(user, r.text("sceneId"));
        JsonObject timer = copy(r.body, keys);
        if (r.text("timerId").isEmpty()) {
            timer.addProperty("timerId", id());
            rule.getAsJsonArray("timePointList").add(timer);
        } else {
            int index = indexOf(rule.getAsJsonArray("timePointList"), timer(user, r.text("timerId")));
            if (index < 0) {
                throw new CloudError(BAD_PARAMETER, "Invalid parameters");
            }
            rule.getAsJsonArray("timePointList").set(index, timer);
        }
        if (timer.has("actionList")) {
            for (JsonElement action : timer.getAsJsonArray("actionList")) {
                JsonObject a = action.getAsJsonObject();
                device(user, a.get("deviceId").getAsString());
                if (!a.has("actionId") || a.get("actionId").getAsString().isEmpty()) {
                    a.addProperty("actionId", id());
                }
                a.add("timerId", timer.get("timerId"));
                a.add("sceneId", rule.get("sceneId"));
            }
        }
        rule.add("timeZone", r.body.get("timeZone"));
        return copy(timer, "timerId");
    }

    private JsonElement deleteTimer(JsonObject user, Request r) {
        JsonObject timer = timer(user, r.text("timerId"));
        rules.get(timer.get("sceneId").getAsString()).getAsJsonArray("timePointList").remove(timer);
        return new JsonObject();
    }

    // ---- DIY effects and scene effects

    /**
     * Keeps what the app sends of an RGBIC DIY effect, with the names of its style and effect.
     */
    private JsonObject updateRgbicDiy(JsonObject diy, Request r) {
        for (String key : Arrays.asList("diyName", "speed", "colorList", "styleId", "comboDto")) {
            diy.add(key, r.body.get(key));
        }
        JsonArray effectIds = r.body.getAsJsonArray("effectsTypeId");
        diy.addProperty("effectsTypeId", effectIds == null || effectIds.size() == 0 ? "" : effectIds.get(0).getAsString());
        JsonObject style = find(data.getAsJsonArray("diyStyles"), "styleId", r.text("styleId"));
        if (style != null) {
            diy.add("styleName", style.get("styleName"));
            diy.add("styleNumber", style.get("styleNumber"));
            JsonObject effect = find(style.getAsJsonArray("effectList"), "effectsTypeId", diy.get("effectsTypeId").getAsString());
            if (effect != null) {
                diy.add("effectsTypeName", effect.get("effectsTypeName"));
                diy.add("effectNumber", effect.get("effectNumber"));
            }
        }
        diy.addProperty("updateDate", now());
        return diy;
    }

    private JsonElement effects(JsonObject user, Request r) {
        JsonArray labels = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("effects")) {
            JsonObject label = element.getAsJsonObject();
            if (!r.text("productId").isEmpty() && !label.getAsJsonArray("productIds").contains(new JsonPrimitive(r.text("productId")))) {
                continue;
            }
            JsonArray effects = new JsonArray();
            for (JsonElement effect : label.getAsJsonArray("effectArr")) {
                if (effect.getAsJsonObject().get("publishStatus").getAsInt() == r.number("publishStatus")) {
                    effects.add(copy(effect.getAsJsonObject(), "effectId", "effectName", "effectPic", "publishStatus", "effectNumber"));
                }
            }
            if (effects.size() > 0) {
                JsonObject shown = copy(label, "labelId", "labelName");
                shown.add("effectArr", effects);
                labels.add(shown);
            }
        }
        return labels;
    }

    // ---- scale users and readings

    private JsonObject member(JsonObject user, String memberId) {
        JsonObject member = members.get(memberId);
        if (member == null) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        device(user, member.get("deviceId").getAsString());
        return member;
    }

    private List<JsonObject> scaleUsers(String deviceId) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject member : members.values()) {
            if (member.get("deviceId").getAsString().equals(deviceId)) {
                users.add(member);
            }
        }
        return users;
    }

    /**
     * Keeps a reading of a scale user, under deviceId (ScaleHistoryDetailEntity writes deivceId).
     */
    private void saveReading(JsonObject user, JsonObject sent) {
        JsonObject reading = sent.deepCopy();
        if (reading.has("deivceId")) {
            reading.add("deviceId", reading.remove("deivceId"));
        }
        device(user, reading.get("deviceId").getAsString());
        member(user, reading.get("userId").getAsString());
        reading.addProperty("measureDataId", id());
        readings.add(reading);
    }

    /**
     * A device's readings, of one user when userId is given, whose time starts with date; the
     * latest first.
     */
    private List<JsonObject> readings(String deviceId, String userId, String date) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reading : readings) {
            if (reading.get("deviceId").getAsString().equals(deviceId)
                    && (userId.isEmpty() || reading.get("userId").getAsString().equals(userId))
                    && reading.get("measureTime").getAsString().startsWith(date)) {
                found.add(reading);
            }
        }
        found.sort((a, b) -> b.get("measureTime").getAsString().compareTo(a.get("measureTime").getAsString()));
        return found;
    }

    // ---- JSON helpers

    private String id() {
        return String.valueOf(++sequence);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void log(String line) {
        System.out.println("cloud stand-in: " + line);
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
        return to;
    }

    /**
     * Something the call named, which must exist.
     */
    private static JsonObject known(JsonObject found) {
        if (found == null) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        return found;
    }

    private static JsonElement set(JsonObject target, Request r, String key) {
        target.add(key, r.body.get(key));
        return new JsonObject();
    }

    private static List<JsonObject> list(JsonObject user, String key) {
        List<JsonObject> list = new ArrayList<>();
        user.getAsJsonArray(key).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement element : list) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void remove(JsonArray list, String key, String value) {
        JsonObject found = find(list, key, value);
        if (found != null) {
            list.remove(found);
        }
    }

    private static int indexOf(JsonArray list, JsonObject element) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Page pageNumber (from 1) of pageSize rows, with the count of all: {"total":..,"rows":[..]}.
     */
    private static JsonObject page(List<JsonObject> all, Request r) {
        int size = r.number("pageSize") > 0 ? r.number("pageSize") : Math.max(all.size(), 1);
        int from = Math.max(r.number("pageNumber") - 1, 0) * size;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(from + size, all.size()); i++) {
            rows.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.add("rows", rows);
        return page;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---- HTTP

    /**
     * Keeps the uploaded files of a form field and gives their addresses here.
     */
    private JsonArray save(Request r, String field) {
        JsonArray urls = new JsonArray();
        List<byte[]> uploaded = r.files.get(field);
        for (int i = 0; uploaded != null && i < uploaded.size(); i++) {
            String path = "/files/" + id() + "-" + r.fileNames.get(field + i);
            files.put(path, uploaded.get(i));
            urls.add(url + path);
        }
        if (urls.size() == 0 && !field.equals("files")) {
            throw new CloudError(BAD_PARAMETER, "Invalid parameters");
        }
        return urls;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                answer = file(path);
                type = path.startsWith("/page/") ? "text/html; charset=utf-8"
                        : path.startsWith("/art/") ? "image/png" : "application/octet-stream";
            } else {
                Route route = routes.get(path);
                answer = route == null ? null : answer(path, route, request(exchange)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            if (answer != null) {
                body.write(answer);
            }
        }
    }

    private synchronized String answer(String path, Route route, Request request) {
        JsonObject envelope = new JsonObject();
        try {
            JsonObject user = open.contains(path) ? null : user(request.token);
            envelope.addProperty("status", 0);
            envelope.addProperty("message", "ok");
            envelope.add("data", route.answer(user, request));
        } catch (CloudError e) {
            envelope.addProperty("status", e.code);
            envelope.addProperty("message", e.getMessage());
            envelope.add("data", JsonNull.INSTANCE);
        }
        return envelope.toString();
    }

    private static Request request(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.token = exchange.getRequestHeaders().getFirst("Authorization");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                    String disposition = part.headers().get("Content-Disposition");
                    String name = attribute(disposition, "name");
                    String fileName = attribute(disposition, "filename");
                    if (fileName == null) {
                        request.body.addProperty(name, part.body().readUtf8());
                    } else {
                        List<byte[]> list = request.files.computeIfAbsent(name, key -> new ArrayList<>());
                        request.fileNames.put(name + list.size(), fileName);
                        list.add(part.body().readByteArray());
                    }
                }
            }
        } else {
            byte[] body = readAll(exchange);
            if (body.length > 0) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    request.body.add(field.getKey(), field.getValue());
                }
            }
        }
        return request;
    }

    private static String attribute(String disposition, String name) {
        String key = "; " + name + "=\"";
        int start = disposition.indexOf(key);
        return start < 0 ? null : disposition.substring(start + key.length(), disposition.indexOf('"', start + key.length()));
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A page, a picture, a firmware file or an uploaded file, or null.
     */
    private synchronized byte[] file(String path) throws IOException {
        if (path.startsWith("/page/") && data.getAsJsonObject("pages").has(path.substring(6))) {
            return data.getAsJsonObject("pages").get(path.substring(6)).getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/firmware/")) {
            JsonObject firmware = find(data.getAsJsonArray("firmware"), "name", path.substring(10));
            return firmware == null ? null : hex(firmware.get("image").getAsString());
        }
        if (path.startsWith("/art/") && path.endsWith(".png")) {
            // a placeholder picture: one colour, from the name
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }
        return files.get(path);
    }
}
