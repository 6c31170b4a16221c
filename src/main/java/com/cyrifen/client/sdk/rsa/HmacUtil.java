/*
 * Computes HMAC-SHA256 over the UTF-8 bytes of a string with a UTF-8 string key, and returns it as
 * base64 without line breaks. verifyHmac recomputes the value, compares the base64 strings and
 * turns any computation failure into false. runSelfTest logs one computed MAC and two checks, the
 * second against a fixed value.
 */
package com.cyrifen.client.sdk.rsa;

import android.util.Base64;

import com.cyrifen.client.sdk.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
    public static class HmacException extends Exception { }

    public static void runSelfTest() {
        final String KEY = "mykey-_+=/";
        final String DATA = "mymessage";
        try {
            String mac = HmacUtil.hmacSha256Base64(KEY, DATA);
            Logger.d("HmacSHA256-test", "mac=" + mac);
            boolean shouldBeTrue = HmacUtil.verifyHmac(KEY, DATA, mac);
            Logger.d("HmacSHA256-test", "verified1=" + shouldBeTrue);
            boolean shouldBeFalse = HmacUtil.verifyHmac(KEY, DATA, "jtsrvkggflt3P9LkPcNzpJWYGIOrMgFXgpwmwO+Q+mk=");
            Logger.d("HmacSHA256-test", "verified2=" + shouldBeFalse);
        } catch (Exception e) {
            Logger.d("HmacSHA256-test", "Error: " + e.toString());
        }
    }

    public static  boolean verifyHmac(String key, String data, String otherHashBase64) {
        try {
            String ourHashBase64 = hmacSha256Base64(key, data);
            // Exact string comparison, so the other value must also be unwrapped base64; a null
            // argument simply gives false.
            return ourHashBase64.equals(otherHashBase64);
        } catch (HmacException e) {
            return false;
        }
    }

    public static String hmacSha256Base64(String key, String data) throws HmacException {
        try {
            // Any key length is accepted: HMAC hashes keys longer than the block size and pads
            // shorter ones.
            byte[] byteKey = key.getBytes("UTF-8");
            byte[] byteData = data.getBytes("UTF-8");

            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, "HMACSHA256");
            sha256Hmac.init(secretKey);
            byte[] byteHash = sha256Hmac.doFinal(byteData);
            return Base64.encodeToString(byteHash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
            throw new HmacException();
        }
    }
}
