/*
 * Builds the invite message for one phone of a user. It first reports progress once, then looks up
 * the user and the phone. It fills in the user's name, the access code, either the temporary
 * password or a note to use the normal password, and an expiry time, then resolves with the text.
 * A missing user fails with 18 and a failed phone lookup with 6016.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

import java.util.Calendar;
import java.util.Date;

public class GetPhoneInviteText extends BaseRequest<String> {
    private final String userId;
    private final String phoneId;

    public GetPhoneInviteText(DemoHub client, String userId, String phoneId) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
    }

    /**
     * Returns the time 72 hours after now in the default time zone, rendered by Date.toString; for
     * example, a call at noon on a Monday gives noon on the Thursday, barring a clock change.
     */
    private static String getExpiryDate() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.HOUR, 72);
        return calendar.getTime().toString();
    }

    @Override
    public void execute() {
        // Interim status after one second, the result after five
        scheduleAfter(() -> {
            // Reports progress with the value 1 and a null second argument; nothing is looked up
            // yet, so this step cannot fail.
            reportProgress(1, null);
        }, 1000);

        scheduleAfter(() -> {
            try {
                // The greeting uses the name stored on the user, not its id.
                DemoUser user = client.getUser(userId);
                // findPhone runs before any text is built, so an unknown phone id fails with 6016
                // and no partial message is produced.
                Phone phone = user.findPhone(phoneId).toPhone();
                succeed(String.format("Hi %s,\n" +
                        "\n" +
                        "You've been given access to a Smart Hub!\n" +
                        "\n" +
                        "Please visit https://hub-portal.example/register?c=REGISTRATION_CODE to register your phone.\n" +
                        "\n" +
                        "Alternatively, you can enter the following credentials into the Acme app:\n" +
                        "Access Code: %s\n" +
                        "%s\n" +
                        "\n" +
                        "Please note that this access code is valid only until %s.\n" +
                        "\n" +
                        "This message is confidential and intended solely for the intended recipient. " +
                        "If received in error please contact the sender immediately and permanently delete it.",
                        user.getName(),
                        phone.phoneRegistration.accessCode,
                        phone.phoneRegistration.temporaryPassword != null ?
                                ("Password: " + phone.phoneRegistration.temporaryPassword) :
                                "(Using your normal password)",
                        getExpiryDate()));
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }

        }, 5000);
    }
}
