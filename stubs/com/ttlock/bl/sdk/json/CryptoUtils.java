// Stand-in for the TTLock BLE lock SDK (not served here): the outer AES layer of the lock-data encoding.
package com.ttlock.bl.sdk.json;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * A 16-byte key for the lock with this address: the MD5 of the upper-case address text.
     */
    public static byte[] keyFromMac(String mac) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        return md5.digest(mac.toUpperCase(Locale.US).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * AES/CBC/PKCS5Padding with the 16-byte key used both as key and as initial vector.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }
}
