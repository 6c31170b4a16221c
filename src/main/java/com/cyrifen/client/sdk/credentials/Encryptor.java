package com.cyrifen.client.sdk.credentials;

import com.cyrifen.client.sdk.rsa.AesUtil;

/**
 * Encrypts and decrypts a credential store's strings with one secret and salt, through AesUtil.
 */
public class Encryptor {

    private final String secret;
    private final String salt;

    public Encryptor(String secret, String salt) {
        this.secret = secret;
        this.salt = salt;
    }

    /**
     * @return the Base64 ciphertext
     */
    public String encrypt(String plaintext) throws AesUtil.AesException {
        return AesUtil.encrypt(secret, salt, plaintext);
    }

    public String decrypt(String ciphertext) throws AesUtil.AesException {
        return AesUtil.decrypt(secret, salt, ciphertext);
    }
}
