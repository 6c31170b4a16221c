/*
 * Writes the SDK's hub-info, device, log and user models into org.json objects under the field
 * names of a hub's answers. devices wraps one device entry per model under "devices". device
 * writes camera fields for a CameraDevice; for any other device it writes an opener's positions,
 * Open/Stop/Close buttons and an aux grid of row/column entries built by aux, where an entry gets
 * an action only when its key is not null. logs writes each entry's type as status text and a
 * missing time as 0.
 */
package standin;

import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Part of the stand-in hubs in stubs/ (for the tests and the example host, not product code): the
 * JSON a hub in setup mode or a legacy hub answers with, written from the SDK's models as the demo
 * hub gives them.
 */
final class HubJson {
    private static final String[] PART_OPEN_TITLES = {"Pet", "Parcel", "Pedestrian", "Ventilation"};

    private HubJson() {
    }

    /** The base info, with the network the hub has saved. */
    static JSONObject hubInfo(HubInfo info, String savedNetwork) throws JSONException {
        return new JSONObject().put("Hub Name", info.name).put("AP Name", info.hotspotSSID)
                .put("Hub Version", info.version).put("Hub Firmware", info.hardwareVersion)
                .put("Timezone", SdkUtils.zoneCityName(info.timeZone)).put("Saved Network", savedNetwork)
                .put("IP Address", info.ipAddress).put("MAC Address", info.macAddress).put("Wi-Fi Signal", info.wifiSignal);
    }

    static JSONObject devices(List<Device> devices) throws JSONException {
        JSONArray list = new JSONArray();
        for (Device device : devices) {
            list.put(device(device));
        }
        return new JSONObject().put("devices", list);
    }

    static JSONObject device(Device device) throws JSONException {
        JSONObject json = new JSONObject().put("screenFormat", device.deviceType).put("deviceId", device.deviceId)
                .put("name", device.name).put("hash", device.hashCode);
        if (device instanceof CameraDevice) {
            CameraDevice camera = (CameraDevice) device;
            return json.put("screenFormat", 300).put("online", !camera.offline).put("cameraConfig",
                    new JSONObject().put("uid", camera.cameraUid).put("user", camera.user).put("pass", camera.password));
        }
        OpenerDevice opener = (OpenerDevice) device;
        json.put("online", !opener.offline).put("style", opener.style)
                .put("device", new JSONObject().put("position", opener.position).put("rate", (int) opener.rate)
                        .put("position2", opener.position2).put("rate2", (int) opener.rate2));
        JSONArray buttons = new JSONArray();
        if (opener.openControllable) {
            buttons.put(new JSONObject().put("title", "Open")).put(new JSONObject().put("title", "Stop"))
                    .put(new JSONObject().put("title", "Close"));
        }
        JSONArray aux = new JSONArray();
        int[] modes = {opener.partOpen1Mode, opener.partOpen2Mode, opener.partOpen3Mode};
        for (int slot = 0; slot < 3; slot++) {
            if (modes[slot] >= 55 && modes[slot] <= 58) {
                aux.put(aux(1, slot + 1, PART_OPEN_TITLES[modes[slot] - 55], "0", null));
            }
        }
        if (opener.lightSupported) {
            aux.put(aux(2, 1, "Light", opener.lightOn ? "1050" : "1051", opener.lightControllable ? "cmd" : null));
        }
        if (opener.auxiliarySupported) {
            aux.put(aux(2, 2, "Auxiliary", opener.auxiliaryOn ? "1101" : "1102", opener.auxiliaryControllable ? "cmd" : null));
        }
        if (opener.remoteControlLockoutSupported) {
            aux.put(aux(2, 3, "Lockout", opener.remoteControlLockoutOn ? "1451" : "1452",
                    opener.remoteControlLockoutControllable ? "cmd" : null));
        }
        aux.put(aux(3, 1, "Lockout", opener.phoneLockoutOn ? "1401" : "1402", opener.phoneLockoutControllable ? "base" : null));
        return json.put("buttons", buttons).put("aux", aux);
    }

    private static JSONObject aux(int row, int column, String title, String icon, String actionKey) throws JSONException {
        JSONObject entry = new JSONObject().put("row", row).put("col", column).put("title", title).put("icon", icon);
        return actionKey == null ? entry : entry.put("action", new JSONObject().put(actionKey, 0));
    }

    /** A log list, each entry's type told by its text as the hub writes it. */
    static JSONObject logs(List<LogEntry> entries) throws JSONException {
        JSONArray list = new JSONArray();
        for (LogEntry entry : entries) {
            list.put(new JSONObject().put("deviceId", entry.deviceId).put("user", entry.userId).put("phoneId", entry.phoneId)
                    .put("logId", entry.logId).put("parentId", entry.parentLogId).put("alert", entry.alertLevel)
                    .put("source", entry.logSource).put("time", entry.time == null ? 0 : entry.time.toEpochMilli())
                    .put("text", SdkUtils.describeStatusCode(entry.logType)));
        }
        return new JSONObject().put("logs", list);
    }

    static JSONObject user(User user) throws JSONException {
        JSONArray phones = new JSONArray();
        for (Phone phone : user.phones) {
            JSONObject json = new JSONObject().put("phoneId", phone.phoneId).put("phoneModel", phone.model)
                    .put("phoneName", phone.name).put("phoneStatus", phone.enabled ? 1 : 2);
            if (phone.phoneRegistration != null) {
                json.put("accessCode", phone.phoneRegistration.accessCode)
                        .put("temporaryPassword", phone.phoneRegistration.temporaryPassword);
            }
            phones.put(json);
        }
        return new JSONObject().put("userId", user.userId).put("userName", user.name).put("admin", user.admin)
                .put("enabled", user.enabled).put("passwordRecovery", user.passwordRecoveryQuestion != null)
                .put("securityQuestion", user.passwordRecoveryQuestion).put("email", user.email).put("phones", phones);
    }
}
