/*
 * Performs elliptic-curve Diffie-Hellman between the mobile and a hub, and converts keys between
 * Java key objects and base64 strings. Private keys travel as base64 PKCS#8 bytes. Public keys
 * travel as a base64 raw 65-byte uncompressed point: encodePublicKey builds it from the key's
 * coordinates, and parsePublicKeyBase64 turns it back into a key by prepending a fixed X.509
 * header. deriveSharedSecret chains parsing, decoding and ecdhAgree, and returns the raw agreed
 * secret as base64 with no further hashing. The test methods generate or reuse keys and only log
 * their outcome.
 */
package com.cyrifen.client.sdk.rsa;

import android.util.Base64;

import com.cyrifen.client.sdk.Logger;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

public class DiffieHellman {

    private static final String LOG_TAG = "DiffieHellman";

    /**
     * Expects the hub key as the raw point that encodePublicKey produces and the mobile key in the
     * form encodePrivateKey produces.
     */
    public static String deriveSharedSecret(String mobileId, String mobilePrivateKeyB64, String hubPublicKeyB64) throws
                InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException,
            InvalidParameterSpecException {

        ECPublicKey pk = DiffieHellman.parsePublicKeyBase64(hubPublicKeyB64);
        return deriveSecretBase64(mobileId, decodePrivateKey(mobilePrivateKeyB64), pk);
    }

    public static String deriveSecretBase64(String mobileId, PrivateKey mobilePrivateKey, PublicKey hubPublicKey) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] sharedSecret = ecdhAgree(mobilePrivateKey, hubPublicKey);
        return Base64.encodeToString(sharedSecret, Base64.NO_WRAP);
    }

    public static String encodePrivateKey(final PrivateKey privateKey) throws IOException {
        // An EC private key's getEncoded is its PKCS#8 form, which decodePrivateKey reads back.
        return Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
    }

    public static String encodePublicKey(final PublicKey publicKey) {
        // Unlike getEncoded, this drops the X.509 wrapper and emits only the raw point.
        return Base64.encodeToString(toUncompressedPoint(publicKey), Base64.NO_WRAP);
    }

    private static String describeCurve(ECParameterSpec curve) {
        String ret = "";
        ret += "getCofactor=" + curve.getCofactor() + " ";
        ret += "getOrder=" + curve.getOrder() + " ";
        ret += "generator.X=" + curve.getGenerator().getAffineX() + " ";
        ret += "generator.Y=" + curve.getGenerator().getAffineY() + " ";
        ret += "curve.A=" + curve.getCurve().getA() + " ";
        ret += "curve.B=" + curve.getCurve().getB() + " ";
        ret += "curve.fieldSize=" + curve.getCurve().getField().getFieldSize() + " ";
        return ret;
    }

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // Requests a 256-bit key size from the default EC provider; keys from here round-trip
        // through encodePublicKey and parsePublicKeyBase64, as testExportKeys checks.
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    public static PrivateKey decodePrivateKey(final String privateKeyEncodedB64) throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] encoded = Base64.decode(privateKeyEncodedB64, Base64.NO_WRAP);
        return parsePrivateKey(encoded);
    }

    /**
     * Takes a full X.509 encoding, as returned by getEncoded, rather than the raw point format.
     */
    public static PublicKey parsePublicKey(final byte[] encoded) throws InvalidKeySpecException, NoSuchAlgorithmException {
        KeyFactory eckf = KeyFactory.getInstance("EC");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
        return eckf.generatePublic(keySpec);
    }

    /**
     * Performs ECDH key agreement
     *
     * @param privateKey
     * @param publicKey
     * @return
     * @throws InvalidKeyException
     */
    private static byte[] ecdhAgree(PrivateKey privateKey, PublicKey publicKey) throws NoSuchAlgorithmException, InvalidKeyException {
        KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
        keyAgreement.init(privateKey);
        // A single doPhase with lastPhase true completes a two-party agreement; both sides get the
        // same bytes, as testHandshake checks.
        keyAgreement.doPhase(publicKey, true);

        return keyAgreement.generateSecret();
    }

    /**
     * Returns the bytes from start to end (inclusive), with end clamped to the last index
     */
    private static byte[] copyRange(byte[] input, int start, int end) {
        // For example, copyRange(a, 2, 4) gives 3 bytes, a[2] to a[4]. With a 33-byte array,
        // copyRange(x, 1, 33) clamps end to 32 and gives 32 bytes, x[1] to x[32].
        if (input == null || end < start) return null;
        int length = (end > input.length-1) ?
                input.length-1 - start + 1 :
                end - start + 1;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = input[start + i];
        }
        return result;
    }

    /**
     * Returns concatenated arrays
     * @param a
     * @param b
     * @return
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        // The result holds a then b; b is placed by counting back from the end, which lands at
        // index a.length.
        byte[] result= new byte[a.length+b.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            result[result.length - b.length + i] = b[i];
        }
        return result;
    }

    public static PrivateKey parsePrivateKey(final byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory eckf = KeyFactory.getInstance("EC");
        PKCS8EncodedKeySpec ecpriv = new PKCS8EncodedKeySpec(encoded);
        return eckf.generatePrivate(ecpriv);
    }

    public static ECPublicKey parsePublicKeyBase64(final String publicKeyBase64) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        // The fixed prefix and the decoded bytes are parsed together as one X.509 encoding, so the
        // input must be the raw point and not an already wrapped key.
        byte[] x509Header = {0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06,
                0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00};

        byte[] serverSentBytes = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
        byte[] newBuffer = concatBytes(x509Header, serverSentBytes);

        KeyFactory eckf = KeyFactory.getInstance("EC");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(newBuffer);
        return (ECPublicKey) eckf.generatePublic(keySpec);
    }

    public static void testHandshake() {
        try {
            KeyPair aliceKeyPair = generateKeyPair();
            KeyPair bobKeyPair = generateKeyPair();

            // Two fresh key pairs must yield identical secrets from either side.
            byte[] firstSecret = ecdhAgree(aliceKeyPair.getPrivate(), bobKeyPair.getPublic());
            byte[] secondSecret = ecdhAgree(bobKeyPair.getPrivate(), aliceKeyPair.getPublic());
            boolean passedTest = bytesEqual(firstSecret, secondSecret);

            String test = passedTest ? "testHandshake SUCCESS" : "testHandshake FAIL";
            Logger.d(LOG_TAG, test);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "testHandshake Error: " + e.toString());
        }
    }

    private static boolean bytesEqual(byte[] first, byte[] second) {
        if (first == null || second == null || first.length != second.length) return false;
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) return false;
        }
        return true;
    }

    private static byte[] toUncompressedPoint(PublicKey publicKey) {
        ECPublicKey epub = (ECPublicKey) publicKey;
        // BigInteger.toByteArray is minimal two's complement. A coordinate can come out shorter
        // than 32 bytes when it has leading zero bytes, or 33 bytes when its top bit is set and a
        // 0x00 sign byte is prepended.
        byte[] x = epub.getW().getAffineX().toByteArray();
        byte[] y = epub.getW().getAffineY().toByteArray();

        // toByteArray may or may not produce 32 bytes
        //Verify the size is 32 bytes
        if (x.length < 32) {
            // A 31-byte x gets one zero byte in front. A 33-byte x keeps its last 32 bytes through
            // copyRange(x, 1, 33).
            x = concatBytes(new byte[32 - x.length], x);
        }
        if (x.length > 32) {
            x = copyRange(x, x.length - 32, x.length);
        }

        if (y.length < 32) {
            y = concatBytes(new byte[32 - y.length], y);
        }
        if (y.length > 32) {
            y = copyRange(y, y.length - 32, y.length);
        }
        byte[] xy = new byte[65];
        // 0x04 marks an uncompressed point. It is followed by x at bytes 1 to 32 and y at bytes 33
        // to 64, 65 bytes in all.
        xy[0] = 0x04;
        for (int i = 0; i < 32; i++) {
            xy[1 + i] = x[i];
            xy[33 + i] = y[i];
        }
        return xy;
    }

    public static void testExportKeys() {
        try {
            KeyPair kp1 = generateKeyPair();
            PrivateKey aPrivate = kp1.getPrivate();
            PublicKey aPublic = kp1.getPublic();

            // The round trip through the raw point and the fixed header must reproduce the same
            // X.509 encoding as the original key.
            ECPublicKey decodedPublic = parsePublicKeyBase64(encodePublicKey(aPublic));

            // Now that it is deserialized, check to make sure they are the same!
            boolean equal1 = bytesEqual(aPublic.getEncoded(), decodedPublic.getEncoded());
            String test = equal1 ? "testExportPublicKeyAndSignature PUBLIC KEY SUCCESS" : "testExportPublicKeyAndSignature PUBLIC KEY FAIL";
            Logger.d(LOG_TAG, test);

            PrivateKey decodedPrivate = decodePrivateKey(encodePrivateKey(aPrivate));
            boolean equal2 = bytesEqual(aPrivate.getEncoded(), decodedPrivate.getEncoded());
            String test2 = equal2 ? "testExportPublicKeyAndSignature PRIVATE KEY SUCCESS" : "testExportPublicKeyAndSignature PRIVATE KEY FAIL";
            Logger.d(LOG_TAG, test2);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "testExportPublicKeyAndSignature Error: " + e.toString());
        }
    }

    public static void printTestKeys() {
        try {
            KeyPair kp1 = generateKeyPair();
            // Logs a freshly generated key pair formatted as constant declarations; the two
            // public-key lines hold the same string in different declaration syntax.
            Logger.d(LOG_TAG, "private static String TEST_HUB_PRIVATE_KEY_X = \"" + encodePrivateKey(kp1.getPrivate()) + "\";");
            Logger.d(LOG_TAG, "private static String TEST_HUB_PUBLIC_KEY_X = \"" + encodePublicKey(kp1.getPublic()) + "\";");
            Logger.d(LOG_TAG, "private static let TEST_HUB_PUBLIC_KEY_X = \"" + encodePublicKey(kp1.getPublic()) + "\";");
        } catch (Exception e) { Logger.d(LOG_TAG, e.toString());}
    }

    private static String testHubPublicKey = "BFHEWWgfVSKZZlKLOWITOT62eaIMv5mbRvasr5faRwaojS60OcNMEksgp5eVvDpwsu0JpcgaCja6+mrXBXdYQjg=";
    /**
     * Fixed inputs for testGenerateSecret: a base64 PKCS#8 private key, a base64 raw public point,
     * and the base64 secret those two are expected to agree on.
     */
    private static String testPrivateKey = "MIGHAgEAMGCSQbnZDD05MfQRUAaWCL23MaMJGP1afcHVGZMkyYQ4Fdz5c39Oc5k4AemfcAEji/eNla6Id+UBE3bZ9cknDNVNUKLAtYamB7HpyDIEvereAkj+bvfsWA+Ae3s2mY+A8bbBqH1cyTjMAWSKIRcZbde7gEVkSkJQLmu1ggfi9yZ3MCS6";
    private static String testPeerPublicKey = "BF9cdOJGaiiqUXJueWMY8bhPFR8T+HurseC4UebnwkYqagxoFcPefsxM6QwqNDZaI/DU9mY1/tC1Uqe8gcCh4Mo=";
    private static String expectedSecret = "dtgCAvRYiyiQZbFsuM2EEpAXbT7RrWStrdkocXx8T8r=";

    public static void testGenerateSecret() {
        try {
            String secretB64 = deriveSharedSecret("phoneId123", testPrivateKey, testPeerPublicKey);

            String result = expectedSecret.equals(secretB64) ? "testGenerateSecret SUCCESS" : "testGenerateSecret FAIL";
            // On mismatch the computed secret is logged so it can be compared with expectedSecret.
            if (!expectedSecret.equals(secretB64)) {
                Logger.d(LOG_TAG, "testGenerateSecret secret=" + secretB64);
            }
            Logger.d(LOG_TAG, result);
        } catch (Exception e) {
            Logger.d(LOG_TAG, e.toString());
        }
    }

    public static void runAllTests() {
        // Each test catches and logs its own exceptions, so one failing does not stop the rest.
        testHandshake();
        testExportKeys();
        printTestKeys();
        testGenerateSecret();
    }
}
