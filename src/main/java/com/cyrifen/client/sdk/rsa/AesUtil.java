/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and reading
 * base64 text without line breaks. Both directions hash the password with SHA-256 into a 32-byte
 * key and hash the salt into a 16-byte IV. The same password, salt and plaintext therefore always
 * give the same ciphertext, and decryption needs exactly the password and salt used to encrypt.
 * Each checked crypto or encoding failure is printed and rethrown as the message-less
 * AesException. runSelfTest runs one encrypt and decrypt round trip and only logs the outcome.
 */
package com.cyrifen.client.sdk.rsa;

import android.util.Base64;

import com.cyrifen.client.sdk.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String AES_CIPHER_NAME = "AES256";

    /**
     * Carries no message or cause; the underlying exception is only printed to the stack trace
     * output before this is thrown.
     */
    public static class AesException extends Exception { }

    /**
     * Comparing against a stored ciphertext works only because key and IV are deterministic.
     * Results and any exception are logged and never thrown, so a failure shows up only in the
     * log.
     */
    public static void runSelfTest() {
        try {
            Logger.d("testAES256()", "start()");
            String password = "mysecret";
            String salt = "123456";
            String plainText = "my-message";
            String expectedCipherText = "tD8LAKdGZWf3xQSuoGhstA==";
            String ciphertext = AesUtil.encrypt(password, salt, plainText);
            Logger.d("testAES256()", "isCipherTextOK= " + ciphertext.equals(expectedCipherText));
            String decrypted = AesUtil.decrypt(password, salt, ciphertext);
            Logger.d("testAES256()", "isPlaintextOK= " + decrypted.equals(plainText));
        } catch (Exception e) {
            Logger.d("testAES256()", "Exception: " + e.toString());
        }
    }

    /**
     * Output length follows the 16-byte block padding. The 10-byte UTF-8 plaintext "my-message"
     * pads to one 16-byte block, which base64 turns into 24 characters. A plaintext of exactly 16
     * bytes gets a whole extra padding block, giving 32 bytes.
     */
    public static String encrypt(String password, String salt, String plaintext) throws AesException {
        // Only the checked exceptions caught below are converted to AesException; runtime
        // exceptions, such as from a null argument, propagate unchanged.
        try {
            byte[] key = deriveKey(password);
            byte[] iv = deriveIv(salt);
            byte[] plaintextBytes = plaintext.getBytes("UTF-8");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // The cipher is requested from the provider registered as "BC"; if that provider is
            // absent, NoSuchProviderException becomes AesException.
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            final byte[] byteCipherText = aesCipher.doFinal(plaintextBytes);
            return Base64.encodeToString(byteCipherText, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new AesException();
        }
    }

    public static String decrypt(String password, String salt, String encryptedString) throws AesException {
        try {
            byte[] key = deriveKey(password);
            byte[] iv = deriveIv(salt);
            byte[] cipherText = Base64.decode(encryptedString, Base64.NO_WRAP);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            // A wrong password usually fails the padding check and surfaces as BadPaddingException
            // and then AesException, but a mismatched key or IV is not guaranteed to be detected.
            aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            final byte[] bytePlainText = aesCipher.doFinal(cipherText);
            return new String(bytePlainText, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new AesException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new AesException();
        }
    }

   /**
    * Takes the first 16 of the 32 SHA-256 bytes of the UTF-8 salt. The loop stops at whichever
    * length is shorter, so the IV is fully filled here. Equal salts give equal IVs.
    */
   private static byte[] deriveIv(String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
       int outputLength = 16; // IV length
       // Perform simple hash operation so we meet desired byte input length
       MessageDigest md = MessageDigest.getInstance("SHA-256");
       md.update(salt.getBytes("UTF-8"));
       byte[] mdValue = md.digest();
       byte[] iv = new byte[outputLength];
       // Copy digested hash bytes to IV
       for (int i = 0; i < mdValue.length && i < outputLength; i++) {
           iv[i] = mdValue[i];
       }
       return iv;
   }

    /**
     * All 32 digest bytes become the key, so a password of any length maps to a key of the size
     * AES-256 needs.
     */
    private static byte[] deriveKey(String secret) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        int outputLength = 256 / 8; // AES-256 length
        // Perform simple hash operation so we meet desired byte input length
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(secret.getBytes("UTF-8"));
        byte[] mdValue = md.digest();
        byte[] key = new byte[outputLength];
        // Copy digested hash bytes to key
        for (int i = 0; i < mdValue.length && i < outputLength; i++) {
            key[i] = mdValue[i];
        }
        return key;
    }
}
