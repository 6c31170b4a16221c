package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Completes with the User from DemoHub.createFirstUser for this name, password and email. Otherwise
 * it fails with a numeric code chosen by the exception type.
 */
public class CreateFirstUserRequest extends BaseRequest<User> {

    private final String username;
    private final String password;
    private final String email;

    public CreateFirstUserRequest(DemoHub client, String username, String password, String email) {
        super(client);
        this.username = username;
        this.password = password;
        this.email = email;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // The codes are 6011 invalid password, 2010 user already exists, 6018 invalid phone,
                // 6051 name too long, 6052 invalid name, 6050 name too short and 6012 invalid email.
                // Only the first three print a stack trace.
                succeed(client.createFirstUser(username, password, email).toUser());
            } catch (DemoUser.InvalidPasswordException e) {
                e.printStackTrace();
                fail(6011);
            } catch (DemoHub.UserAlreadyExistsException e) {
                e.printStackTrace();
                fail(2010);
            } catch (SmartPhone.InvalidPhoneException e) {
                e.printStackTrace();
                fail(6018);
            } catch (DemoUser.NameTooLongException e) {
                fail(6051);
            } catch (DemoUser.InvalidNameException e) {
                fail(6052);
            } catch (DemoUser.NameTooShortException e) {
                fail(6050);
            } catch (DemoUser.InvalidEmailException e) {
                fail(6012);
            }
        });
    }
}
