package standin;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.HotspotConnectionState;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddFutureCallback;
import com.cyrifen.client.sdk.credentials.CredentialManager;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.hotspot.ClientConfig;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.RemoteRegisterRequest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.rsa.RsaSigning;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.crypto.Cipher;

/**
 * Stand-in for a hub on legacy firmware and for the maker's legacy cloud, for the tests and the
 * example host (not product code). The hub serves HTTPS on the LAN port 8989 (fixed in
 * ClientConfig.buildLocalUrl) with a certificate naming its bsid and answers the UDP search; the
 * cloud (ClientConfig.CLOUD_BASE_URL, any free port) opens sessions to the same hub. Only phones
 * registered with it may connect; the cloud registers one at app/remoteregister for the hub's
 * remote registration code and its user's password. Its bsid and name are those of the v3
 * stand-in (HubStandIn), the hub it becomes with v3 firmware. Behind it is the SDK's demo hub, as
 * in SetupHubStandIn, with a garage door.
 */
public class LegacyHubStandIn extends SetupHubStandIn {
    public static final String REGISTRATION_CODE = "REMOTE-7001";
    private static final String USER_ID = "user7001";

    private static LegacyHubStandIn running;

    /** The registered phones by id: their password and secret. */
    private final Map<String, String[]> phones = new ConcurrentHashMap<>();
    private final HubSessions cloud;
    private volatile int build = 15;
    private volatile String refusal;

    private LegacyHubStandIn() throws Exception {
        super(HubStandIn.HUB_ID, 215, 8989);
        cloud = new HubSessions(bsid, 215, 0, this);
        demo.setListener(new HotspotConnection.Listener() {
            @Override
            public void onConnectionStateChanged(HotspotConnectionState state) {
            }

            @Override
            public void onWifiConnectedChanged(boolean connected) {
            }

            @Override
            public void onDevicesChanged(List<Device> devices) {
                pushDevices(devices);
            }
        });
        SddFutureCallback<OpenerDevice> door = new SddFutureCallback<>();
        demo.startDeviceRegister("0000000100000001", door);
        door.getOrThrow();
        SddFutureCallback<HubInfo> named = new SddFutureCallback<>();
        demo.setHubInfoName(HubStandIn.HUB_NAME, named);
        hubName = named.getOrThrow().name;
    }

    /**
     * Starts the hub and cloud once, points ClientConfig.CLOUD_BASE_URL at the cloud and puts the
     * phone on the hub's network. Returns the remote registration code.
     */
    public static synchronized String start() throws Exception {
        if (running == null) {
            running = new LegacyHubStandIn();
        }
        ClientConfig.CLOUD_BASE_URL = running.cloud.getBaseUrl();
        PhoneWifi.join("StandIn");
        running.refusal = null;
        return REGISTRATION_CODE;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running.cloud.stop();
            running = null;
        }
    }

    /**
     * Registers the phone with the hub as an app of old did: through the cloud with the remote
     * registration code, keeping the credentials (with the user's password) in the legacy store.
     * Returns the hub id.
     */
    public static String registerPhone() throws Exception {
        final SddFutureCallback<Credentials> registered = new SddFutureCallback<>();
        HttpManager.execute(new RemoteRegisterRequest(new RemoteRegisterRequest.RegistrationCallback() {
            @Override
            public void onRegistered(Credentials credentials, String message) {
                registered.onSuccess(credentials);
            }

            @Override
            public void onError(int error) {
                registered.onError(error);
            }
        }, REGISTRATION_CODE, HubStandIn.USER_PASSWORD));
        Credentials credentials = registered.getOrThrow();
        credentials.setUserPassword(HubStandIn.USER_PASSWORD);
        CredentialManager.saveCredentials(credentials);
        return credentials.getBsid();
    }

    /**
     * From now on the hub refuses registered phones with the reason ("isDeregistered",
     * "isUserDisabled" or "isPhoneDisabled"); null accepts them again.
     */
    public static void refuse(String reason) {
        running.refusal = reason;
    }

    /** Whether the body carries no user password or the user's. */
    private static boolean passwordHolds(JSONObject body) {
        return body.isNull("userPassword") || HubStandIn.USER_PASSWORD.equals(body.optString("userPassword"));
    }

    @Override
    public HubSessions.Admission admit(JSONObject body) throws HubSessions.Refusal {
        String[] phone = phones.get(body.optString("phoneId"));
        if (phone == null || !bsid.equals(body.optString("bsid")) || !phone[0].equals(body.optString("phonePassword"))
                || !passwordHolds(body)) {
            throw new HubSessions.Refusal(403, null);
        }
        if (refusal != null) {
            throw new HubSessions.Refusal(200, refusal);
        }
        return new HubSessions.Admission(phone[1], true);
    }

    @Override
    public void handle(String path, JSONObject data, HubSessions.Process process) throws Exception {
        if (!path.equals("app/res/base/update")) {
            super.handle(path, data, process);
            return;
        }
        // the hub fetches and installs its next firmware build
        process.progress(0);
        timer.schedule(() -> process.complete("{\"version\":" + (++build) + "}"), 1, TimeUnit.SECONDS);
    }

    /** A new session gets the hub's device list, as each change of it does. */
    @Override
    public void connected() {
        demo.getDevices(new SddCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                pushDevices(devices);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /** Pushes the device list to the phones in sessions with the hub and the cloud. */
    private void pushDevices(List<Device> devices) {
        try {
            JSONObject list = HubJson.devices(devices);
            sessions.push(1, list);
            cloud.push(1, list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How the hub, once on v3 firmware, takes over a migrating phone: given the phone's id, user
     * id, new signing key ("phoneKey"), new password ("newPhonePassword") and its half of the new
     * phone secret ("newPhoneSecretPhoneHalf"), the v3 hub (HubStandIn) registers the phone and
     * answers its key ("newHubKey") and its half of the secret ("newPhoneSecretHubHalf"). Until it
     * is set, the hub has no v3 firmware to move to and refuses app/v3migrate with 403.
     */
    public static volatile Function<JSONObject, JSONObject> v3Adoption;

    /** A request for the hub that reached the v3 cloud (HubStandIn); null while the hub is not running. */
    public static Object[] forward(String path, JSONObject body) throws Exception {
        LegacyHubStandIn hub = running;
        return hub == null ? null : hub.open(path, body);
    }

    /** Once on v3 firmware the hub answers searches as a v3 hub (HubStandIn), no longer as this one. */
    @Override
    JSONObject announce() {
        return v3Adoption == null ? super.announce() : null;
    }

    @Override
    public Object[] open(String path, JSONObject body) throws Exception {
        if (path.equals("app/v3migrate")) {
            return migrate(body);
        }
        if (path.equals("app/hubinfo")) {
            return hubInfo(body);
        }
        if (!path.equals("app/remoteregister")) {
            return null;
        }
        if (!REGISTRATION_CODE.equals(body.optString("remoteRegistrationCode"))
                || !HubStandIn.USER_PASSWORD.equals(body.optString("userPassword"))) {
            return new Object[] {403, "{}"};
        }
        String phoneId = USER_ID + "-p" + (phones.size() + 1);
        String[] phone = {HubSessions.randomText(), HubSessions.randomText()};
        phones.put(phoneId, phone);
        // the phone is one of its user's, whom the hub keeps
        User user = users.computeIfAbsent(USER_ID, id -> {
            User admin = new User();
            admin.userId = id;
            admin.name = "Admin";
            admin.admin = true;
            admin.enabled = true;
            admin.phones = new ArrayList<>();
            return admin;
        });
        Phone added = new Phone();
        added.phoneId = phoneId;
        added.name = body.optString("phoneName");
        added.model = body.optString("phoneModel");
        added.enabled = true;
        user.phones.add(added);
        return new Object[] {200, new JSONObject().put("bsid", bsid).put("phoneId", phoneId).put("phonePassword", phone[0])
                .put("phoneSecret", phone[1]).put("name", hubName).put("isAdmin", true).put("userId", USER_ID)
                .put("userName", "Admin")};
    }

    /**
     * The cloud's word on the hub for a registered phone: when the hub was last heard from and its
     * firmware version, a v3 one once the hub has moved to v3 (HubStandIn).
     */
    private Object[] hubInfo(JSONObject query) throws JSONException {
        String[] phone = phones.get(query.optString("phoneId"));
        if (phone == null || !bsid.equals(query.optString("bsid")) || !phone[0].equals(query.optString("phonePassword"))) {
            return new Object[] {403, "{}"};
        }
        long now = System.currentTimeMillis();
        return new Object[] {200, new JSONObject().put("bsid", bsid).put("timeLastContact", now).put("time", now)
                .put("version", (v3Adoption == null ? 215 : HubStandIn.VERSION) + ".0." + build)};
    }

    /**
     * A registered phone moves to v3: its new keys come encrypted under its phone secret (the
     * time for salt) and signed with its new signing key; the answer goes back under the same
     * secret, with the phone id for salt.
     */
    private Object[] migrate(JSONObject query) throws Exception {
        String[] phone = phones.get(query.optString("phoneId"));
        Function<JSONObject, JSONObject> adoption = v3Adoption;
        if (adoption == null || phone == null || !bsid.equals(query.optString("bsid"))
                || !phone[0].equals(query.optString("phonePassword")) || !passwordHolds(query)) {
            return new Object[] {403, "{}"};
        }
        if (refusal != null) {
            return new Object[] {200, new JSONObject().put(refusal, true)};
        }
        String phoneKey = query.getString("phoneKey");
        String data = query.getString("data");
        JSONObject keys;
        try {
            if (!RsaSigning.verify(phoneKey, data, query.getString("signature"))) {
                return new Object[] {400, "{}"};
            }
            keys = new JSONObject(HubSessions.aes(Cipher.DECRYPT_MODE, phone[1], Long.toString(query.getLong("time")), data));
        } catch (Exception e) {
            return new Object[] {400, "{}"};
        }
        if (!phoneKey.equals(keys.optString("phoneKey"))) {
            return new Object[] {400, "{}"};
        }
        String phoneId = query.getString("phoneId");
        JSONObject hubKeys = adoption.apply(keys.put("phoneId", phoneId).put("userId", USER_ID));
        return new Object[] {200, new JSONObject().put("phoneId", phoneId)
                .put("migrationData", HubSessions.aes(Cipher.ENCRYPT_MODE, phone[1], phoneId, hubKeys.toString()))};
    }
}
