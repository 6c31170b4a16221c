/*
 * Migrates a hub's stored legacy credentials to a new key set by exchanging encrypted, signed
 * queries with the hub over the LAN or with a web server. The constructor loads the stored
 * credentials and creates a Diffie-Hellman pair, an RSA signing pair and a random password. start
 * then picks a transport, sends the first query and schedules a timeout, and on the web also
 * schedules repeated polling. A 200 reply is decrypted, its hub half is combined with the local
 * Diffie-Hellman private key into a new phone secret, and a new credential entry is saved.
 * finishFail and handleResponse share a finished flag under the object's lock, so once one has
 * reported an outcome, later results are dropped and both scheduled tasks are cancelled.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.credentials.CredentialManager;
import com.cyrifen.client.sdk.network.HttpClient;
import com.cyrifen.client.sdk.rsa.AesUtil;
import com.cyrifen.client.sdk.rsa.CredentialEntry;
import com.cyrifen.client.sdk.rsa.DiffieHellman;
import com.cyrifen.client.sdk.rsa.RsaSigning;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyCredentialMigrator {

    private static final String logTag = "LegacyCredentialMigrator";

// Fields and Constants
    private static final String migratePath = "app/v3migrate";
    /**
     * Overall deadline: after 90000 ms (90 s) performTimeout fails the migration with code 2,
     * unless it has already finished.
     */
    private static final int migrationTimeoutMillis = 90000;
    /**
     * Delay between web polls; if each poll returns quickly, up to about 90 queries fit inside the
     * timeout window.
     */
    private static final int pollIntervalMillis = 1000;

    /**
     * Receives the outcome: onSuccess with the newly saved entry, or onError with a code (2
     * timeout, 4 bad JSON, 7 HTTP failure, 10 deregistered, 11 phone disabled, 12 user disabled,
     * 16 crypto failure, 32 forbidden, 50 SSL setup).
     */
    public interface MigrationListener {
        void onSuccess(CredentialEntry credentials);
        void onError(int errorCode);
    }
    private final String bsid;                  // bsid of hub being migrated
    private String phonePrivateKey;             // for Diffie-Hellman
    private String phonePublicKey;              // for Diffie-Hellman
    private String passwordPrivateKey;          // private signing key
    private String phoneKey;                    // public signing key
    private String phonePassword;               // randomly generated password
    private final MigrationListener listener;
    /**
     * Sent as-is in every query, so it may be null; in that case the constructor requires that a
     * stored user password can be read.
     */
    private final String userPassword;
    /**
     * When non-null, start first tries the hub directly on port 8989 before falling back to the
     * web.
     */
    private String lanHost;
    /**
     * Set by start; when true, polling is scheduled and HTTP errors other than 400, 403 and 500
     * are ignored instead of failing the migration.
     */
    private boolean usingWeb;
    /**
     * Existing credentials: the old phone secret encrypts the request and decrypts the reply, and
     * the ids and old phone password fill the query and the new entry.
     */
    private Credentials hubInfo;
    private boolean finished = false;
    private ScheduledFuture<?> timeoutTask = null;
    private ScheduledFuture<?> pollTask = null;

// Constructor
    public LegacyCredentialMigrator(String bsid, String userPassword, String lanHost, MigrationListener listener) throws SddException {
        this.bsid = bsid;
        this.lanHost = lanHost;
        this.listener = listener;

        // Get user and phone information from Credentials
        try {
            // Missing or unreadable stored credentials fail construction with code 82, the same
            // code used for key generation failures.
            hubInfo = CredentialManager.getCredentials(bsid);
        } catch (CredentialManager.CredentialsException e) {
            throw new SddException(82);
        }

        // Without a given user password, a stored one must be available
        this.userPassword = userPassword;
        if (userPassword == null) {
            try {
                // Called only to confirm that a stored password can be read; the value is
                // discarded.
                hubInfo.getUserPassword();
            } catch (CredentialManager.CredentialsException e) {
                throw new SddException(5);
            }
        }

        // Create Diffie-Hellman key pair
        try {
            // The fields are still unset here, so a fresh pair is created; its encoded public half
            // is sent as the phone's share of the new secret.
            if (phonePrivateKey == null || phonePublicKey == null) {
                KeyPair pair = DiffieHellman.generateKeyPair();
                phonePrivateKey = DiffieHellman.encodePrivateKey(pair.getPrivate());
                phonePublicKey = DiffieHellman.encodePublicKey(pair.getPublic());
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new SddException(82);
        }

        // Create signing key pair
        try {
            if (passwordPrivateKey == null || phoneKey == null) {
                // The RSA public key is sent as phoneKey, and the private key signs each query and
                // is stored in the new credential entry.
                KeyPair pair = RsaSigning.generateKeyPair();
                passwordPrivateKey = RsaSigning.encodePrivateKey(pair.getPrivate());
                phoneKey = RsaSigning.encodePublicKey(pair.getPublic());
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new SddException(82);
        }

        // Generate phone password
        if (phonePassword == null) {
            // 43 random alphanumeric characters, sent as the new phone password and stored in the
            // new entry.
            phonePassword = SdkUtils.randomAlphanumeric(43);
        }
    }

// Event callbacks
    synchronized private void finishFail(int code) {
        // endChecking runs before the listener, so finished is already set and the poll and
        // timeout tasks are cancelled by the time onError is called. Once finished, later
        // failures are dropped.
        Logger.d(logTag, "finishFail() " + code);
        if (finished) {
            return;
        }
        endChecking();
        if (listener != null) listener.onError(code);
    }

    /**
     * Completes the migration from a 200 reply. It decrypts the data, reads the new hub key and
     * hub half, derives the new secret and saves the entry; a failing step reports one error and
     * stops.
     */
    synchronized private void handleResponse(MigrationResponse response) {
        Logger.d(logTag, "handleResponse()");
        if (finished) {
            Logger.d(logTag, "handleResponse() - already finished");
            return;
        }

        // Get hub info data
        String phoneId = response.phoneId;
        String data = response.migrationData;

        // Decrypt response
        String clearText;
        try {
            // Uses the same old phone secret that encrypted the request, but the second argument,
            // which is the timestamp nonce when encrypting, is the returned phoneId here.
            clearText = AesUtil.decrypt(hubInfo.getPhoneSecret(), phoneId, data);
        } catch (Exception e) {
            Logger.d(logTag, "handleResponse() decrypt - exception " + e.toString());
            finishFail(16);
            return;
        }

        // Convert to hub keys
        HubKeysResponse hubKeys;
        try {
            // If newHubKey or newPhoneSecretHubHalf is missing, a JSONException is thrown and
            // reported as 4.
            hubKeys = new HubKeysResponse(clearText);
        } catch (JSONException e) {
            finishFail(4);
            return;
        }

        String hubKey = hubKeys.newHubKey;
        String phoneSecretHubHalf = hubKeys.newPhoneSecretHubHalf;

        // Generate the new phone secret
        String phoneSecret;
        try {
            // Combines the local Diffie-Hellman private key with the hub's half; the public half
            // sent in the request lets the other side derive the same value.
            phoneSecret = DiffieHellman.deriveSharedSecret(phoneId, phonePrivateKey, phoneSecretHubHalf);
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException | InvalidParameterSpecException e) {
            Logger.d(logTag, "handleResponse() - newPhoneSecret exception " + e.toString());
            finishFail(16);
            return;
        }

        // Get the user password, if possible
        String userPassword = null;
        try {
            // A stored user password is carried into the new entry when present; a read failure
            // leaves it null rather than failing.
            if (hubInfo.hasUserPassword()) {
                userPassword = hubInfo.getUserPassword();
            }
        } catch (CredentialManager.CredentialsException e) {
            // Ignore - password will be null
        }

        // Save hub
        CredentialEntry hub = new CredentialEntry(
                hubInfo.getBsid(),
                hubKey,
                hubInfo.getPhoneId(),
                passwordPrivateKey,
                phonePassword,
                phoneSecret,
                null,
                hubInfo.getUserId(),
                userPassword);
        // Saved in the rsa CredentialManager, not the credentials one the old data came from. The
        // entry keeps the old bsid, phone id and user id, but takes the new hub key, signing
        // private key, password and secret.
        com.cyrifen.client.sdk.rsa.CredentialManager.getInstance().addCredentials(hub);
        Logger.d(logTag, "migrate success!");

        // Notify listener
        endChecking();
        // endChecking has already run, so polling and the timeout are cancelled and any later
        // reply is dropped by the finished check.
        if (listener != null) {
            listener.onSuccess(hub);
        }
    }

    /**
     * Builds and sends one query; the reply arrives through the callback, which calls finishFail
     * or handleResponse, both of which take this object's lock.
     */
    synchronized private void performQuery(final HttpClient.RequestConfig config) {
        Logger.d(logTag, "performQuery(): migrate: " + config.getUrl());
        long now = System.currentTimeMillis();
        // The current milliseconds, as text, are the encryption nonce; the same value is sent as
        // time so the receiver can rebuild it.
        String nonce = Long.toString(now);

        // Build JSON object representing the request
        MigrationRequest migrationRequest = new MigrationRequest();
        migrationRequest.phoneKey = this.phoneKey;
        migrationRequest.phoneSecretHalf = this.phonePublicKey;
        migrationRequest.newPassword = this.phonePassword;
        // Plain JSON of the new signing public key, Diffie-Hellman half and password; it is
        // encrypted next, so it travels only under the old secret.
        String jsonRequest = migrationRequest.toJson();

        // Encrypt request
        String encryptedRequest;
        try {
            encryptedRequest = AesUtil.encrypt(hubInfo.getPhoneSecret(), nonce, jsonRequest);
        } catch (Exception e) {
            finishFail(16);
            return;
        }

        // Sign request
        String signature;
        try {
            // Signs the ciphertext, not the plain JSON, with the new private key, whose public
            // half is sent alongside as phoneKey.
            signature = RsaSigning.sign(RsaSigning.decodePrivateKey(passwordPrivateKey), encryptedRequest);
        } catch (Exception e) {
            finishFail(16);
            return;
        }

        // Send it
        MigrationQuery query = new MigrationQuery();
        query.bsid = hubInfo.getBsid();
        query.phoneId = hubInfo.getPhoneId();
        query.phoneKey = this.phoneKey;
        // The old phone password authenticates the query, while the new one travels only inside
        // the encrypted data.
        query.phonePassword = hubInfo.getPhonePassword();
        query.userPassword = this.userPassword;
        query.data = encryptedRequest;
        query.time = now;
        query.signature = signature;
        String requestBody = query.toJson();
        HttpClient.postAsync(migratePath, requestBody, config, new HttpClient.ResponseCallback() {
            @Override
            public void onError(int code) {
                Logger.d(logTag, "onHttpError: " + code);
                // On either transport, 403 maps to 32 and 400 or 500 map to 7. Other codes fail
                // with 7 only on LAN, because on the web the next poll tries again.
                if (code == 403) {
                    finishFail(32);
                } else if (code == 400 || code == 500) {
                    finishFail(7);
                } else {
                    if (usingWeb) {
                        // Ignore error - polling will continue until timeout
                    } else {
                        finishFail(7);
                    }
                }
            }

            @Override
            public void onResponse(int statusCode, String responseText) {
                Logger.d(logTag, "onHttpResponse: " + statusCode + " - " + responseText);
                try
                {
                    // 202 means no answer yet; nothing is reported, and on the web the next poll
                    // asks again.
                    if (statusCode == HttpsURLConnection.HTTP_ACCEPTED) {
                        Logger.d(logTag, "performQuery rquest empty success");
                    }
                    else if (statusCode == HttpsURLConnection.HTTP_OK)
                    {
                        JSONObject responseData = new JSONObject(responseText);
                        // The flags are checked in this order, so a reply with several of them set
                        // fails with the first one found: 10, then 12, then 11.
                        if (responseData.has("isDeregistered") && responseData.getBoolean("isDeregistered")) {
                            finishFail(10);
                        } else if (responseData.has("isUserDisabled") && responseData.getBoolean("isUserDisabled")) {
                            finishFail(12);
                        } else if (responseData.has("isPhoneDisabled") && responseData.getBoolean("isPhoneDisabled")) {
                            finishFail(11);
                        } else {
                            MigrationResponse migrationResponse = new MigrationResponse();
                            migrationResponse.phoneId = responseData.getString("phoneId");
                            migrationResponse.migrationData = responseData.getString("migrationData");
                            handleResponse(migrationResponse);
                        }
                    }
                    else
                    {
                        // Other statuses go through the same mapping as transport errors; for
                        // example, 404 gives 7 on LAN and is ignored on the web.
                        onError(statusCode);
                    }
                } catch (JSONException je) {
                    // Covers both a body that cannot be parsed and a 200 reply that lacks phoneId
                    // or migrationData.
                    finishFail(4);
                }
            }
        });
    }

    /**
     * Run by the timeout task after 90 s; if the migration has already ended, finishFail ignores
     * it.
     */
    synchronized private void performTimeout() {
        Logger.d(logTag, "performTimeout()");
        finishFail(2);
    }

    /**
     * Not synchronized itself; it is reached only from finishFail and handleResponse, which
     * already hold the lock. Cancelling with true also interrupts a poll that is running.
     */
    private void endChecking() {
        Logger.d(logTag, "endChecking()");
        finished = true;
        if (timeoutTask != null) {
            timeoutTask.cancel(true); // true - cancel it even if executing.
        }
        if (pollTask != null) {
            pollTask.cancel(true); // true - cancel it even if executing.
        }
    }

// Public methods
    synchronized public void start() {
        // A non-null pollTask marks a web migration that has already started, so repeated calls
        // then do nothing; on LAN, pollTask stays null.
        if (pollTask != null) {
            Logger.d(logTag, "start() (already valid)");
            return;
        }
        Logger.d(logTag, "start()");
        HttpClient.RequestConfig config = null;

        // Try LAN first, if it's available
        if (lanHost != null) {
            try {
                // LAN settings: the hub host on port 8989, a 10000 ms timeout, and an SSL factory
                // and hostname verifier built for this bsid.
                config = new HttpClient.RequestConfig(
                        HttpClient.buildHttpsBase(lanHost, 8989),
                        10000,
                        HttpClient.createSslSocketFactory(),
                        HttpClient.createHostnameVerifier(bsid));
            } catch (HttpClient.InvalidHostException | HttpClient.SslSetupException e) {
                Logger.d(logTag, "Error LAN migration URL. Default to web. " + e.toString());
                config = null;
            }
        }

        // If LAN not available / possible, use the web
        usingWeb = false;
        if (config == null) {
            try {
                // Used when lanHost is null or the LAN settings could not be built; an SSL failure
                // here sends 50 straight to the listener without marking the migration finished.
                config = HttpClient.defaultConfig();
                usingWeb = true;
            } catch (HttpClient.SslSetupException e) {
                listener.onError(50);
                return;
            }
        }

        // Perform first query right away
        performQuery(config);

        // Set task to continue polling until timeout
        if (usingWeb) {
            final HttpClient.RequestConfig finalConfig = config;
            // Web only: one second after each run, another query is sent until endChecking cancels
            // this task; on LAN only the first query is sent.
            pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    performQuery(finalConfig);
                }
            }, pollIntervalMillis, pollIntervalMillis);
        }

        // Set timeout task
        timeoutTask = SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // Scheduled on both transports, so a LAN migration that gets no decisive reply
                // also ends with code 2 after 90 s.
                performTimeout();
            }
        }, migrationTimeoutMillis);
    }

// Types
    private static class MigrationRequest {
        private String newPassword;
        private String phoneSecretHalf;
        private String phoneKey;

        /**
         * The JSON names differ from the field names: phoneSecretHalf is sent as
         * newPhoneSecretPhoneHalf and newPassword as newPhonePassword.
         */
        public String toJson() {
            JsonBuilder builder = new JsonBuilder();
            builder.put("phoneKey", phoneKey);
            builder.put("newPhoneSecretPhoneHalf", phoneSecretHalf);
            builder.put("newPhonePassword", newPassword);
            return builder.toString();
        }
    }

    /**
     * Outer envelope, sent unencrypted: it identifies the phone with the old password and carries
     * the encrypted data, its timestamp and the signature.
     */
    private static class MigrationQuery {
        private String bsid;
        private String phoneId;
        private String phoneKey;
        private String phonePassword;
        private String userPassword;
        private String data;
        private long time;
        private String signature;

        public String toJson() {
            JsonBuilder builder = new JsonBuilder();
            builder.put("bsid", bsid);
            builder.put("phoneId", phoneId);
            builder.put("phoneKey", phoneKey);
            builder.put("phonePassword", phonePassword);
            builder.put("userPassword", userPassword);
            builder.put("data", data);
            builder.put("time", time);
            builder.put("signature", signature);
            return builder.toString();
        }
    }

    /**
     * Fields read from a 200 reply; migrationData holds the encrypted hub keys.
     */
    private static class MigrationResponse {
        String phoneId;
        String migrationData;
    }

    // Structure of encrypted hub info data
    private static class HubKeysResponse {
        String newHubKey;
        String newPhoneSecretHubHalf;

        /**
         * Parses the decrypted migration data; getString throws when either key is missing.
         */
        public HubKeysResponse(String jsonData) throws JSONException {
            JSONObject hubInfoResponse = new JSONObject(jsonData);
            newHubKey = hubInfoResponse.getString("newHubKey");
            newPhoneSecretHubHalf = hubInfoResponse.getString("newPhoneSecretHubHalf");
        }
    }
}
