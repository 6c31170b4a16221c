/*
 * Signs and verifies strings with RSA and SHA-512, and moves keys to and from Base64 text. Private
 * keys travel as full PKCS#8 encodings. Public keys are exported as only the last 270 bytes of
 * their X.509 encoding and are re-imported by prepending a fixed 24-byte prefix, so
 * encodePublicKey and decodePublicKey must be used as a pair. The String-keyed sign and verify
 * overloads decode the key and then delegate to the key-object overloads, turning every failure
 * into RsaException. The run*Test methods exercise these round trips and only log their outcome.
 */
package com.cyrifen.client.sdk.rsa;

import android.util.Base64;

import com.cyrifen.client.sdk.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigning {

    /**
     * Carries no message or cause; the String-based sign and verify overloads throw it in place of
     * any underlying exception.
     */
    public static class RsaException extends Exception {}

    private static final String LOG_TAG = "RSA-TEST";

    /**
     * Decodes a Base64 PKCS#8 private key and signs with it; a malformed key, a missing algorithm
     * or a signing failure all surface as RsaException.
     */
    public static String sign(String privateKeyBase64, String bodyHash) throws RsaException {

        try {
            PrivateKey privateKey = decodePrivateKey(privateKeyBase64);
            return sign(privateKey, bodyHash);
        }
        catch (Exception ex) {
            throw new RsaException();
        }
    }

    // Returns in PKCS#8 format
    public static String encodePrivateKey(PrivateKey privateKey) throws IOException {
        return Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Signs the UTF-8 bytes of the given string with SHA512WithRSA and returns the signature as
     * single-line Base64 (NO_WRAP), the form that verify decodes.
     */
    public static String sign(PrivateKey privateKey, String bodyHash) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        byte[] bodyHashBytes = bodyHash.getBytes(StandardCharsets.UTF_8);

        Signature sig = Signature.getInstance("SHA512WithRSA");
        sig.initSign(privateKey);
        sig.update(bodyHashBytes);
        byte[] signatureBytes = sig.sign();

        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP);

    }

    /**
     * Produces the compact public key text that decodePublicKey expects; because only trailing
     * bytes are kept, the output is not a full X.509 encoding until the prefix is added back.
     */
    public static String encodePublicKey(PublicKey publicKey) throws IOException {

        // Encoded public key, formatted as DER in X.509 SubjectPublicKeyInfo format.
        byte[] publicKeyBytes = publicKey.getEncoded();

        // Keep only the trailing 270 bytes, dropping the X.509 header
        int keyLength = 270;
        // subArray clamps the end index to length - 1 and treats it as inclusive, so for an
        // encoding of N bytes this copies indexes N-270 through N-1, exactly 270 bytes; for
        // example, N = 294 keeps indexes 24 to 293. The encoding must be at least 270 bytes long,
        // or the start index is negative and the copy throws.
        publicKeyBytes = subArray(publicKeyBytes, publicKeyBytes.length-keyLength, publicKeyBytes.length);

        return Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP);

    }

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {

        // Generate the RSA key pair
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // Uses a 2048-bit modulus; keys from here feed the export and load tests below.
        gen.initialize(2048);
        return gen.generateKeyPair();

    }

    /**
     * Reverses encodePublicKey: the Base64 text is decoded and a fixed 24-byte prefix is placed in
     * front, giving the full encoding that X509EncodedKeySpec parses; for example, a 270-byte
     * exported key becomes 294 bytes.
     */
    public static PublicKey decodePublicKey(String publicKeyString) throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] asn1Header = new byte[] {48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0};
        byte[] keyBytes = Base64.decode(publicKeyString, Base64.NO_WRAP);
        byte[] keyBytesPrepended = concat(asn1Header, keyBytes);
        return createPublicKey(keyBytesPrepended);
    }

    /**
     * Parses X.509 SubjectPublicKeyInfo bytes into an RSA public key; bytes that do not parse
     * raise InvalidKeySpecException.
     */
    private static PublicKey createPublicKey(byte[] publicKeyBytes) throws InvalidKeySpecException, NoSuchAlgorithmException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(keySpec);
    }

    /**
     * String-keyed counterpart of verify that rebuilds the key with decodePublicKey; any exception
     * becomes RsaException, while a signature that simply does not match returns false.
     */
    public static boolean verify(String publicKeyString, String bodyHash, String signatureString) throws RsaException {

        try {
            PublicKey publicKey = decodePublicKey(publicKeyString);
            return verify(publicKey, bodyHash, signatureString);
        }
        catch (Exception ex) {
            throw new RsaException();
        }

    }

    /**
     * Checks the signature against the same UTF-8 bytes and SHA512WithRSA algorithm that sign
     * uses; the signature text must be NO_WRAP Base64 as sign produces it.
     */
    public static boolean verify(PublicKey publicKey, String bodyHash, String signatureString) throws NoSuchAlgorithmException, SignatureException, InvalidKeyException {

        byte[] bodyHashBytes = bodyHash.getBytes(StandardCharsets.UTF_8);
        byte[] signatureBytes = Base64.decode(signatureString, Base64.NO_WRAP);

        Signature sig = Signature.getInstance("SHA512WithRSA");
        sig.initVerify(publicKey);
        sig.update(bodyHashBytes);
        return sig.verify(signatureBytes);

    }

    /**
     * Returns null for null input or a reversed range. endIndex is clamped to the last index and
     * is inclusive, so the result holds endIndex - startIndex + 1 bytes; for example, start 2 and
     * end 5 on a 10-byte array give 4 bytes.
     */
    private static byte[] subArray(byte[] input, int startIndex, int endIndex) {

        if (input == null || endIndex < startIndex) {
            return null;
        }

        if (endIndex > input.length - 1) {
            endIndex = input.length - 1;
        }

        byte[] output = new byte[endIndex - startIndex + 1];
        for (int i=0; i<output.length; i++) {
            output[i] = input[startIndex+i];
        }

        return output;

    }

    /**
     * Returns a new array holding all of a followed by all of b; neither input may be null.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        for (int i=0; i<a.length; i++) {
            result[i] = a[i];
        }
        for (int i=0; i<b.length; i++) {
            result[a.length+i] = b[i];
        }
        return result;
    }

    /**
     * Inverse of encodePrivateKey: decodes single-line Base64 and parses the bytes as PKCS#8.
     */
    public static PrivateKey decodePrivateKey(String privateKeyString) throws InvalidKeySpecException, NoSuchAlgorithmException {
        return createPrivateKey(Base64.decode(privateKeyString, Base64.NO_WRAP));
    }

    private static PrivateKey createPrivateKey(byte[] encoded) throws InvalidKeySpecException, NoSuchAlgorithmException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Round-trips a freshly generated key pair through sign and verify and logs SUCCESS or FAIL;
     * exceptions are logged, not thrown.
     */
    public static void runSignatureTest() {

        try {
            String dataString = "some-test-string";

            // Generate a new key pair
            KeyPair pair = generateKeyPair();

            // Get signature
            String signature = sign(pair.getPrivate(), dataString);

            // Verify signature
            boolean verified = verify(pair.getPublic(), dataString, signature);

            if (verified) {
                Logger.d(LOG_TAG, "testGenerateKeyPairAndVerifySignature SUCCESS");
            }
            else {
                Logger.d(LOG_TAG, "testGenerateKeyPairAndVerifySignature FAIL");
            }
        }
        catch (Exception ex) {
            Logger.d(LOG_TAG, "testGenerateKeyPairAndVerifySignature-" + ex.toString());
        }

    }

    /**
     * Null arrays and differing lengths count as unequal; otherwise the arrays are compared
     * element by element.
     */
    private static boolean bytesEqual(byte[] one, byte[] two) {
        if (one == null || two == null || one.length != two.length) {
            return false;
        }
        for (int i=0; i<one.length; i++) {
            if (one[i] != two[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exports a new public key with encodePublicKey, reimports it with decodePublicKey and
     * compares the full encodings, which match only if the 24-byte prefix plus the 270-byte tail
     * rebuilds the original. On success it logs the exported key, the data and the signature.
     */
    public static void runPublicKeyExportTest() {
        try {
            // Generate a new key pair
            KeyPair pair = generateKeyPair();
            PrivateKey privateKey = pair.getPrivate();
            PublicKey publicKey = pair.getPublic();
            String bodyHash = "waterbottle";

            // Get signature
            String sig = sign(privateKey, bodyHash);

            // Export Public Key
            String publicKeyBase64 = encodePublicKey(publicKey);

            // Import the Public Key
            PublicKey publicKeyRetrieved = decodePublicKey(publicKeyBase64);
            byte[] originalPublicKeyBytes = publicKey.getEncoded();
            byte[] retrievedPublicKeyBytes = publicKeyRetrieved.getEncoded();

            if (!bytesEqual(originalPublicKeyBytes, retrievedPublicKeyBytes)) {
                Logger.d(LOG_TAG, "testExportPublicKeyAndSignature FAIL");
            }
            else {
                Logger.d(LOG_TAG, "testExportPublicKeyAndSignature PublicKeyExport: " + publicKeyBase64);
                Logger.d(LOG_TAG, "testExportPublicKeyAndSignature Data: " + bodyHash);
                Logger.d(LOG_TAG, "testExportPublicKeyAndSignature Signature: " + sig);
                Logger.d(LOG_TAG, "testExportPublicKeyAndSignature SUCCESS");
            }
        }
        catch (Exception ex) {
            Logger.d(LOG_TAG, "testExportPublicKeyAndSignature Error: " + ex.toString());
        }
    }

    /**
     * Verifies a stored signature over a fixed string against a stored exported public key,
     * checking that decodePublicKey accepts a key that was not generated in this run.
     */
    public static void runPublicKeyImportTest() {

        try {
            String data = "noncey-boy";
            String publicKeyBase64 = "MIIBCgKCAQEAmO+9I91U5Dp5xbBOGhfgobtO5i/kre1q6nsKhOEQCDYIXWquY7kArjNIAutw1MhbId3u/AF9alDtCOP5sqvtSGurfQv/857P7yPovLKjqqzXYKSfr0S5FEiJ5Hz0nWjuRSnTa4jKaqL5igax3UVazm4iQK4BHAynxaRZIK6cyYEpNi1wTnB4cWSuz2G1EhIr9TnyGntHPawqn5cf3lVpUnQZw53mWX6KsghtvSf5Iw+QIL6KR/K7Xg4DqqTtxC1bJpZGb69xY8iNB0dDl2QH/UGhB0cSpytMveIx4jSuKRXlqqzao5WujhmDfM3WiMgXxAnPahtdgo8u3lUqKgSvvQIDAQAB";
            String signatureBase64 = "WRYrdLnPc34PPPxyw6233VeS1VN3W9iEZ3w5cDAJZyCC9KmN3n7wWUOJvNryPqE1vohz86ufI9T0Ii88qv+5iFHosCsQ942D4j2kOKaFhl2OpNdtdsxWAzfO9vPCRuGXp/WujAWt7oP9L4bEtLoiDTxWWbDT8PT9/8bw0a2WbLMq4ushMI9IkOjHCKZr83xvGXVSctwI7F/kk4isCsxd9Pr9V3iLx8VX1h7uv4I/hwu33QpgGr+616ZS1NFtzHu93wSKNcNOPIk18NYt47lthHw7V/I40nLRj4SNrFGMklPGKLnBxulmR3CjMtLITwjLQxEJTFFMZfVvB90E8yjknw==";

            byte[] signatureBytes = Base64.decode(signatureBase64, Base64.NO_WRAP);

            PublicKey publicKey = decodePublicKey(publicKeyBase64);

            // Verify the signature using the new public key
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);

            // Performs the same SHA512WithRSA check as verify, written out inline.
            Signature sigNewKey = Signature.getInstance("SHA512WithRSA");
            sigNewKey.initVerify(publicKey);
            sigNewKey.update(dataBytes);
            boolean sigNewKeyCheck = sigNewKey.verify(signatureBytes);

            if (sigNewKeyCheck) {
                Logger.d(LOG_TAG, "testImportPublicKey SUCCESS");
            }
            else {
                Logger.d(LOG_TAG, "testImportPublicKey FAIL");
            }
        }
        catch (Exception ex) {
            Logger.d(LOG_TAG, "testImportPublicKey Error: " + ex.toString());
        }

    }

    /**
     * Round-trips a new private key through encodePrivateKey and decodePrivateKey and compares the
     * PKCS#8 encodings byte for byte.
     */
    public static void runPrivateKeyLoadTest() {

        try {

            KeyPair pair = generateKeyPair();
            PrivateKey privateKey = pair.getPrivate();
            String privateKeyBase64 = encodePrivateKey(privateKey);
            PrivateKey privateKeyRetrieved = decodePrivateKey(privateKeyBase64);

            byte[] originalPrivateKeyBytes = privateKey.getEncoded();
            byte[] retrievedPrivateKeyBytes = privateKeyRetrieved.getEncoded();

            if (bytesEqual(originalPrivateKeyBytes, retrievedPrivateKeyBytes)) {
                Logger.d(LOG_TAG, "testLoadPrivateKey SUCCESS");
            }
            else {
                Logger.d(LOG_TAG, "testLoadPrivateKey FAIL");
            }
        }
        catch (Exception ex) {
            Logger.d(LOG_TAG, "testLoadPrivateKey Error: " + ex.toString());
        }

    }

    /**
     * Runs the four checks in sequence; each catches its own exceptions, so a failure in one does
     * not stop the rest.
     */
    public static void runAllTests() {
        runSignatureTest();
        runPublicKeyExportTest();
        runPublicKeyImportTest();
        runPrivateKeyLoadTest();
    }

}
