package com.cyrifen.client.sdk.credentials;

import java.security.SecureRandom;

/**
 * Single shared source of cryptographically strong random bytes.
 */
public class SecureRandomBytes {

    private static SecureRandomBytes instance;

    private final SecureRandom random = new SecureRandom();

    private SecureRandomBytes() { }

    public static synchronized SecureRandomBytes getInstance() {
        if (instance == null) {
            instance = new SecureRandomBytes();
        }
        return instance;
    }

    /**
     * @param length number of bytes
     * @return new random bytes
     */
    public synchronized byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}
