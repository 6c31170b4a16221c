package standin;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.demo.DemoHubFactory;
import com.cyrifen.client.sdk.hotspot.ClientConfig;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.SddFutureCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a hub in setup mode, for the tests and the example host (not product code): the
 * hub's own Wi-Fi hotspot at ClientConfig.LOCAL_BASE_URL (127.0.0.1, any free port), which
 * anyone may connect to. Behind it is the SDK's demo hub (a new one from DemoHubFactory, with no
 * users or devices); this class adds the hub's wire protocol. Once told to join a network it
 * leaves its hotspot, the phone falls back to that network (PhoneWifi), and the hub answers the
 * UDP search on port 8453. The phone credentials it issues at app/res/users/recover are those a
 * phone registered the legacy way keeps.
 */
public class SetupHubStandIn implements HubSessions.Hub {
    /** The password of the home network the hub may join; it refuses another one. */
    public static final String HOME_PASSWORD = "password1";

    private static SetupHubStandIn running;

    final HotspotConnection demo = DemoHubFactory.createConnection();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final String bsid;
    final HubSessions sessions;
    final DatagramSocket search;
    private final String hotspotSsid;
    volatile String hubName;
    private volatile String savedNetwork = "";
    private volatile boolean joined;
    private volatile boolean stalled;

    /**
     * A hub with the given bsid (the demo hub's id when null) and version, serving at the port (0
     * for any free one).
     */
    SetupHubStandIn(String bsid, int hubVersion, int port) throws Exception {
        SddFutureCallback<HotspotConnection> connected = new SddFutureCallback<>();
        demo.connect(connected);
        connected.getOrThrow();
        SddFutureCallback<HubInfo> info = new SddFutureCallback<>();
        demo.getHubInfo(info);
        HubInfo hubInfo = info.getOrThrow();
        hubName = hubInfo.name;
        // a three-letter prefix and the serial number, which the SDK reads after the prefix
        hotspotSsid = "HUB" + hubInfo.serialNumber;
        this.bsid = bsid != null ? bsid : demo.getHubId();
        sessions = new HubSessions(this.bsid, hubVersion, port, this);
        search = HubSessions.answerSearches(this::announce);
    }

    /**
     * Starts the hub once and points ClientConfig.LOCAL_BASE_URL at it; each call puts the phone
     * on the hub's hotspot. Returns the hotspot's base URL.
     */
    public static synchronized String start() throws Exception {
        if (running == null) {
            running = new SetupHubStandIn(null, 300, 0);
        }
        ClientConfig.LOCAL_BASE_URL = running.sessions.getBaseUrl();
        PhoneWifi.join(running.hotspotSsid);
        return ClientConfig.LOCAL_BASE_URL;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    void close() {
        sessions.stop();
        search.close();
        timer.shutdownNow();
    }

    /** The hub restarts, forgetting its sessions. */
    public static void restart() {
        running.sessions.dropSessions();
    }

    /**
     * Gives the hub's admin (the user setup created) a recovery email, question and answer, as
     * that admin set them earlier over the hub connection.
     */
    public static User setAdminRecovery(String email, String question, String answer) throws Exception {
        SddFutureCallback<User> set = new SddFutureCallback<>();
        running.demo.setMyUserPasswordRecovery(email, question, answer, set);
        return set.getOrThrow();
    }

    /** From now on the hub's processes stall after telling the phone to wait one more second. */
    public static void stall(boolean stalled) {
        running.stalled = stalled;
    }

    /** From now on the hub's answers carry a signature that does not hold, as on a bad link. */
    public static void spoilSignatures(boolean spoiled) {
        running.sessions.spoiled = spoiled;
    }

    /** The answer to a UDP search: mode 1 on its own hotspot, 2 once on a network; null for none. */
    JSONObject announce() {
        return announcement(bsid, hubName, joined ? 2 : 1);
    }

    static JSONObject announcement(String bsid, String name, int mode) {
        try {
            return new JSONObject().put("bsid", bsid).put("name", name).put("ip", "127.0.0.1").put("mode", mode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public HubSessions.Admission admit(JSONObject body) throws HubSessions.Refusal {
        return new HubSessions.Admission("-", false);
    }

    @Override
    public void handle(String path, JSONObject data, final HubSessions.Process process) throws Exception {
        if (stalled) {
            process.progress(1);
            return;
        }
        String deviceId = data.optString("deviceId");
        switch (path) {
            case "app/res/base/info":
                demo.getHubInfo(answer(process, this::hubInfo));
                break;
            case "app/res/base/edit":
                demo.setHubInfoName(data.getString("name"), answer(process, this::hubInfo));
                break;
            case "app/res/base/time":
                demo.setHubInfoTimeZone(SdkUtils.timeZoneFor(data.getString("timezone")), answer(process, this::hubInfo));
                break;
            case "app/res/menu":
                demo.getAdminUserSetup(answer(process, admin -> new JSONObject().put("completed", new JSONObject().put("admin", admin))));
                break;
            case "app/res/network/diagnostics":
                demo.getHubWifiDiagnostics(answer(process, diagnostics -> {
                    JSONArray points = new JSONArray();
                    for (WifiDiagnostic diagnostic : diagnostics) {
                        points.put(new JSONObject().put("x", diagnostic.time.toEpochMilli()).put("y", diagnostic.signalStrength));
                    }
                    return points;
                }));
                break;
            case "hub/scan":
                demo.getNearbyWifiNetworks(answer(process, networks -> {
                    JSONArray ssids = new JSONArray();
                    for (WifiNetwork network : networks) {
                        ssids.put(network.ssid);
                    }
                    return ssids;
                }));
                break;
            case "app/res/network/connect":
                // the hub saves the network and leaves its hotspot, so the phone falls back to it
                // a rejoin of the saved network sends no password
                if (!data.isNull("password") && !HOME_PASSWORD.equals(data.getString("password"))) {
                    process.fail(35);
                    break;
                }
                final String ssid = data.getString("ssid");
                savedNetwork = ssid;
                joined = true;
                process.complete("{}", () -> timer.schedule(() -> PhoneWifi.join(ssid), 500, TimeUnit.MILLISECONDS));
                break;
            case "app/res/users/create":
                demo.createAdminUser(data.getString("username"), data.getString("password"), data.optString("successUrl"),
                        data.optBoolean("isAgreed"), answer(process, HubJson::user));
                break;
            case "app/res/users/recover":
                if (data.has("passwordNew")) {
                    demo.recoverAdminUser(data.getString("username"), data.getString("email"), data.getString("securityAnswer"),
                            data.getString("passwordNew"), answer(process, this::issuePhone));
                } else {
                    demo.recoverAdminPhone(data.getString("username"), data.getString("password"), answer(process, this::issuePhone));
                }
                break;
            case "app/res/users/fetch":
                User user = users.get(data.getString("userId"));
                if (user == null) {
                    process.fail(18);
                } else {
                    process.complete(HubJson.user(user));
                }
                break;
            case "app/res/users/edit":
                User edited = users.get(data.getString("userId"));
                if (edited == null) {
                    process.fail(18);
                } else {
                    edited.email = data.optString("email", edited.email);
                    edited.passwordRecoveryQuestion = data.optBoolean("passwordRecovery")
                            ? data.optString("securityQuestion", edited.passwordRecoveryQuestion) : null;
                    process.complete("{}");
                }
                break;
            case "app/res/recovery/user":
                demo.getAdminUserRecoveryEnabled(data.getString("userName"), answer(process, on -> new JSONObject().put("passwordRecovery", on)));
                break;
            case "app/res/recovery/email":
                demo.getAdminUserRecoveryQuestion(data.getString("userName"), data.getString("email"),
                        answer(process, question -> new JSONObject().put("securityQuestion", question)));
                break;
            case "app/res/recovery/answer":
                demo.checkAdminUserRecoveryAnswer(data.getString("userName"), data.getString("userId"), data.getString("securityAnswer"),
                        new Answer<Boolean>(process, right -> "{}") {
                            @Override
                            public void onSuccess(Boolean right) {
                                if (right) {
                                    super.onSuccess(true);
                                } else {
                                    process.fail(6102);
                                }
                            }
                        });
                break;
            case "app/res/devices/fetch":
                if (data.has("deviceId")) {
                    demo.getDevice(deviceId, answer(process, device -> HubJson.devices(Collections.singletonList(device))));
                } else {
                    demo.getDevices(answer(process, HubJson::devices));
                }
                break;
            case "app/res/devices/edit":
                editDevice(deviceId, data, process);
                break;
            case "app/res/devices/register":
                demo.startDeviceRegister(data.getString("snHex") + data.getString("pwHex"), answer(process, HubJson::device));
                break;
            case "app/res/devices/deregister":
                // the hub waits a moment for the device to let go, and may be cancelled meanwhile
                process.progress(0);
                timer.schedule(() -> {
                    if (!process.isEnded()) {
                        demo.startDeviceDeregister(deviceId, answer(process, none -> "{}"));
                    }
                }, 3, TimeUnit.SECONDS);
                break;
            case "app/res/devices/delete":
                demo.startDeviceForceDeregister(deviceId, answer(process, none -> "{}"));
                break;
            case "app/res/action":
                JSONObject action = data.getJSONObject("action");
                int command = action.has("base") ? action.getInt("base") + 256 : action.getInt("cmd");
                demo.sendDeviceCommand(deviceId, command, answer(process, HubJson::device));
                break;
            case "app/res/log":
                demo.getDeviceLogs(deviceId, answer(process, HubJson::logs));
                break;
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private void editDevice(String deviceId, JSONObject data, HubSessions.Process process) throws JSONException {
        String[] parameters = {"parameterLightTime", "parameterAutoCloseTime", "parameterPEAutoCloseTime", "parameterAuxOutputTime"};
        for (int slot = 1; slot <= 3; slot++) {
            if (data.has("partOpenIcon" + slot)) {
                demo.setDevicePartOpenAlias(deviceId, slot + 4, data.getInt("partOpenIcon" + slot), answer(process, HubJson::device));
                return;
            }
            if (data.has("partOpenSet" + slot)) {
                demo.setDevicePartOpenPosition(deviceId, slot + 4, answer(process, HubJson::device));
                return;
            }
        }
        for (int code = 0; code <= 16; code++) {
            String key = code < parameters.length ? parameters[code] : code == 16 ? "triggerMode" : null;
            if (key != null && data.has(key)) {
                DeviceAdvancedParameter parameter = new DeviceAdvancedParameter();
                parameter.code = (byte) code;
                parameter.value = data.getInt(key);
                demo.setDeviceAdvancedParameter(deviceId, parameter, answer(process, set -> "{}"));
                return;
            }
        }
        if (data.optBoolean("refresh")) {
            demo.startDeviceRefresh(deviceId, answer(process, HubJson::device));
        } else {
            demo.setDeviceName(deviceId, data.getString("name"), answer(process, HubJson::device));
        }
    }

    JSONObject hubInfo(HubInfo info) throws JSONException {
        hubName = info.name;
        info.hotspotSSID = hotspotSsid;
        return HubJson.hubInfo(info, savedNetwork);
    }

    /** Registers this phone for the user with new credentials, as the phone is to keep them. */
    private JSONObject issuePhone(User user) throws JSONException {
        users.put(user.userId, user);
        String phoneId = user.phones.isEmpty() ? user.userId + "-p1" : user.phones.get(0).phoneId;
        return new JSONObject().put("bsid", bsid).put("name", hubName).put("phoneId", phoneId)
                .put("phoneSecret", HubSessions.randomText()).put("phonePassword", HubSessions.randomText())
                .put("isAdmin", user.admin).put("userName", user.name).put("userId", user.userId);
    }

    /** Turns a demo result into the process's result. */
    interface Json<T> {
        Object of(T result) throws JSONException;
    }

    private static class Answer<T> implements SddCallback<T> {
        private final HubSessions.Process process;
        private final Json<T> json;

        Answer(HubSessions.Process process, Json<T> json) {
            this.process = process;
            this.json = json;
        }

        @Override
        public void onSuccess(T result) {
            try {
                process.complete(json.of(result));
            } catch (JSONException e) {
                process.fail(4);
            }
        }

        @Override
        public void onError(int errorCode) {
            process.fail(errorCode);
        }
    }

    static <T> SddCallback<T> answer(HubSessions.Process process, Json<T> json) {
        return new Answer<>(process, json);
    }
}
