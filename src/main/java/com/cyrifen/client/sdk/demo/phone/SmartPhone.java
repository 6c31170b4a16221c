package com.cyrifen.client.sdk.demo.phone;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.PhoneRegistration;

public class SmartPhone {
  public static final int MIN_NAME_LENGTH = 3;
  public static final int MAX_NAME_LENGTH = 16;
  private static final String TAG = "DemoPhone";
  private static final String DEFAULT_MODEL = "X-Phone";
  private static final int DEFAULT_PUSH_TYPE = 1;
  private String phoneId;
  private PhoneChangeListener listener;
  private boolean enabled;
  private String model;
  private String name;
  private PhoneRegistration phoneRegistration;
  private int pushNotificationType;

  private SmartPhone(boolean enabled, String model, String name, String phoneId,
                     PhoneRegistration phoneRegistration, int pushNotificationType)
      throws InvalidPhoneException {
    this.enabled = enabled;
    this.model = model;
    this.name = validateName(name);
    this.phoneId = phoneId;
    this.phoneRegistration = phoneRegistration;
    this.pushNotificationType = pushNotificationType;
  }

  /**
   * Creates a new SmartPhone with a generated access code and no temporary password.
   *
   * @param phoneId The ID of the new phone
   * @param name     The human readable name of the new smart phone
   */
  public static SmartPhone create(String phoneId, String name) throws InvalidPhoneException {
    return createWithPassword(phoneId, name, null);
  }

  /**
   * Creates a new SmartPhone with a generated access code.
   *
   * @param phoneId The ID of the new phone
   * @param name     The human readable name of the new smart phone
   * @param initialPassword The temporary password of the new phone, may be null
   */
  public static SmartPhone createWithPassword(String phoneId, String name, String initialPassword) throws InvalidPhoneException {
    PhoneRegistration reg = new PhoneRegistration();
    reg.accessCode = SdkUtils.randomDigits(6);
    reg.temporaryPassword = initialPassword;
    return new SmartPhone(true, DEFAULT_MODEL, name, phoneId, reg, DEFAULT_PUSH_TYPE);
  }

  private static PhoneRegistration copyRegistration(PhoneRegistration reg) {
    if (reg == null) {
      return null;
    }
    PhoneRegistration copy = new PhoneRegistration();
    copy.accessCode = reg.accessCode;
    copy.temporaryPassword = reg.temporaryPassword;
    return copy;
  }

  /**
   * Creates a new SmartPhone but with no phoneRegistration info
   *
   * @param phoneId The ID of the new phone
   * @param name     The human readable name of the new smart phone
   */
  public static SmartPhone createUnregistered(String phoneId, String name)
      throws InvalidPhoneException {
    return new SmartPhone(true, DEFAULT_MODEL, name, phoneId, null, DEFAULT_PUSH_TYPE);
  }

  private static String validateName(String name) throws InvalidPhoneException {
    if (name == null) {
      throw new InvalidPhoneException();
    }
    name = name.trim();
    if (!SdkUtils.isPrintable(name) || !SdkUtils.hasLengthBetween(name, MIN_NAME_LENGTH, MAX_NAME_LENGTH)) {
      throw new InvalidPhoneException();
    }
    return name;
  }

  private void notifyChanged() {
    Logger.e(TAG, "onChange");
    if (listener != null) {
      listener.onChange(this);
    }
  }

  public Phone toPhone() {
    Phone out = new Phone();
    out.enabled = enabled;
    out.model = model;
    out.name = name;
    out.phoneId = phoneId;
    out.phoneRegistration = copyRegistration(phoneRegistration);
    out.pushNotificationType = pushNotificationType;
    return out;
  }

  public String getPhoneId() {
    return phoneId;
  }

  public void setListener(PhoneChangeListener listener) {
    this.listener = listener;
  }

  public void setName(String name) throws InvalidPhoneException {
    Logger.d(TAG, "setName: " + name);
    String validated = validateName(name);
    if (validated.equals(this.name)) {
      return;
    }

    this.name = validated;
    Logger.d(TAG, "Set name to: " + validated);
    notifyChanged();
  }

  public void setEnabled(boolean enabled) {
    Logger.d(TAG, "setEnabled: " + name);
    if (enabled == this.enabled) {
      return;
    }
    this.enabled = enabled;
    Logger.d(TAG, "Set enabled to: " + enabled);
    notifyChanged();
  }

  public static class InvalidPhoneException extends Exception {
  }

  public interface PhoneChangeListener {
    void onChange(SmartPhone smartPhone);
  }
}
