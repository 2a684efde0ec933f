/*
 * Serializable holder of lock credentials, version data and device details, mostly in public
 * fields. A few package-private fields, such as lockVersionCode, are assigned directly by
 * same-package code like LockDataRecord.toLockData. The time zone offset, version and factory date
 * start with defaults and keep them until overwritten.
 */
package com.ttlock.bl.sdk.entity;

import java.io.Serializable;
import java.util.TimeZone;

public class LockData implements Serializable {
	public String lockName;
	public String lockMac;
	public String lockVersion;
	public String adminPwd;
	public String lockKey;
	public int lockFlagPos;
	public String noKeyPwd;
	public String deletePwd;
	public String pwdInfo;
	public long timestamp;
	public String aesKeyStr;
	public int specialValue;
	public int electricQuantity;
	/**
	 * Captured once at construction as the default zone's total offset in milliseconds at that
	 * instant, including any daylight saving then in effect; it is not refreshed if the zone or
	 * season changes later.
	 */
	public long timezoneRawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
	public String modelNum;
	public String hardwareRevision;
	public String firmwareRevision;

	public String nbNodeId;
	public String nbOperator;
	public String nbCardNumber;
	public int nbRssi;

	/**
	 * These are package-private and have getters only, so code outside this package can read them
	 * but not set them.
	 */
	long createTime;
	long updateTime;
	public String version = "1.0";
	public String factoryDate = "19700101";
	public String ref;


	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}


	/**
	 * Lists every public field; lockVersionCode, lockType, createTime and updateTime are left out.
	 */
	@Override
	public String toString() {
		return "LockData{" +
				"lockName='" + lockName + '\'' +
				", lockMac='" + lockMac + '\'' +
				", lockVersion='" + lockVersion + '\'' +
				", adminPwd='" + adminPwd + '\'' +
				", lockKey='" + lockKey + '\'' +
				", lockFlagPos=" + lockFlagPos +
				", noKeyPwd='" + noKeyPwd + '\'' +
				", deletePwd='" + deletePwd + '\'' +
				", pwdInfo='" + pwdInfo + '\'' +
				", timestamp=" + timestamp +
				", aesKeyStr='" + aesKeyStr + '\'' +
				", specialValue=" + specialValue +
				", electricQuantity=" + electricQuantity +
				", timezoneRawOffset=" + timezoneRawOffset +
				", modelNum='" + modelNum + '\'' +
				", hardwareRevision='" + hardwareRevision + '\'' +
				", firmwareRevision='" + firmwareRevision + '\'' +
				", nbNodeId='" + nbNodeId + '\'' +
				", nbOperator='" + nbOperator + '\'' +
				", nbCardNumber='" + nbCardNumber + '\'' +
				", nbRssi=" + nbRssi +
				", version='" + version + '\'' +
				", factoryDate='" + factoryDate + '\'' +
				", ref='" + ref + '\'' +
				'}';
	}

	int lockVersionCode;
	int lockType;

	/**
	 * lockVersion is a plain string here; LockDataRecord.toLockData fills it with the JSON form of
	 * a LockVersion object.
	 */
	public String getLockVersion() {
		return lockVersion;
	}

	public void setLockVersion(String lockVersion) {
		this.lockVersion = lockVersion;
	}

	public String getAdminPwd() {
		return adminPwd;
	}

	public String getLockKey() {
		return lockKey;
	}

	public int getLockFlagPos() {
		return lockFlagPos;
	}

	public String getAesKeyStr() {
		return aesKeyStr;
	}

	public int getSpecialValue() {
		return specialValue;
	}

	public long getTimezoneRawOffset() {
		return timezoneRawOffset;
	}

	public int getLockType() {
		return lockType;
	}

	public int getLockVersionCode() {
		return lockVersionCode;
	}

	public void setLockVersionCode(int lockVersionCode) {
		this.lockVersionCode = lockVersionCode;
	}
}
