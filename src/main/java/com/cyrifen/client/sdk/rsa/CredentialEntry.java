package com.cyrifen.client.sdk.rsa;

import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone's v3 credentials for one hub, as CredentialManager stores them. The hub key checks the
 * hub's signatures, the phone secret decrypts what the hub sends, and the token, once a login has
 * given one, keys the message MACs. A temporary token is kept only in memory and never written by
 * toJson.
 */
public class CredentialEntry {

    private static final String HUB_ID_KEY = "hubId";
    private static final String HUB_KEY_KEY = "hubKey";
    private static final String PHONE_ID_KEY = "phoneId";
    private static final String PHONE_RSA_PRIVATE_KEY_KEY = "phoneRsaPrivateKey";
    private static final String PHONE_PASSWORD_KEY = "phonePassword";
    private static final String PHONE_SECRET_KEY = "phoneSecret";
    private static final String TOKEN_KEY = "token";
    private static final String USER_ID_KEY = "userId";
    private static final String USER_PASSWORD_KEY = "userPassword";

    private final String hubId;
    private final String hubKey;                // hub's public signing key
    private final String phoneId;
    private final String phoneRsaPrivateKey;    // phone's private signing key
    private final String phonePassword;
    private final String phoneSecret;           // Diffie-Hellman shared secret
    private String token;
    private String temporaryToken;
    private final String userId;
    private String userPassword;

    public CredentialEntry(String hubId, String hubKey, String phoneId, String phoneRsaPrivateKey, String phonePassword,
            String phoneSecret, String token, String userId, String userPassword) {
        this.hubId = hubId;
        this.hubKey = hubKey;
        this.phoneId = phoneId;
        this.phoneRsaPrivateKey = phoneRsaPrivateKey;
        this.phonePassword = phonePassword;
        this.phoneSecret = phoneSecret;
        this.token = token;
        this.userId = userId;
        this.userPassword = userPassword;
    }

    /**
     * The temporary token is left out, so it is lost when the entry is stored and read back.
     */
    public static String toJson(CredentialEntry entry) {
        JsonBuilder json = new JsonBuilder();
        json.put(HUB_ID_KEY, entry.hubId);
        json.put(HUB_KEY_KEY, entry.hubKey);
        json.put(PHONE_ID_KEY, entry.phoneId);
        json.put(PHONE_RSA_PRIVATE_KEY_KEY, entry.phoneRsaPrivateKey);
        json.put(PHONE_PASSWORD_KEY, entry.phonePassword);
        json.put(PHONE_SECRET_KEY, entry.phoneSecret);
        json.put(TOKEN_KEY, entry.token);
        json.put(USER_ID_KEY, entry.userId);
        json.put(USER_PASSWORD_KEY, entry.userPassword);
        return json.toString();
    }

    /**
     * Missing keys read as null.
     *
     * @throws JSONException when the text is not a JSON object
     */
    public static CredentialEntry fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new CredentialEntry(
                json.optString(HUB_ID_KEY, null),
                json.optString(HUB_KEY_KEY, null),
                json.optString(PHONE_ID_KEY, null),
                json.optString(PHONE_RSA_PRIVATE_KEY_KEY, null),
                json.optString(PHONE_PASSWORD_KEY, null),
                json.optString(PHONE_SECRET_KEY, null),
                json.optString(TOKEN_KEY, null),
                json.optString(USER_ID_KEY, null),
                json.optString(USER_PASSWORD_KEY, null));
    }

    public String getHubId() {
        return hubId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    /**
     * The user id, which requests send as the user's pin.
     */
    public String getUserPin() {
        return userId;
    }

    /**
     * The phone password, sent with the user's password to log in.
     */
    public String getLoginKey() {
        return phonePassword;
    }

    /**
     * True once a login has given a token, stored or temporary.
     */
    public boolean isValid() {
        return SdkUtils.isNotEmpty(getActiveToken());
    }

    /**
     * Only a stored token counts here, not a temporary one.
     */
    public boolean hasToken() {
        return SdkUtils.isNotEmpty(token);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTemporaryToken(String temporaryToken) {
        this.temporaryToken = temporaryToken;
    }

    /**
     * Sets the user password; null clears it.
     */
    public void setPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean hasUserPassword() {
        return SdkUtils.isNotEmpty(userPassword);
    }

    /**
     * Checks the hub's signature over data with the hub key. A key or signature that cannot be
     * read counts as a wrong signature.
     */
    public boolean verifySignature(String data, String signature) {
        try {
            return RsaSigning.verify(hubKey, data, signature);
        } catch (RsaSigning.RsaException e) {
            return false;
        }
    }

    /**
     * Checks the hub's MAC over data, keyed with the token. Without a token no MAC matches.
     */
    public boolean verifyMac(String data, String mac) {
        String key = getActiveToken();
        return SdkUtils.isNotEmpty(key) && HmacUtil.verifyHmac(key, data, mac);
    }

    /**
     * Decrypts what the hub sent with the phone secret; the salt is the packet's time as decimal
     * text.
     */
    public String decrypt(String salt, String encrypted) throws AesUtil.AesException {
        return AesUtil.decrypt(phoneSecret, salt, encrypted);
    }

    /**
     * Encrypts for the hub with the phone secret, the counterpart of decrypt.
     */
    public String encrypt(String salt, String plaintext) throws AesUtil.AesException {
        return AesUtil.encrypt(phoneSecret, salt, plaintext);
    }

    /**
     * Signs data with the phone's private signing key, the one whose public half the hub was given
     * when these credentials were made.
     */
    public String sign(String data) throws RsaSigning.RsaException {
        return RsaSigning.sign(phoneRsaPrivateKey, data);
    }

    /**
     * MAC over data keyed with the token, the counterpart of verifyMac. Null without a token.
     */
    public String mac(String data) throws HmacUtil.HmacException {
        String key = getActiveToken();
        return SdkUtils.isNotEmpty(key) ? HmacUtil.hmacSha256Base64(key, data) : null;
    }

    /**
     * The stored token, or else the temporary one.
     */
    private String getActiveToken() {
        return SdkUtils.isNotEmpty(token) ? token : temporaryToken;
    }
}
