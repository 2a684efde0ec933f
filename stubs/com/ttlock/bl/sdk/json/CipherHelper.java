// Stand-in for the TTLock BLE lock SDK (not served here): the inner AES layer of the lock-data encoding.
package com.ttlock.bl.sdk.json;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {

    /**
     * AES/ECB/PKCS5Padding with the given key, which must be 16, 24 or 32 bytes long.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
