/*
 * Checks that the output of LockDataRecord.encryptToBase64 can be undone by hand with the standard
 * Cipher API. The steps are Base64 decoding, then AES-CBC with a key from CryptoUtils.keyFromMac,
 * then AES-ECB with a key made from the MAC text, which yields JSON that parses back into the
 * record. A record with no lockMac gives null.
 */
package com.ttlock.bl.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.ttlock.bl.sdk.json.CryptoUtils;
import com.ttlock.bl.sdk.json.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LockDataRecordTest {

    @Test
    public void encryptToBase64DecryptsBackWithTheKeysOfTheLockMac() throws Exception {
        LockDataRecord record = new LockDataRecord();
        record.lockName = "S202_5b30";
        record.lockMac = "C4:7D:9A:1E:30:5B";
        record.adminPwd = "123456";

        byte[] sealed = Base64.decode(record.encryptToBase64(), Base64.NO_WRAP);

        byte[] outerKey = CryptoUtils.keyFromMac(record.lockMac);
        Cipher outer = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key derived from the MAC is also the IV, and this outer layer is removed first
        // because it was applied last.
        outer.init(Cipher.DECRYPT_MODE, new SecretKeySpec(outerKey, "AES"), new IvParameterSpec(outerKey));
        // The inner key is the MAC text without its tenth character.
        Cipher inner = Cipher.getInstance("AES/ECB/PKCS5Padding");
        inner.init(Cipher.DECRYPT_MODE, new SecretKeySpec("C4:7D:9A:E:30:5B".getBytes(), "AES"));
        String json = new String(inner.doFinal(outer.doFinal(sealed)));

        LockDataRecord opened = JsonUtil.fromJson(json, LockDataRecord.class);
        assertEquals("S202_5b30", opened.lockName);
        assertEquals("123456", opened.adminPwd);
    }

    @Test
    public void encryptToBase64GivesNullWithoutALockMac() {
        assertNull(new LockDataRecord().encryptToBase64());
    }
}
