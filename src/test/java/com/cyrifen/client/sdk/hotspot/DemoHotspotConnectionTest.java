/*
 * Walks one demo setup session through SddSdk's hotspot connection, with each step answered
 * through an Outcome. The steps are connect, hub info, nearby networks, creating an admin, that
 * admin's password recovery, and registering a device. It does not use the shared base class, so
 * it enters demo mode itself and leaves it after the test.
 */
package com.cyrifen.client.sdk.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.demo.DemoHotspotConnection;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Hub setup in demo mode: SddSdk.getHotspotConnection() gives a demo hub in setup mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHotspotConnectionTest {
    @After
    public void leaveDemoMode() {
        SddSdk.getInstance().setDemo(false);
    }

    @Test
    public void setsUpADemoHub() throws Exception {
        SddSdk.getInstance().setDemo(true);
        HotspotConnection hotspot = SddSdk.getInstance().getHotspotConnection();
        assertTrue(hotspot instanceof DemoHotspotConnection);
        Outcome<HotspotConnection> connected = new Outcome<>();
        hotspot.connect(connected);
        assertEquals(hotspot, connected.get());
        Outcome<HubInfo> info = new Outcome<>();
        hotspot.getHubInfo(info);
        // The hub in setup mode reports the id demo009 and one nearby network.
        assertEquals("demo009", info.get().hubId);
        Outcome<List<WifiNetwork>> networks = new Outcome<>();
        hotspot.getNearbyWifiNetworks(networks);
        assertEquals(1, networks.get().size());
        Outcome<User> admin = new Outcome<>();
        hotspot.createAdminUser("Admin", "secret1", "admin@mail.example", true, admin);
        assertTrue(admin.get().admin);
        // the admin setup creates is the hub's own user, whose password recovery is set here
        Outcome<User> recovery = new Outcome<>();
        hotspot.setMyUserPasswordRecovery("admin@mail.example", "First pet?", "fido", recovery);
        assertEquals("First pet?", recovery.get().passwordRecoveryQuestion);
        Outcome<String> question = new Outcome<>();
        hotspot.getAdminUserRecoveryQuestion("Admin", "admin@mail.example", question);
        assertEquals("First pet?", question.get());
        Outcome<Boolean> right = new Outcome<>();
        // The answer was set as fido, so the acceptance of Fido shows the check ignores case.
        hotspot.checkAdminUserRecoveryAnswer("Admin", "admin@mail.example", "Fido", right);
        assertTrue(right.get());
        Outcome<User> recovered = new Outcome<>();
        // Recovering with a new password gives back the same admin user.
        hotspot.recoverAdminUser("Admin", "admin@mail.example", "fido", "secret2", recovered);
        assertEquals(admin.get().userId, recovered.get().userId);
        Outcome<OpenerDevice> registered = new Outcome<>();
        // Registering with the given string returns the new opener, and the device list then shows
        // it first.
        hotspot.startDeviceRegister("0000000100000001", registered);
        String deviceId = registered.get().deviceId;
        Outcome<List<Device>> devices = new Outcome<>();
        hotspot.getDevices(devices);
        assertEquals(deviceId, devices.get().get(0).deviceId);
    }
}
