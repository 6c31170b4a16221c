package com.cyrifen.client.sdk.credentials;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login data for one basestation. The bsid, phone id, phone password and phone secret are fixed at
 * construction. The name, admin flag, user id and name, user password, deletion flag and product
 * type can change later.
 */
public class Credentials {

    private final String bsid;

    private final String phoneId;

    private final String phonePassword;

    private String userPassword;

    private final String phoneSecret;

    private String name;

    private boolean admin;

    private String userId;

    private String userName;

    private boolean toDelete;

    private int productType;

    private static final String BSID_KEY = "bsid";

    private static final String PHONE_ID_KEY = "phoneId";

    private static final String PHONE_SECRET_KEY = "phoneSecret";

    private static final String PHONE_PASSWORD_KEY = "phonePassword";

    private static final String USER_PASSWORD_KEY = "userPassword";

    private static final String NAME_KEY = "name";

    private static final String IS_ADMIN_KEY = "isAdmin";

    private static final String USER_ID_KEY = "userId";

    private static final String USER_NAME_KEY = "userName";

    private static final String TO_DELETE_KEY = "toDelete";

    private static final String PRODUCT_TYPE_KEY = "productType";

    /**
     * Creates credentials
     * 
     * @param bsid
     * @param phoneId
     * @param phonePassword
     * @param phoneSecret
     * @param name
     * @param isAdmin
     */
    public Credentials(String bsid, String phoneId, String phonePassword, String phoneSecret, String name,
            boolean isAdmin) {

        // Leaves the user password null. userId and userName also stay null until they are set.
        this(bsid, phoneId, phonePassword, phoneSecret, name, isAdmin, null);
    }

    /**
     * Creates complete credentials
     * 
     * @param bsid
     * @param phoneId
     * @param phonePassword
     * @param phoneSecret
     * @param name
     * @param isAdmin
     * @param userPassword
     */
    public Credentials(String bsid, String phoneId, String phonePassword, String phoneSecret, String name,
            boolean isAdmin, String userPassword) {
        this.bsid = bsid;
        this.phoneId = phoneId;
        this.phonePassword = phonePassword;
        this.userPassword = userPassword;
        this.phoneSecret = phoneSecret;
        this.name = name;
        this.admin = isAdmin;
        // Newly built credentials always start active, not flagged for deletion, and with product
        // type 0.
        toDelete = false;
        productType = 0;
    }

    /**
     * Constructs credentials from json out of secure store
     * 
     * @param json
     * @throws JSONException
     */
    public Credentials(String json) throws JSONException {
        // Throws JSONException when the string is not a JSON object.
        this(new JSONObject(json));
    }

    /**
     * Constructs credentials from json out of secure store
     * 
     * @param json
     */
    public Credentials(JSONObject json) {
        // Missing string keys read as empty strings rather than null, because optString is used.
        bsid = json.optString(BSID_KEY);
        phoneId = json.optString(PHONE_ID_KEY);
        phoneSecret = json.optString(PHONE_SECRET_KEY);
        phonePassword = json.optString(PHONE_PASSWORD_KEY);
        userPassword = json.optString(USER_PASSWORD_KEY);
        name = json.optString(NAME_KEY);
        admin = json.optBoolean(IS_ADMIN_KEY, false);
        userId = json.optString(USER_ID_KEY);
        userName = json.optString(USER_NAME_KEY);
        toDelete = json.optBoolean(TO_DELETE_KEY, false);
        // product type defaults to 0 when missing
        productType = json.optInt(PRODUCT_TYPE_KEY, 0);
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param productType the productType to set
     */
    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param isAdmin the admin flag to set
     */
    public void setAdmin(boolean isAdmin) {
        admin = isAdmin;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Only the user password is cleared. The phone credentials and the secret stay.
     */
    public void clearUserPassword() {
        this.userPassword = null;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the productType
     */
    public int getProductType() {
        return productType;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * @return the bsid
     */
    public String getBsid() {
        return bsid;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the phoneId
     */
    public String getPhoneId() {
        return phoneId;
    }

    /**
     * @return the phonePassword
     */
    public String getPhonePassword() {
        return phonePassword;
    }

    public boolean hasUserPassword() {
        return SdkUtils.isNotEmpty(userPassword);
    }

    /**
     * @return the userPassword
     */
    public String getUserPassword() throws CredentialManager.CredentialsException {
        // Throws whenever hasUserPassword() is false, so callers that can live without it should
        // check that first.
        if (!hasUserPassword()) {
            throw new CredentialManager.CredentialsException("User password not available");
        }
        return userPassword;
    }

    /**
     * @return the phoneSecret
     */
    public String getPhoneSecret() {
        return phoneSecret;
    }

    /**
     * @return the admin
     */
    public boolean isAdmin() {
        return admin;
    }

    /**
     * Changes only this object. The flag is persisted only when the credentials are saved again,
     * as CredentialManager.flagForRemoval does.
     */
    public void flagForDeletion() {
        Logger.debug(CredentialManager.TAG, "Credentials.flagForDeletion() " + bsid);
        toDelete = true;
    }

    /**
     * @return the toDelete
     */
    public boolean isToDelete() {
        return toDelete;
    }

    /**
     * Produces a json object of object state
     * 
     * @return JSON
     */
    public JSONObject toJson() {
        // These keys must stay the ones read by the JSONObject constructor, because this form is
        // what the store encrypts and later parses back.
        JsonBuilder json = new JsonBuilder();
        json.putOpt(BSID_KEY, bsid);
        json.putOpt(PHONE_ID_KEY, phoneId);
        json.putOpt(PHONE_SECRET_KEY, phoneSecret);
        json.putOpt(PHONE_PASSWORD_KEY, phonePassword);
        json.putOpt(USER_PASSWORD_KEY, userPassword);
        json.putOpt(NAME_KEY, name);
        json.putOpt(IS_ADMIN_KEY, admin);
        json.putOpt(USER_ID_KEY, userId);
        json.putOpt(USER_NAME_KEY, userName);
        json.putOpt(TO_DELETE_KEY, toDelete);
        json.putOpt(PRODUCT_TYPE_KEY, productType);
        return json;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only bsid and phoneId are included, e.g. "b1:p1". Passwords and the phone secret never
        // appear in this string.
        builder.append(bsid);
        builder.append(":");
        builder.append(phoneId);
        return builder.toString();
    }

}
