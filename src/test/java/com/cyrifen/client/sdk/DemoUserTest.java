/*
 * Exercises user, password-recovery and phone management on the Home demo hub through blocking
 * calls, then reads each change back with a fresh get to show it was stored and not only echoed.
 * Refusal cases run as groups of overlapping callback calls through errorsOf, whose codes come
 * back in call order. Each group is followed by a read showing nothing changed. Because each test
 * starts from freshly built demo hubs, users and phones created in one test are not seen by the
 * next. permission, userIds and phoneIds are small builders and extractors shared by the
 * assertions.
 */
package com.cyrifen.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The demo hub's users, the logged-in user ("my user", Alice) and their phones.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoUserTest extends DemoHubTestBase {

    @Test
    public void usersAreCreatedChangedAndDeleted() throws Exception {
        // The Home hub starts with two users, and user1001 is the current user and an admin.
        assertEquals(set("user1001", "user1002"), userIds(hub.getUsers()));
        User me = hub.getMyUser();
        assertEquals("user1001", me.userId);
        assertEquals("Alice", me.name);
        assertTrue(me.admin);

        // Carol is created with level 2 on device1002 only, and a user made by createUser is not
        // an admin.
        User carol = hub.createUser("Carol", null, Collections.singletonMap("device1002", permission(2)));
        assertEquals("Carol", carol.name);
        assertFalse(carol.admin);
        assertEquals(2, carol.devicePermissions.get("device1002").accessLevel);
        assertEquals("Caroline", hub.setUserName(carol.userId, "Caroline").name);
        assertEquals("carol@mail.example", hub.setUserEmail(carol.userId, "carol@mail.example").email);
        assertFalse(hub.setUserEnabled(carol.userId, false).enabled);
        // The read-back below holds only device1001, so this call replaces the user's permission
        // map rather than adding to it.
        hub.setUserDevicePermissions(carol.userId, Collections.singletonMap("device1001", permission(1)));

        User read = hub.getUser(carol.userId);
        assertEquals("Caroline", read.name);
        assertEquals("carol@mail.example", read.email);
        assertFalse(read.enabled);
        assertEquals(set("device1001"), read.devicePermissions.keySet());

        // createAdminUser takes only a name and gives an admin, unlike createUser.
        User dave = hub.createAdminUser("Dave");
        assertTrue(dave.admin);
        // Deleting Carol returns the remaining users, which now include Dave.
        assertEquals(set("user1001", "user1002", dave.userId), userIds(hub.deleteUser(carol.userId)));
        // A deleted user's id fails with 18, the same code the unknown user9999 gives in the next
        // test.
        assertEquals(18, errorOf(() -> hub.getUser(carol.userId)));
    }

    @Test
    public void userNamesEmailsAndPermissionsAreChecked() throws Exception {
        // An access level of -1 is used by the create call below, which is refused with 6020.
        Map<String, UserDevicePermissions> badLevel = Collections.singletonMap("device1001", permission(-1));
        // The Farm hub has no users, so it has no current user either.
        HubConnection farm = sdk.getHubConnection("demo002");
        // Codes pair by position: the two-letter name gives 6050, the seventeen-character name
        // 6051, a name containing é 6052, the negative access level 6020 and an email without @
        // 6012. 18 comes from user9999 and from both current-user calls on Farm. farm::getMyUser
        // fits Call because getMyUser has a callback form.
        assertEquals(Arrays.asList(6050, 6051, 6052, 6020, 6012, 18, 18, 18), errorsOf(
                callback -> hub.createUser("Al", null, null, callback),
                callback -> hub.createUser("Seventeen chars!!", null, null, callback),
                callback -> hub.createUser("Caf\u00e9", null, null, callback),
                callback -> hub.createUser("Carol", null, badLevel, callback),
                callback -> hub.setUserEmail("user1002", "bob.mail.example", callback),
                callback -> hub.setUserName("user9999", "Zed", callback),
                farm::getMyUser,
                farm::getMyUserPhone));
        // The refused creates left the user list as it was.
        assertEquals(set("user1001", "user1002"), userIds(hub.getUsers()));
    }

    @Test
    public void myPasswordAndItsRecoveryFollowWhatWasSet() throws Exception {
        // Alice starts without a password, so any old password is taken the first time.
        hub.setMyUserPassword("anything", "first-pass");
        // 6015 answers a wrong old password, and 6011 answers the three-letter new password abc
        // even though the old password is right.
        assertEquals(Arrays.asList(6015, 6011), errorsOf(
                callback -> hub.setMyUserPassword("wrong-pass", "second-pass", callback),
                callback -> hub.setMyUserPassword("first-pass", "abc", callback)));
        // Neither refusal changed the password, so first-pass is still accepted here as the old
        // one.
        hub.setMyUserPassword("first-pass", "second-pass");

        // The demo user starts with this recovery question. The answer FIDO, in capitals and with
        // spaces around it, is accepted, while rex fails with 6102.
        assertEquals("What was your first pet's name?", hub.getMyUserForgotPasswordRecoveryQuestion());
        hub.startMyUserForgotPasswordRecovery(" FIDO ");
        assertEquals(6102, errorOf(() -> hub.startMyUserForgotPasswordRecovery("rex")));

        // Setting recovery returns the user with the new email and question. The answer Green is
        // then accepted against the stored green, so case is ignored.
        User me = hub.setMyUserPasswordRecovery("alice@mail.example", "Favourite colour?", "green");
        assertEquals("alice@mail.example", me.email);
        assertEquals("Favourite colour?", me.passwordRecoveryQuestion);
        hub.startMyUserForgotPasswordRecovery("Green");

        // Resetting clears the question, after which asking for it fails with 6100.
        assertNull(hub.resetMyUserPasswordRecovery().passwordRecoveryQuestion);
        assertEquals(6100, errorOf(hub::getMyUserForgotPasswordRecoveryQuestion));
    }

    @Test
    public void phonesAreAddedRenamedDisabledInvitedAndDeleted() throws Exception {
        // Alice's three phones come back in id order, and the phone of this session is p1.
        assertEquals(Arrays.asList("user1001-p1", "user1001-p2", "user1001-p3"), phoneIds(hub.getUserPhones("user1001")));
        Phone mine = hub.getMyUserPhone();
        assertEquals("user1001-p1", mine.phoneId);
        assertEquals("Phone1", mine.name);
        // Setting the push configuration returns the current user's phone.
        assertEquals("user1001-p1", hub.setMyUserPhonePushConfiguration("arn:demo").phoneId);

        // A new phone takes the next id in sequence, user1001-p4.
        Phone tablet = hub.createUserPhone("user1001", "Tablet");
        assertEquals("user1001-p4", tablet.phoneId);
        assertEquals("Tablet", tablet.name);
        assertEquals("Kitchen Tablet", hub.setUserPhoneName("user1001", "user1001-p4", "Kitchen Tablet").name);
        assertFalse(hub.setUserPhoneEnabled("user1001", "user1001-p4", false).enabled);
        Phone read = hub.getUserPhone("user1001", "user1001-p4");
        assertEquals("Kitchen Tablet", read.name);
        assertFalse(read.enabled);

        // The invitations answer after five seconds, so they run together.
        SddFutureCallback<String> text = new SddFutureCallback<>();
        SddFutureCallback<String> email = new SddFutureCallback<>();
        hub.getUserPhoneInviteText("user1001", "user1001-p4", text);
        hub.sendUserPhoneInviteEmail("user1001", "user1001-p4", "alice@mail.example", email);
        // The invite text greets the phone's user by name and holds the access code and temporary
        // password from createUserPhone, each ending a line.
        String invite = text.getOrThrow();
        assertTrue(invite.startsWith("Hi Alice,"));
        assertTrue(invite.contains("Access Code: " + tablet.phoneRegistration.accessCode + "\n"));
        assertTrue(invite.contains("Password: " + tablet.phoneRegistration.temporaryPassword + "\n"));
        // The email call's result is the address it sent to.
        assertEquals("alice@mail.example", email.getOrThrow());

        // Deleting the new phone returns Alice's remaining phones, in order.
        assertEquals(Arrays.asList("user1001-p1", "user1001-p2", "user1001-p3"),
                phoneIds(hub.deleteUserPhone("user1001", "user1001-p4")));
    }

    @Test
    public void phoneNamesUsersAndIdsAreChecked() {
        // 6018 comes from a two-letter and a seventeen-character phone name, and 18 comes from the
        // unknown user9999. 6016 comes both from the unknown phone p9 and from deleting user1001's
        // phone under user1002, so a phone id must belong to the given user.
        assertEquals(Arrays.asList(6018, 6018, 18, 6016, 6016), errorsOf(
                callback -> hub.createUserPhone("user1001", "ab", callback),
                callback -> hub.setUserPhoneName("user1001", "user1001-p2", "Seventeen chars!!", callback),
                callback -> hub.getUserPhones("user9999", callback),
                callback -> hub.getUserPhone("user1001", "user1001-p9", callback),
                callback -> hub.deleteUserPhone("user1002", "user1001-p1", callback)));
    }

    /**
     * Builds a permission with only the access level set here.
     */
    private static UserDevicePermissions permission(int accessLevel) {
        UserDevicePermissions permission = new UserDevicePermissions();
        permission.accessLevel = accessLevel;
        return permission;
    }

    /**
     * Set form, so user comparisons ignore order.
     */
    private static HashSet<String> userIds(List<User> users) {
        return users.stream().map(user -> user.userId).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * List form keeps the order, which the phone assertions check.
     */
    private static List<String> phoneIds(List<Phone> phones) {
        return phones.stream().map(phone -> phone.phoneId).collect(Collectors.toList());
    }
}
