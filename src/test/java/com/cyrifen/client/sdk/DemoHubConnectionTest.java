/*
 * Tests the demo hub connection as a caller sees it through the shared `hub` and `sdk` fixtures.
 * It covers the connect and login sequence and the thread use of finished requests. It also covers
 * hub name and time zone, remote controls, notification history and preferences, and factory
 * reset. The listener-driven test records connection states in a queue and waits on them with
 * awaitValue, because authentication is reported after the login call returns. Failing requests
 * are sent in the callback form, and errorsOf collects their codes in call order.
 */
package com.cyrifen.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.notification.NotificationLog;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/**
 * The demo hub's connection, hub info, remotes and notifications, as a library caller reaches
 * them through SddSdk.getHubConnection.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHubConnectionTest extends DemoHubTestBase {

    @Test
    public void connectsAndLogsIn() throws Exception {
        LinkedBlockingQueue<HubConnectionState> states = new LinkedBlockingQueue<>();
        hub.setListener(new HubConnectionListener() {
            @Override
            public void onConnectionStateChanged(HubConnectionState state) {
                states.add(state);
            }
        });
        // Both disconnect and connect complete with the same connection object, and afterwards the
        // hub is neither connected nor authenticated.
        assertSame(hub, call(hub::disconnect));
        assertEquals(ConnectedState.NOT_CONNECTED, hub.getConnectionState().connectedState);
        assertEquals(AuthenticationState.NOT_AUTHENTICATED, hub.getConnectionState().authenticationState);

        assertSame(hub, call(hub::connect));
        assertEquals(ConnectedState.CONNECTED, hub.getConnectionState().connectedState);
        // States queued during connect are dropped, so the wait below can only match states
        // reported after login.
        states.clear();
        HubConnection loggedIn = call(callback -> hub.login("secret", false, callback));
        assertSame(hub, loggedIn);
        // The login answers first; the hub reports authenticated about two seconds later.
        awaitValue(states, state -> state.authenticationState == AuthenticationState.AUTHENTICATED);
        assertEquals(AuthenticationState.AUTHENTICATED, hub.getConnectionState().authenticationState);
        // After authentication, hub info is readable and reports the default name.
        assertEquals("Home", hub.getHubInfo().name);
    }

    @Test
    public void finishedRequestsHoldNoThreads() throws Exception {
        // The first request starts any worker threads before the baseline is counted, and the
        // pause lets them settle; the explicit type argument fixes what call returns for the
        // method reference.
        DemoHubTestBase.<List<Device>>call(hub::getDevices);
        Thread.sleep(100);
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            DemoHubTestBase.<List<Device>>call(hub::getDevices);
        }
        Thread.sleep(100);
        // Five more requests must add fewer than five live threads, so finished requests do not
        // each leave a thread behind.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void refusesRequestsWhileDisconnectedAndTooShortPasswords() throws Exception {
        call(hub::disconnect);
        // While disconnected, hub info, devices and login each fail with 30.
        assertEquals(Arrays.asList(30, 30, 30), errorsOf(
                hub::getHubInfo,
                hub::getDevices,
                callback -> hub.login("secret", false, callback)));

        call(hub::connect);
        // Once reconnected, a one-character password is refused with 6015, and the hub stays
        // unauthenticated.
        assertEquals(Arrays.asList(6015), errorsOf(callback -> hub.login("x", false, callback)));
        assertEquals(AuthenticationState.NOT_AUTHENTICATED, hub.getConnectionState().authenticationState);
    }

    @Test
    public void hubNameAndTimeZoneAreReadBack() throws Exception {
        HubInfo info = hub.getHubInfo();
        assertEquals("demo001", info.hubId);
        assertEquals("Home", info.name);
        assertEquals("50000001", info.serialNumber);
        assertEquals("Australia/Melbourne", info.timeZone.getID());

        assertEquals("Beach House", hub.setHubInfoName("Beach House").name);
        // The returned info already carries the new zone, and the reread below shows that both
        // changes were stored.
        assertEquals("Europe/Paris", hub.setHubInfoTimeZone(TimeZone.getTimeZone("Europe/Paris")).timeZone.getID());
        info = hub.getHubInfo();
        assertEquals("Beach House", info.name);
        assertEquals("Europe/Paris", info.timeZone.getID());
        // The second demo hub keeps its own name, "Farm", unaffected by the change above.
        assertEquals("Farm", sdk.getHubConnection("demo002").getHubInfo().name);
    }

    @Test
    public void hubNameMustBeThreeToSixteenPrintableCharacters() throws Exception {
        // Expected codes in call order: "ab" gives 2001, seventeen characters give 2002, and
        // "Café" with a non-ASCII letter gives 2003.
        assertEquals(Arrays.asList(2001, 2002, 2003), errorsOf(
                callback -> hub.setHubInfoName("ab", callback),
                callback -> hub.setHubInfoName("Seventeen chars!!", callback),
                callback -> hub.setHubInfoName("Caf\u00e9", callback)));
        assertEquals("Home", hub.getHubInfo().name);
        // Exactly sixteen characters is accepted, so sixteen is the inclusive upper limit.
        assertEquals("Sixteen chars!!!", hub.setHubInfoName("Sixteen chars!!!").name);
    }

    @Test
    public void remotesAreAssignedCodedAndDeleted() throws Exception {
        // The hub starts with remotes 0 and 1, and remote 1 is bound to the garage as device
        // record 1.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), remoteIds(hub.getRemoteControls()));
        RemoteControl second = hub.getRemoteControl(1);
        assertEquals("device1001", second.deviceId);
        assertEquals(1, second.deviceRecordNumber);

        assertEquals("user1002", hub.setRemoteControlUser(0, "user1002").assignedUserId);
        assertEquals("user1002", hub.getRemoteControl(0).assignedUserId);

        // The options are the openers with the functions their remotes can take; only the garage
        // has a light (7).
        Map<String, List<Integer>> options = hub.getRemoteControlCodesetOptions();
        // Only the three openers offer codesets; the camera is absent from the keys.
        assertEquals(new HashSet<>(Arrays.asList("device1001", "device1002", "device1003")), options.keySet());
        assertTrue(options.get("device1001").contains(7));
        assertFalse(options.get("device1002").contains(7));

        // Coding device1002 with function 2 for user1002 gives a remote with its own id, which the
        // deletion below checks.
        RemoteControl coded = hub.startRemoteControlCodeset("device1002", 2, "user1002");
        assertEquals("device1002", coded.deviceId);
        assertEquals(2, coded.button1Command);
        assertEquals("user1002", coded.assignedUserId);

        // Deleting remote 1 returns the remaining remotes, which are 0 and the newly coded one; a
        // later read of 1 gives 5000.
        assertEquals(new HashSet<>(Arrays.asList(0, coded.remoteId)), remoteIds(hub.deleteRemoteControl(1)));
        assertEquals(5000, errorOf(() -> hub.getRemoteControl(1)));
    }

    @Test
    public void notificationHistoryAndPreferences() throws Exception {
        List<NotificationLog> history = hub.getMyNotificationHistory();
        assertEquals(3, history.size());
        assertEquals("My Garage Opened", history.get(0).text);

        List<NotificationPreference> preferences = hub.getMyNotificationPreferences();
        assertEquals(1, preferences.size());
        assertEquals("device1001", preferences.get(0).deviceId);

        // The new preference gets id 1 and carries the phone id user1001-p1.
        NotificationPreference created = hub.createNotificationPreference(5, "device1002", Duration.ofMinutes(2));
        assertEquals(1, created.notificationId);
        assertEquals(5, created.notificationType);
        assertEquals("device1002", created.deviceId);
        assertEquals(Duration.ofMinutes(2), created.duration);
        assertEquals("user1001-p1", created.phoneId);

        List<Boolean> weekdays = Arrays.asList(true, true, true, true, true, false, false);
        hub.setMyNotificationPreference(1, Duration.ofMinutes(5), LocalTime.of(8, 0), LocalTime.of(18, 0), weekdays);
        NotificationPreference changed = hub.getMyNotificationPreference(1);
        assertEquals(Duration.ofMinutes(5), changed.duration);
        assertEquals(LocalTime.of(8, 0), changed.startTimeOfDay);
        assertEquals(LocalTime.of(18, 0), changed.endTimeOfDay);
        assertEquals(weekdays, changed.daysOfWeek);

        // Preference 0 is gone after deletion and reads give 4000;
        // deleteNotificationPreferencesAll then clears the remaining one.
        hub.deleteNotificationPreference(0);
        assertEquals(4000, errorOf(() -> hub.getMyNotificationPreference(0)));
        hub.deleteNotificationPreferencesAll();
        assertTrue(hub.getMyNotificationPreferences().isEmpty());
    }

    @Test
    public void factoryResetForgetsDevicesRemotesPreferencesAndUsers() throws Exception {
        // After the reset, devices, remotes, notification preferences and users all read back
        // empty, and the connection still answers requests.
        hub.startHubFactoryReset();
        assertTrue(hub.getDevices().isEmpty());
        assertTrue(hub.getRemoteControls().isEmpty());
        assertTrue(hub.getMyNotificationPreferences().isEmpty());
        assertTrue(hub.getUsers().isEmpty());
    }

    private static HashSet<Integer> remoteIds(List<RemoteControl> remotes) {
        // Only remote ids are compared, as a set, so neither order nor other fields matter.
        return remotes.stream().map(remote -> remote.remoteId).collect(Collectors.toCollection(HashSet::new));
    }
}
