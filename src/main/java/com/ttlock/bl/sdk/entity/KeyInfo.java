/*
 * Builds key records through two factories: create sets the type, group and a normalised key
 * value, and createWithTime calls create and then adds a validity time.
 */
package com.ttlock.bl.sdk.entity;

public class KeyInfo {

    private int keyType;
    private int keyGroupId;
    private String keyValue;
    private long validTime;

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setKeyGroupId(int keyGroupId) {
        this.keyGroupId = keyGroupId;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    // A 9-character key value is padded with a leading zero
    public static KeyInfo create(int keyType, int keyGroupId, String keyValue) {

        KeyInfo key = new KeyInfo();
        key.setKeyType(keyType);
        key.setKeyGroupId(keyGroupId);
        // For example "123456789" becomes "0123456789", while values of any other length pass
        // through unchanged; a null keyValue throws NullPointerException here.
        key.setKeyValue(keyValue.length() == 9 ? "0" + keyValue : keyValue);

        return key;
    }

    /**
     * Because this goes through create, the nine-character padding applies here as well.
     */
    public static KeyInfo createWithTime(int keyType, int keyGroupId, String keyValue, long validTime){
        KeyInfo keyInfo = KeyInfo.create(keyType, keyGroupId, keyValue);
        keyInfo.setValidTime(validTime);
        return keyInfo;
    }
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}
