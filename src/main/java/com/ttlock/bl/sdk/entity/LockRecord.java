/*
 * Holds a lock's stored state in private fields: credentials, electric quantity, signal readings,
 * timestamps, a nested LockData and a key version. Only some fields have setters. The rest, such
 * as enable, aesKey, specialValue and keyVersion, are read-only through this class and report Java
 * defaults (false, 0 or null) unless filled some other way.
 */
package com.ttlock.bl.sdk.entity;

public class LockRecord {

    private boolean enable;
    private int status;
    private String adminPwd;
    private String noKeyPwd;
    private String lockKey;
    private String aesKey;
    private long startDate;
    private int specialValue;
    private int electricQuantity;
    private String modelNum;
    private String hardwareRevision;
    private int nbRssi;
    /**
     * lastSyncTime, timestamp, startDate and createTime are raw longs; no unit or range is checked
     * here.
     */
    private long lastSyncTime;
    private long timestamp;
    private String lockMac;
    private short rssi;
    /**
     * Holds the reference passed to setLockData, so later changes made through that LockData
     * object show up here too.
     */
    private LockData lockData;
    private long createTime;
    private KeyVersion keyVersion;

    private int lockFlagPos;

    public String getModelNum() {
        return modelNum;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }


    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public short getRssi() {
        return rssi;
    }

    public void setRssi(short rssi) {
        this.rssi = rssi;
    }

    public String getAesKey() {
        return aesKey;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public int getElectricQuantity() {
        return electricQuantity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }


    public String getAdminPwd() {
        return adminPwd;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }


    public String getNoKeyPwd() {
        return noKeyPwd;
    }

    public int getSpecialValue() {
        return specialValue;
    }

    public int getLockFlagPos() {
        return lockFlagPos;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getNbRssi() {
        return nbRssi;
    }

    public KeyVersion getKeyVersion() {
        return keyVersion;
    }

    /**
     * Reads enable, which has no setter in this class, so a newly built record reports false.
     */
    public boolean isEnabled() {
        return enable;
    }


    public int getStatus() {
        return status;
    }

    /**
     * status accepts any integer; no range is checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public LockData getLockData() {
        return lockData;
    }

    public void setLockData(LockData lockData) {
        this.lockData = lockData;
    }
}
