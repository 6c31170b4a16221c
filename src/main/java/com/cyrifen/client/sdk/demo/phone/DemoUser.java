package com.cyrifen.client.sdk.demo.phone;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A demo hub user with its phones, permissions, password and password recovery. Every change to
 * the user or to one of its phones reaches the listener.
 */
public class DemoUser implements SmartPhone.PhoneChangeListener {

    public interface DemoUserListener {
        void onUserChanged(DemoUser demoUser);
    }

    /** The name is null or shorter than MIN_NAME_LENGTH. */
    public static class NameTooShortException extends Exception {
    }

    /** The name is longer than MAX_NAME_LENGTH. */
    public static class NameTooLongException extends Exception {
    }

    /** The name has characters that are not printable. */
    public static class InvalidNameException extends Exception {
    }

    /** The new password is invalid. */
    public static class InvalidPasswordException extends Exception {
    }

    /** The password given does not match the user's password. */
    public static class WrongPasswordException extends Exception {
    }

    /** A device permission has an invalid access level. */
    public static class UserPermissionException extends Exception {
    }

    /** The email is invalid. */
    public static class InvalidEmailException extends Exception {
    }

    /** The recovery question is invalid. */
    public static class InvalidRecoveryQuestionException extends Exception {
    }

    /** The recovery answer is invalid. */
    public static class InvalidRecoveryAnswerException extends Exception {
    }

    /** The user has no phone with this id. */
    public static class PhoneLookupException extends Exception {
    }

    private static final String TAG = "DemoUser";

    public static final int MIN_NAME_LENGTH = 3;
    public static final int MAX_NAME_LENGTH = 16;
    public static final int MIN_PASSWORD_LENGTH = 5;
    public static final int MAX_PASSWORD_LENGTH = 40;

    /**
     * Static, so generated user ids follow one sequence across all hubs in the process.
     */
    private static int userCounter;

    private final String userId;
    private String name;
    private boolean admin;
    private boolean enabled;
    private String password;
    private String email;
    private String recoveryQuestion;
    private String recoveryAnswer;
    private final List<SmartPhone> phones = new ArrayList<>();
    /**
     * Phone ids follow the "<userId>-p<n>" form. The counter only grows, so a deleted phone's id
     * is never given out again.
     */
    private int phoneCounter;
    private UserTimePermissions timePermissions;
    private Map<String, UserDevicePermissions> devicePermissions;
    private DemoUserListener listener;

    private DemoUser(String userId, String name, boolean admin, List<SmartPhone> phones) throws
            NameTooShortException, NameTooLongException, InvalidNameException {
        this.userId = userId;
        this.name = validateName(name);
        this.admin = admin;
        this.enabled = true;
        for (SmartPhone phone : phones) {
            addPhone(phone);
        }
        this.phoneCounter = phones.size();
    }

    /**
     * Creates a standard user with a generated id, the given permissions and no phones.
     */
    public static DemoUser create(String name,
                                  UserTimePermissions timePermissions,
                                  Map<String, UserDevicePermissions> devicePermissions) throws
            NameTooShortException, NameTooLongException, InvalidNameException, UserPermissionException {
        DemoUser user = new DemoUser(generateUserId(), name, false, new ArrayList<>());
        user.timePermissions = timePermissions;
        user.devicePermissions = validatePermissions(devicePermissions);
        return user;
    }

    /**
     * Creates an admin user with a generated id and no phones.
     */
    public static DemoUser createAdmin(String name) throws
            NameTooShortException, NameTooLongException, InvalidNameException {
        return new DemoUser(generateUserId(), name, true, new ArrayList<>());
    }

    /**
     * Creates the first admin user of a hub with a password and an email, and one phone for the
     * phone that creates it. The checks run in this order: name, password, email.
     */
    public static DemoUser createWithPassword(String name, String password, String email) throws
            NameTooShortException, NameTooLongException, InvalidNameException, InvalidPasswordException,
            InvalidEmailException, SmartPhone.InvalidPhoneException {
        DemoUser user = new DemoUser(generateUserId(), name, true, new ArrayList<>());
        user.password = validatePassword(password);
        user.email = validateEmail(email);
        user.createPhone("Phone1");
        return user;
    }

    /**
     * Creates an admin user with a fixed id and the given phones.
     */
    public static DemoUser create(String userId, String name, List<SmartPhone> phones) throws
            NameTooShortException, NameTooLongException, InvalidNameException {
        return new DemoUser(userId, name, true, phones);
    }

    /**
     * Creates a standard user with a fixed id and the given phones.
     */
    public static DemoUser createWithPhones(String userId, String name, List<SmartPhone> phones) throws
            NameTooShortException, NameTooLongException, InvalidNameException {
        return new DemoUser(userId, name, false, phones);
    }

    /**
     * Example: counter 7 gives "newuser007"; three digits is a minimum width.
     */
    private static String generateUserId() {
        return String.format("newuser%03d", userCounter++);
    }

    /**
     * Returns the trimmed name. The printable check runs before the length checks, as in DemoHub.
     */
    private static String validateName(String name) throws NameTooShortException, NameTooLongException, InvalidNameException {
        if (name == null) {
            throw new NameTooShortException();
        }
        name = name.trim();
        if (!SdkUtils.isPrintable(name)) {
            throw new InvalidNameException();
        }
        if (name.length() < MIN_NAME_LENGTH) {
            throw new NameTooShortException();
        }
        if (name.length() > MAX_NAME_LENGTH) {
            throw new NameTooLongException();
        }
        return name;
    }

    private static String validatePassword(String password) throws InvalidPasswordException {
        if (password == null || !SdkUtils.isPrintable(password)
                || !SdkUtils.hasLengthBetween(password, MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH)) {
            throw new InvalidPasswordException();
        }
        return password;
    }

    /**
     * Accepts any printable text with an "@" after its first character. Returns the trimmed email.
     */
    public static String validateEmail(String email) throws InvalidEmailException {
        if (email == null || !SdkUtils.isPrintable(email.trim()) || email.trim().indexOf('@') < 1) {
            throw new InvalidEmailException();
        }
        return email.trim();
    }

    /**
     * A null map is allowed and means no device permissions. Access levels below 0 are rejected.
     */
    private static Map<String, UserDevicePermissions> validatePermissions(Map<String, UserDevicePermissions> permissions) throws UserPermissionException {
        if (permissions != null) {
            for (UserDevicePermissions permission : permissions.values()) {
                if (permission == null || permission.accessLevel < 0) {
                    throw new UserPermissionException();
                }
            }
        }
        return permissions;
    }

    private void addPhone(SmartPhone phone) {
        phone.setListener(this);
        phones.add(phone);
    }

    private void notifyChanged() {
        Logger.d(TAG, "onUserChanged: " + userId);
        if (listener != null) {
            listener.onUserChanged(this);
        }
    }

    @Override
    public void onChange(SmartPhone smartPhone) {
        notifyChanged();
    }

    public void setListener(DemoUserListener listener) {
        this.listener = listener;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * A trimmed name equal to the current one changes nothing and notifies no one.
     */
    public void setName(String name) throws NameTooShortException, NameTooLongException, InvalidNameException {
        String validated = validateName(name);
        if (validated.equals(this.name)) {
            return;
        }
        this.name = validated;
        notifyChanged();
    }

    public void setEmail(String email) throws InvalidEmailException {
        this.email = validateEmail(email);
        notifyChanged();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        notifyChanged();
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
        notifyChanged();
    }

    public void setTimePermissions(UserTimePermissions timePermissions) {
        this.timePermissions = timePermissions;
        notifyChanged();
    }

    /**
     * Replaces all device permissions. Nothing is stored when one of them is rejected.
     */
    public void setDevicePermissions(Map<String, UserDevicePermissions> devicePermissions) throws UserPermissionException {
        this.devicePermissions = validatePermissions(devicePermissions);
        notifyChanged();
    }

    /**
     * A user created without a password, as the preset demo users are, accepts any old password.
     * The old password is checked before the new one.
     */
    public void setPassword(String oldPassword, String newPassword) throws WrongPasswordException, InvalidPasswordException {
        if (password != null && !password.equals(oldPassword)) {
            throw new WrongPasswordException();
        }
        password = validatePassword(newPassword);
        notifyChanged();
    }

    /**
     * Sets a new password without the old one, as password recovery does.
     */
    public void resetPassword(String newPassword) throws InvalidPasswordException {
        password = validatePassword(newPassword);
        notifyChanged();
    }

    /**
     * False for a user created without a password.
     */
    public boolean hasPassword(String password) {
        return this.password != null && this.password.equals(password);
    }

    /**
     * Stores the email, question and answer together, so nothing changes when one of them is
     * rejected. The checks run in this order: email, question, answer.
     */
    public void setRecovery(String email, String question, String answer) throws InvalidEmailException, InvalidRecoveryQuestionException, InvalidRecoveryAnswerException {
        String validEmail = validateEmail(email);
        if (question == null || question.trim().isEmpty() || !SdkUtils.isPrintable(question.trim())) {
            throw new InvalidRecoveryQuestionException();
        }
        if (answer == null || answer.trim().isEmpty()) {
            throw new InvalidRecoveryAnswerException();
        }
        this.email = validEmail;
        this.recoveryQuestion = question.trim();
        this.recoveryAnswer = answer.trim();
        notifyChanged();
    }

    /**
     * Turns password recovery off. The email is kept.
     */
    public void resetRecovery() {
        recoveryQuestion = null;
        recoveryAnswer = null;
        notifyChanged();
    }

    public boolean isRecoveryEnabled() {
        return recoveryQuestion != null;
    }

    public String getRecoveryQuestion() {
        return recoveryQuestion;
    }

    /**
     * Emails are compared ignoring case. False when the user has no email.
     */
    public boolean hasRecoveryEmail(String email) {
        return this.email != null && email != null && this.email.equalsIgnoreCase(email.trim());
    }

    /**
     * Answers are compared trimmed and ignoring case. False when recovery is not set up.
     */
    public boolean hasRecoveryAnswer(String answer) {
        return recoveryAnswer != null && answer != null && recoveryAnswer.equalsIgnoreCase(answer.trim());
    }

    /**
     * Adds a registered phone with the next "<userId>-p<n>" id and a generated temporary password.
     */
    public SmartPhone createPhone(String name) throws SmartPhone.InvalidPhoneException {
        SmartPhone phone = SmartPhone.createWithPassword(userId + "-p" + (phoneCounter + 1), name, SdkUtils.randomAlphanumeric(8));
        phoneCounter++;
        addPhone(phone);
        notifyChanged();
        return phone;
    }

    public SmartPhone findPhone(String phoneId) throws PhoneLookupException {
        return phones.stream()
                .filter(phone -> phone.getPhoneId().equals(phoneId))
                .findFirst()
                .orElseThrow(PhoneLookupException::new);
    }

    /**
     * Returns the remaining phones.
     */
    public List<Phone> deletePhone(String phoneId) throws PhoneLookupException {
        SmartPhone phone = findPhone(phoneId);
        phones.remove(phone);
        phone.setListener(null);
        notifyChanged();
        return getPhones();
    }

    public List<Phone> getPhones() {
        return phones.stream().map(SmartPhone::toPhone).collect(Collectors.toList());
    }

    /**
     * Builds a new model each call. The password and recovery answer are never included.
     */
    public User toUser() {
        User user = new User();
        user.userId = userId;
        user.admin = admin;
        user.email = email;
        user.name = name;
        user.enabled = enabled;
        user.passwordRecoveryQuestion = recoveryQuestion;
        user.phones = getPhones();
        user.devicePermissions = devicePermissions;
        user.timePermissions = timePermissions;
        return user;
    }
}
