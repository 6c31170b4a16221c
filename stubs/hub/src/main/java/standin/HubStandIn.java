package standin;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionListener;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddFutureCallback;
import com.cyrifen.client.sdk.SddProgressMessage;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.DemoHubFactory;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;
import com.cyrifen.client.sdk.model.remote.RemoteControl;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.network.HttpClient;
import com.cyrifen.client.sdk.rsa.AesUtil;
import com.cyrifen.client.sdk.rsa.DiffieHellman;
import com.cyrifen.client.sdk.rsa.HmacUtil;
import com.cyrifen.client.sdk.rsa.RsaSigning;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the hub device and the maker's cloud, for the tests and the example host: one small
 * server on loopback that speaks the v3 protocol as the SDK's network code does. HTTPS on port 8991
 * (the LAN port fixed in LanChannel) serves the hub's sdk/info, sdk/message, sdk/poll and
 * sdk/disconnect and, as the cloud (HttpClient.WEB_BASE_URL points here), appv3/register,
 * appv3/hubinfo, appv3/message and appv3/poll (and hands app/v3migrate and app/hubinfo of legacy
 * phones to LegacyHubStandIn); UDP on 8453 answers discovery. It registers phones
 * with its access code (ECDH for the phone secret, RSA keys both ways), checks every request's
 * signature, MAC and time, logs users in, and answers with signed, MACed and encrypted packets.
 * What the hub does with a command comes from the SDK's own demo hub ("Home", whose devices are
 * device1001 to device1004), under this hub's id; its changes reach logged-in phones as events
 * through their poll. Its user's password is the demo user's, and each phone has its own push
 * configuration and notification preferences. It has one firmware update to install.
 */
public final class HubStandIn {

    public static final String HUB_ID = "hub7001";
    public static final String HUB_NAME = "Home";
    /** The access code the hub's admin made for a new phone; it may be used more than once. */
    public static final String ACCESS_CODE = "ACCESS-7001";
    /** The password, at start, of the user the access code belongs to. */
    public static final String USER_PASSWORD = "secret";

    private static final int PORT = 8991;
    static final int VERSION = 912;
    /** A request may be this far from the hub's clock, either way. */
    private static final long TIME_WINDOW_MS = 10000;
    /** How long a LAN message waits for its first answer before it goes to the poll instead. */
    private static final long DIRECT_ANSWER_MS = 5000;
    private static final long TEMPORARY_LOGIN_SECONDS = 3600;
    /** The one firmware newer than the hub's own, and how long it takes to install. */
    private static final String NEW_FIRMWARE = "1.2.0";
    private static final long INSTALL_SECONDS = 5;

    private static HubStandIn running;

    private final Gson gson = GsonProvider.getGson();
    private final Map<String, Phone> phones = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpsServer server;
    private final DatagramSocket discovery;
    private final KeyPair hubKeys;
    private final String hubKey;
    private final HubConnection hub;
    private final DemoHub demoHub;
    private final String userId;
    /** Each registration's answer, by the phone key it registered. */
    private final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    private volatile String fault;
    private volatile boolean updated;

    /** A registered phone and its session. */
    private static final class Phone {
        String id;
        String phoneKey;
        String secret;
        String password;
        volatile String token;
        /** The token a new login replaced, which the phone's polls carry until the login's answer reaches it. */
        volatile String previousToken;
        boolean polling;
        final List<JsonObject> queue = new ArrayList<>();
    }

    /** A request envelope whose phone is known and whose signature holds. */
    private static final class Envelope {
        Phone phone;
        long time;
        String command;
        String payload;
        String mac;
        boolean macValid;
        boolean previousMacValid;
    }

    /** Where the packets of one request go: the first to a waiting LAN reply, the rest to the poll. */
    private static final class Outbox {
        final Phone phone;
        final CompletableFuture<JsonObject> direct = new CompletableFuture<>();

        Outbox(Phone phone, boolean lan) {
            this.phone = phone;
            if (!lan) {
                direct.complete(null);
            }
        }

        void put(JsonObject packet) {
            if (!direct.complete(packet)) {
                synchronized (phone.queue) {
                    phone.queue.add(packet);
                }
            }
        }
    }

    private HubStandIn() throws Exception {
        hubKeys = RsaSigning.generateKeyPair();
        hubKey = RsaSigning.encodePublicKey(hubKeys.getPublic());
        hub = DemoHubFactory.registerDemoHubs().get(DemoHubFactory.HOME_HUB_ID);
        demoHub = DemoHubFactory.getHub(DemoHubFactory.HOME_HUB_ID);
        userId = DemoHubFactory.ALICE_USER_ID;
        demoHub.getUser(userId).resetPassword(USER_PASSWORD);
        hub.setListener(new HubConnectionListener() {
            @Override
            public void onUsersChanged(List<User> users) {
                pushEvent(1, users);
            }

            @Override
            public void onHubInfoChanged(HubInfo hubInfo) {
                pushEvent(3, own(hubInfo));
            }

            @Override
            public void onDevicesChanged(List<Device> devices) {
                pushEvent(5, devices);
            }

            @Override
            public void onIntegrationInfoChanged(IntegrationInfo integrationInfo) {
                pushEvent(6, integrationInfo);
            }

            @Override
            public void onRemoteControlsChanged(List<RemoteControl> remoteControls) {
                pushEvent(7, remoteControls);
            }

            @Override
            public void onCurrentUserChanged(User user) {
                pushEvent(8, user);
            }
        });

        discovery = HubSessions.answerSearches(HubStandIn::announcement);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext(HUB_ID)));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the stand-in unless it runs, makes the JVM trust it, points the SDK's cloud at it
     * and puts the app's Wi-Fi on a loopback network. Returns the access code it accepts.
     */
    public static synchronized String start() throws Exception {
        if (running == null) {
            StandInTls.trust();
            running = new HubStandIn();
            LegacyHubStandIn.v3Adoption = running::adopt;
        }
        HttpClient.WEB_BASE_URL = "https://127.0.0.1:" + PORT;
        setWifi(true);
        running.fault = null;
        return ACCESS_CODE;
    }

    /** Stops the stand-in and frees its ports. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.discovery.close();
            running.executor.shutdownNow();
            running = null;
            LegacyHubStandIn.v3Adoption = null;
        }
    }

    /**
     * Puts the phone on a loopback Wi-Fi network (PhoneWifi), where discovery reaches the hub, or
     * turns its Wi-Fi off, which leaves only the cloud.
     */
    public static void setWifi(boolean connected) {
        ((WifiManager) SddSdk.getContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(connected);
        if (connected) {
            PhoneWifi.join("\"StandIn\"");
        }
    }

    /** Waits up to 15 s for the hub's connection to find the hub, and returns its state. */
    public static HubConnectionState awaitAvailable(String hubId) throws Exception {
        HubConnection connection = SddSdk.getInstance().getHubConnection(hubId);
        for (int i = 0; i < 150 && connection.getConnectionState().availableState != AvailableState.AVAILABLE; i++) {
            Thread.sleep(100);
        }
        return connection.getConnectionState();
    }

    /**
     * Spoils the "signature" or the "mac" of the next answer to a request, as on a bad link, or
     * stamps it a minute late ("time"), as a hub whose clock jumped.
     */
    public static void spoilNextAnswer(String field) {
        running.fault = field;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** The answer to a discovery search and to sdk/info, with the hub's version and clock. */
    private static JSONObject announcement() {
        try {
            return SetupHubStandIn.announcement(HUB_ID, HUB_NAME, 0).put("version", VERSION).put("mono", now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        String body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            JsonObject reply;
            switch (exchange.getRequestURI().getPath()) {
                case "/appv3/register":
                    reply = register(request);
                    break;
                case "/sdk/info":
                    reply = gson.fromJson(announcement().toString(), JsonObject.class);
                    break;
                case "/appv3/hubinfo":
                    reply = open(request) == null ? null : new JsonObject();
                    if (reply != null) {
                        reply.addProperty("bsid", HUB_ID);
                        reply.addProperty("timeLastContact", now());
                        reply.addProperty("version", VERSION);
                        reply.addProperty("time", now());
                    }
                    break;
                case "/sdk/message":
                case "/appv3/message":
                    reply = message(open(request), exchange.getRequestURI().getPath().startsWith("/sdk"));
                    break;
                case "/sdk/poll":
                case "/appv3/poll":
                    reply = poll(open(request));
                    break;
                case "/sdk/disconnect":
                    reply = disconnect(open(request));
                    break;
                case "/app/v3migrate":
                case "/app/hubinfo":
                    // the cloud hands a legacy phone's move to v3, and its check of the hub, to the legacy hub
                    Object[] moved = LegacyHubStandIn.forward(exchange.getRequestURI().getPath().substring(1), new JSONObject(text));
                    reply = moved == null || (int) moved[0] != 200 ? error(moved == null ? 404 : (int) moved[0])
                            : gson.fromJson(moved[1].toString(), JsonObject.class);
                    break;
                default:
                    reply = error(404);
            }
            if (reply == null) {
                reply = error(403);
            }
            if (reply.has("httpStatus")) {
                status = reply.get("httpStatus").getAsInt();
            }
            body = status == 204 ? null : reply.toString();
        } catch (Exception e) {
            status = 500;
            body = "{\"httpStatus\":500}";
        }
        try {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            // the phone went away
        } finally {
            exchange.close();
        }
    }

    private static JsonObject error(int httpStatus) {
        JsonObject reply = new JsonObject();
        reply.addProperty("httpStatus", httpStatus);
        return reply;
    }

    /**
     * A phone registers with the access code: its keys, encrypted under the code with the time for
     * salt and signed with its new signing key. The hub makes its half of the phone secret and
     * answers under the code, with the phone id for salt. A wrong code is 403, a bad request 400.
     * The phone asks again until it has the answer: a query with the same phone key gets the same.
     */
    private JsonObject register(JsonObject query) throws Exception {
        if (!ACCESS_CODE.equals(string(query, "accessCode"))) {
            return error(403);
        }
        String phoneKey = string(query, "phoneKey");
        String data = string(query, "data");
        JsonObject keys;
        try {
            if (!RsaSigning.verify(phoneKey, data, string(query, "signature"))) {
                return error(400);
            }
            keys = gson.fromJson(AesUtil.decrypt(ACCESS_CODE, Long.toString(query.get("time").getAsLong()), data), JsonObject.class);
        } catch (RsaSigning.RsaException | AesUtil.AesException e) {
            return error(400);
        }
        if (!phoneKey.equals(string(keys, "phoneKey"))) {
            return error(400);
        }
        synchronized (registrations) {
            if (!registrations.containsKey(phoneKey)) {
                registrations.put(phoneKey, newPhone(query, keys, phoneKey));
            }
            return registrations.get(phoneKey);
        }
    }

    /** A new phone of the code's user, and the answer that gives it its keys. */
    private JsonObject newPhone(JsonObject query, JsonObject keys, String phoneKey) throws Exception {
        // the phone joins the phones of the user the code belongs to, as createUserPhone makes one
        SddFutureCallback<com.cyrifen.client.sdk.model.user.Phone> created = new SddFutureCallback<>();
        hub.createUserPhone(userId, string(query, "phoneName"), created);
        Phone phone = new Phone();
        phone.id = created.getOrThrow().phoneId;
        phone.phoneKey = phoneKey;
        phone.password = string(keys, "newPhonePassword");

        JsonObject registration = new JsonObject();
        registration.addProperty("newHubKey", hubKey);
        registration.addProperty("newPhoneSecretHubHalf", admit(phone, string(keys, "newPhoneSecretPhoneHalf")));
        registration.addProperty("userId", userId);
        JsonObject reply = new JsonObject();
        reply.addProperty("hubId", HUB_ID);
        reply.addProperty("phoneId", phone.id);
        reply.addProperty("registrationData", AesUtil.encrypt(ACCESS_CODE, phone.id, registration.toString()));
        return reply;
    }

    /**
     * Keeps a phone, with the phone secret made from its half and the hub's (the phone id for
     * salt); returns the hub's half.
     */
    private String admit(Phone phone, String phoneHalf) throws Exception {
        KeyPair half = DiffieHellman.generateKeyPair();
        phone.secret = DiffieHellman.deriveSecretBase64(phone.id, half.getPrivate(),
                DiffieHellman.parsePublicKeyBase64(phoneHalf));
        phones.put(phone.id, phone);
        return DiffieHellman.encodePublicKey(half.getPublic());
    }

    /**
     * The hub, once on v3 firmware, takes over a phone that moves from legacy (see
     * LegacyHubStandIn.v3Adoption) under its legacy phone id.
     */
    private JSONObject adopt(JSONObject keys) {
        try {
            Phone phone = new Phone();
            phone.id = keys.getString("phoneId");
            phone.phoneKey = keys.getString("phoneKey");
            phone.password = keys.getString("newPhonePassword");
            String hubHalf = admit(phone, keys.getString("newPhoneSecretPhoneHalf"));
            return new JSONObject().put("newHubKey", hubKey).put("newPhoneSecretHubHalf", hubHalf);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens a request envelope: null unless it is for this hub from a registered phone and signed
     * by it over "hubId:phoneId:time:command:payload". The MAC is checked against the phone's
     * session token.
     */
    private Envelope open(JsonObject request) {
        Phone phone = HUB_ID.equals(string(request, "hubId")) ? phones.get(string(request, "phoneId")) : null;
        if (phone == null || !request.has("time")) {
            return null;
        }
        Envelope envelope = new Envelope();
        envelope.phone = phone;
        envelope.time = request.get("time").getAsLong();
        envelope.command = string(request, "command");
        envelope.payload = string(request, "payload");
        envelope.mac = string(request, "mac");
        String data = String.format("%s:%s:%s:%s:%s", HUB_ID, phone.id, envelope.time, envelope.command, envelope.payload);
        try {
            if (!RsaSigning.verify(phone.phoneKey, data, string(request, "signature"))) {
                return null;
            }
        } catch (RsaSigning.RsaException | RuntimeException e) {
            return null;
        }
        envelope.macValid = phone.token != null && HmacUtil.verifyHmac(phone.token, data, envelope.mac);
        envelope.previousMacValid = phone.previousToken != null && HmacUtil.verifyHmac(phone.previousToken, data, envelope.mac);
        return envelope;
    }

    private boolean inTime(Envelope envelope) {
        return Math.abs(envelope.time - now()) < TIME_WINDOW_MS;
    }

    /**
     * A command: a login is checked by the hub itself, anything else needs a valid MAC and goes to
     * the demo hub. A request off the hub's clock is answered 57, and one with a wrong MAC 33 under
     * the mac "INVALID".
     */
    private JsonObject message(Envelope envelope, boolean lan) throws Exception {
        if (envelope == null) {
            return null;
        }
        Phone phone = envelope.phone;
        JsonObject payload;
        try {
            payload = gson.fromJson(AesUtil.decrypt(phone.secret, Long.toString(envelope.time), envelope.payload), JsonObject.class);
        } catch (AesUtil.AesException e) {
            return error(400);
        }
        String requestId = string(payload, "requestId");
        Outbox outbox = new Outbox(phone, lan);
        if (!inTime(envelope)) {
            outbox.put(answer(phone, requestId, failure(57), true));
        } else if ("login".equals(envelope.command)) {
            outbox.put(answer(phone, requestId, login(phone, payload), true));
        } else if (!envelope.macValid) {
            outbox.put(answer(phone, requestId, failure(33), false));
        } else if ("getHubUpdateAvailable".equals(envelope.command) || "startHubUpdate".equals(envelope.command)) {
            outbox.put(answer(phone, requestId, update("startHubUpdate".equals(envelope.command)), true));
        } else {
            JsonObject own = forOwnPhone(envelope.command, payload, phone);
            if (own != null) {
                outbox.put(answer(phone, requestId, own, true));
            } else {
                runOnHub(envelope.command, payload, requestId, outbox);
            }
        }
        JsonObject first = null;
        try {
            first = outbox.direct.get(DIRECT_ANSWER_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // from now on the answers go to the poll, unless one came just now
            if (!outbox.direct.complete(null)) {
                first = outbox.direct.getNow(null);
            }
        }
        return first != null ? first : new JsonObject();
    }

    /**
     * The user's password and the phone's login key give a new session token; a temporary login
     * is told how long it lasts.
     */
    private JsonObject login(Phone phone, JsonObject payload) {
        if (!passwordHolds(string(payload, "password")) || !phone.password.equals(string(payload, "loginKey"))) {
            return failure(6015);
        }
        phone.previousToken = phone.token;
        phone.token = SdkUtils.randomAlphanumeric(43);
        JsonObject result = new JsonObject();
        result.addProperty("key", phone.token);
        result.addProperty("expiresIn", payload.get("temporary").getAsBoolean() ? TEMPORARY_LOGIN_SECONDS : 0);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** The user's password, which setMyUserPassword changes on the demo hub. */
    private boolean passwordHolds(String password) {
        try {
            return demoHub.getUser(userId).hasPassword(password);
        } catch (DemoHub.UserNotFoundException e) {
            return false;
        }
    }

    /**
     * The hub's newer firmware, named until it is installed (null after); starting the update
     * installs it a few seconds later, and the hub's info then gives its version.
     */
    private JsonObject update(boolean start) {
        JsonObject answer = new JsonObject();
        answer.add("result", updated ? JsonNull.INSTANCE : new JsonPrimitive(NEW_FIRMWARE));
        if (start && !updated) {
            CompletableFuture.delayedExecutor(INSTALL_SECONDS, TimeUnit.SECONDS, executor).execute(() -> updated = true);
        }
        return answer;
    }

    /** The demo hub's info as this hub's: its id, and its firmware once updated. */
    private HubInfo own(HubInfo info) {
        info.hubId = HUB_ID;
        if (updated) {
            info.version = NEW_FIRMWARE;
        }
        return info;
    }

    /**
     * The session's own phone's push configuration and notification preferences, which the demo
     * hub keeps for its one phone: here each phone has its own, and another phone's preference is
     * not found (4000). Null where the demo hub's operation answers as it is.
     */
    private JsonObject forOwnPhone(String command, JsonObject payload, Phone phone) {
        Object result;
        try {
            switch (command) {
                case "setMyUserPhonePushConfiguration":
                    result = demoHub.getUser(userId).findPhone(phone.id).toPhone();
                    break;
                case "createNotificationPreference":
                    result = demoHub.addSchedule(phone.id, gson.fromJson(payload.get("mask"), new TypeToken<List<Boolean>>() { }.getType()),
                            string(payload, "who"), gson.fromJson(payload.get("minInterval"), Duration.class),
                            gson.fromJson(payload.get("timeStart"), LocalTime.class), payload.get("type").getAsInt(),
                            gson.fromJson(payload.get("timeEnd"), LocalTime.class)).toPreference();
                    break;
                case "getMyNotificationPreferences":
                case "deleteNotificationPreferencesAll":
                    List<NotificationPreference> preferences = new ArrayList<>();
                    for (NotificationPreference preference : demoHub.getSchedulePreferences()) {
                        if (phone.id.equals(preference.phoneId)) {
                            preferences.add(preference);
                        }
                    }
                    result = preferences;
                    if (command.startsWith("delete")) {
                        for (NotificationPreference preference : preferences) {
                            demoHub.removeSchedule(preference.notificationId);
                        }
                        result = null;
                    }
                    break;
                case "getMyNotificationPreference":
                case "setMyNotificationPreference":
                case "deleteNotificationPreference":
                    return phone.id.equals(demoHub.getSchedulePreference(payload.get("type").getAsInt()).phoneId) ? null : failure(4000);
                default:
                    return null;
            }
        } catch (DemoHub.ScheduleNotFoundException e) {
            return failure(4000);
        } catch (DemoHub.UserNotFoundException e) {
            return failure(18);
        } catch (DemoUser.PhoneLookupException e) {
            return failure(6016);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", gson.toJsonTree(result));
        return answer;
    }

    /**
     * Runs the command on the demo hub: the HubConnection method of that name whose parameters
     * are the payload's values in order, then its callback. A request for the session's own user
     * or phone carries their ids ("pin" or "userPin", "phoneId"): the hub takes those from the
     * session and runs the operation of that name that takes the first of the other values. Its
     * progress, result or error code become answers; a command it has no such method for is
     * answered 29.
     */
    private void runOnHub(String command, JsonObject payload, String requestId, Outbox outbox) throws Exception {
        List<JsonElement> values = new ArrayList<>();
        List<JsonElement> others = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
            if (!entry.getKey().equals("requestId")) {
                values.add(entry.getValue());
                String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : null;
                boolean session = entry.getKey().equals("phoneId") ? outbox.phone.id.equals(value)
                        : (entry.getKey().equals("pin") || entry.getKey().equals("userPin")) && userId.equals(value);
                if (!session) {
                    others.add(entry.getValue());
                }
            }
        }
        Method method = operation(command, values.size(), values.size());
        if (method == null) {
            method = operation(command, 0, others.size());
            values = others;
        }
        if (method != null) {
            Class<?>[] types = method.getParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length - 1; i++) {
                arguments[i] = gson.fromJson(values.get(i), method.getGenericParameterTypes()[i]);
            }
            final Phone phone = outbox.phone;
            arguments[types.length - 1] = new SddCallback<Object>() {
                @Override
                public void onSuccess(Object value) {
                    if (value instanceof HubInfo) {
                        own((HubInfo) value);
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("result", gson.toJsonTree(value));
                    outbox.put(answer(phone, requestId, answer, true));
                }

                @Override
                public void onError(int errorCode) {
                    outbox.put(answer(phone, requestId, failure(errorCode), true));
                }

                @Override
                public void onProgress(SddProgressMessage progress) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("progress", progress.state);
                    answer.add("result", gson.toJsonTree(progress.data));
                    outbox.put(answer(phone, requestId, answer, true));
                }
            };
            method.invoke(hub, arguments);
            return;
        }
        outbox.put(answer(outbox.phone, requestId, failure(29), true));
    }

    /**
     * The HubConnection operation of that name that takes the most values, from least to most of
     * them, then a callback; null if there is none.
     */
    private static Method operation(String command, int least, int most) {
        Method found = null;
        for (Method method : HubConnection.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int count = types.length - 1;
            if (method.getName().equals(command) && count >= least && count <= most && types[count] == SddCallback.class
                    && (found == null || count > found.getParameterCount() - 1)) {
                found = method;
            }
        }
        return found;
    }

    private static JsonObject failure(int errorCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        return answer;
    }

    /**
     * A poll hands over what is queued for the phone: 204 when nothing is. A MAC, once sent, must
     * match the session (a poll before the login reply has none, and one during a new login the
     * session before), else 403.
     */
    private JsonObject poll(Envelope envelope) {
        boolean macValid = envelope != null && (envelope.macValid || envelope.previousMacValid);
        if (envelope == null || (envelope.mac != null && !macValid)) {
            return null;
        }
        if (!inTime(envelope)) {
            return failure(57);
        }
        JsonArray messages = new JsonArray();
        synchronized (envelope.phone.queue) {
            envelope.phone.polling = macValid;
            for (JsonObject packet : envelope.phone.queue) {
                messages.add(packet);
            }
            envelope.phone.queue.clear();
        }
        if (messages.size() == 0) {
            return error(204);
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", messages);
        return reply;
    }

    private JsonObject disconnect(Envelope envelope) {
        if (envelope == null) {
            return null;
        }
        synchronized (envelope.phone.queue) {
            envelope.phone.polling = false;
            envelope.phone.queue.clear();
        }
        return new JsonObject();
    }

    /** Sends a change of the demo hub to every phone polling in a session. */
    private void pushEvent(int type, Object value) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("data", gson.toJson(value));
        for (Phone phone : phones.values()) {
            synchronized (phone.queue) {
                if (phone.polling && phone.token != null) {
                    phone.queue.add(seal(phone, "eventType", type, "event", event.toString(), true));
                }
            }
        }
    }

    private JsonObject answer(Phone phone, String requestId, JsonObject answer, boolean macValid) {
        return seal(phone, "requestId", requestId, "response", answer.toString(), macValid);
    }

    /**
     * A packet to the phone: the content encrypted under the phone secret with the time for salt,
     * signed with the hub key and MACed with the session token over
     * "hubId:phoneId:time:id:content". The mac is "INVALID" when the request's was not valid, and
     * empty when there is no session yet (a refused login).
     */
    private JsonObject seal(Phone phone, String idName, Object id, String contentName, String content, boolean macValid) {
        try {
            String spoiled = idName.equals("requestId") ? fault : null;
            if (spoiled != null) {
                fault = null;
            }
            long time = now() + ("time".equals(spoiled) ? 60000 : 0);
            String encrypted = AesUtil.encrypt(phone.secret, Long.toString(time), content);
            String data = String.format("%s:%s:%s:%s:%s", HUB_ID, phone.id, time, id, encrypted);
            JsonObject packet = new JsonObject();
            packet.addProperty("hubId", HUB_ID);
            packet.addProperty("phoneId", phone.id);
            packet.addProperty("time", time);
            packet.add(idName, gson.toJsonTree(id));
            packet.addProperty(contentName, encrypted);
            packet.addProperty("signature", RsaSigning.sign(hubKeys.getPrivate(), "signature".equals(spoiled) ? data + "?" : data));
            packet.addProperty("mac", !macValid ? "INVALID" : phone.token == null ? ""
                    : HmacUtil.hmacSha256Base64(phone.token, "mac".equals(spoiled) ? data + "?" : data));
            return packet;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
