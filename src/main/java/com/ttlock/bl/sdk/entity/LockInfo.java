/*
 * Mutable holder for a lock's identity, credentials, timing and hotel data, read and written
 * through getters and setters. Several accessors use a field other than the one their name
 * suggests: getCreateTime reads updateTime, getUpdateTime and setUpdateTime use unlockTime,
 * getUnlockTime and setUnlockTime use the long pwdInfo, and getPwdInfo reads pwdInfoText. Some
 * setters filter their input: a null device name and a -1 offset are ignored, and a null no-key
 * password becomes an empty string.
 */
package com.ttlock.bl.sdk.entity;

import java.util.List;
import java.util.TimeZone;

public class LockInfo {

    private int lockId;
    private byte lockMode;
    String adminPwd;
    String lockKey;
    int pwdVersion;
    int specialValue;
    String lockMac;
    /**
     * Set to the clock at construction and assigned nowhere else in this class, so getCreateTime
     * reports when the object was built, in epoch milliseconds.
     */
    private long updateTime = System.currentTimeMillis();
    /**
     * Starts as the default zone's total offset at construction, daylight saving included;
     * setTimezoneRawOffset may replace it.
     */
    private long timezoneRawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    private long unlockTime;
    private long pwdInfo;
    private String pwdInfoText;
    private List<String> keyList;
    private int keyType;
    private short featureValue;
    private short rssi;

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    String lockName;
    private HotelData hotelData;
    private int roomNo;


    /**
     * Starts empty, and setDeviceName ignores null, so getDeviceName never returns null.
     */
    private String deviceName = "";

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(byte[] sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    private String remark ;


    public int getLockId() {
        return lockId;
    }


    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public byte getLockMode() {
        return lockMode;
    }

    public void setLockMode(byte lockMode) {
        this.lockMode = lockMode;
    }


    public String getAdminPwd() {
        return adminPwd;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public int getPwdVersion() {
        return pwdVersion;
    }

    public void setPwdVersion(int pwdVersion) {
        this.pwdVersion = pwdVersion;
    }

    public int getSpecialValue() {
        return specialValue;
    }

    public void setSpecialValue(int specialValue) {
        this.specialValue = specialValue;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }


    public String getNoKeyPwd() {
        return noKeyPwd;
    }

    public void setNoKeyPwd(String noKeyPwd) {
        this.noKeyPwd = noKeyPwd;

        // After this setter runs the field is never null, but before any call getNoKeyPwd still
        // returns null.
        if(this.noKeyPwd == null){
            this.noKeyPwd = "";
        }

    }

    String noKeyPwd;
    long startTime;
    long endTime;
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return updateTime;
    }

    public long getUpdateTime() {
        return unlockTime;
    }

    public void setUpdateTime(long updateTime) {
        this.unlockTime = updateTime;
    }

    byte[] passwordData;
    public byte[] getPasswordData() {
        return passwordData;
    }

    public void setPasswordData(byte[] passwordData) {
        this.passwordData = passwordData;
    }

    /**
     * Returns the pwdInfo field, which only setUnlockTime writes; the unlockTime field is served
     * by getUpdateTime instead.
     */
    public long getUnlockTime() {
        return pwdInfo;
    }

    public void setUnlockTime(long unlockTime) {
        this.pwdInfo = unlockTime;
    }

    /**
     * pwdInfoText has no setter in this class, so this returns whatever it holds, which is null by
     * default.
     */
    public String getPwdInfo() {
        return pwdInfoText;
    }

    public long getTimezoneRawOffset() {
        return timezoneRawOffset;
    }

    // -1 leaves the current offset unchanged
    public void setTimezoneRawOffset(long timezoneRawOffset) {
        // Only the exact value -1 is skipped; other negative offsets, which are normal for zones
        // west of UTC, are stored.
        if(timezoneRawOffset != -1){
            this.timezoneRawOffset = timezoneRawOffset;
        }
    }

    /**
     * Marked transient, so default Java serialization and any serializer that honours the modifier
     * leaves it out; the setter stores the caller's array reference as given.
     */
    public transient byte[] sharedSecret;

    public List<String> getKeyList() {
        return keyList;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public short getFeatureValue() {
        return featureValue;
    }

    public void setFeatureValue(short featureValue) {
        this.featureValue = featureValue;
    }

    public int getPwdIndex() {
        return pwdIndex;
    }

    public void setPwdIndex(int pwdIndex) {
        this.pwdIndex = pwdIndex;
    }

    /**
     * Starts at -1 until setPwdIndex assigns a value.
     */
    private int pwdIndex = -1;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        if(deviceName != null){
            this.deviceName = deviceName;
        }
    }

    public short getRssi() {
        return rssi;
    }

    public void setRssi(short rssi) {
        this.rssi = rssi;
    }

    public HotelData getHotelData() {
        return hotelData;
    }

    public void setHotelData(HotelData hotelData) {
        this.hotelData = hotelData;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }
}
