/*
 * Mirrors LockData but keeps the version as a LockVersion object, and produces two outputs from
 * it. encryptToBase64 serialises the whole record to JSON, encrypts it twice with material derived
 * from lockMac, and Base64-encodes the result on one line. toLockData copies a chosen subset of
 * fields into a new LockData.
 */
package com.ttlock.bl.sdk.entity;

import android.text.TextUtils;
import android.util.Base64;

import com.ttlock.bl.sdk.json.CipherHelper;
import com.ttlock.bl.sdk.json.CryptoUtils;
import com.ttlock.bl.sdk.json.JsonUtil;

import java.io.Serializable;
import java.util.TimeZone;

public class LockDataRecord implements Serializable {
	public String lockName;
	public String lockMac;
	public LockVersion lockVersion;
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
	 * Set at construction from the default zone, daylight saving included; toLockData copies this
	 * value, so the converted object keeps this record's offset rather than taking a fresh one.
	 */
	public long timezoneRawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
	public String modelNum;
	public String hardwareRevision;
	public String firmwareRevision;

	public String nbNodeId;
	public String nbOperator;
	public String nbCardNumber;
	public int nbRssi;

	public String version;
	public String factoryDate;

	public String ref;

	public int lockVersionCode;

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


	public String encryptToBase64() {

		// A null or empty MAC skips all the work and returns null.
		if (!TextUtils.isEmpty(lockMac)) {

			// Drops the character at index 9; in a colon-separated 17-character MAC that is the
			// first digit of the fourth octet, which leaves 16 characters. A MAC shorter than 10
			// characters throws here, outside the try block, so that exception reaches the caller.
			String sub = lockMac.substring(0, 9) + lockMac.substring(10);
			byte[] keyBytes = sub.getBytes();

			try {

				byte[] dataBytes = JsonUtil.toJson(this).getBytes();
				byte[] cipherData = CipherHelper.encrypt(dataBytes, keyBytes);

				byte[] ivBytes = CryptoUtils.keyFromMac(lockMac);

				// The second pass encrypts the first ciphertext again, using bytes that keyFromMac
				// derives from the full MAC string.
				byte[] encryData = CryptoUtils.encrypt(cipherData, ivBytes);
				return Base64.encodeToString(encryData, Base64.NO_WRAP);

			} catch (Exception e) {
				// Any failure during serialising or encrypting is printed and then falls through
				// to the null return.
				e.printStackTrace();
			}
		}

		return null;
	}

	public int getSpecialValue() {
		return specialValue;
	}

	/**
	 * Copies ten fields and leaves the rest at LockData defaults, so version reads "1.0" and
	 * factoryDate reads "19700101" whatever this record holds.
	 */
	public LockData toLockData() {

		LockData lockData = new LockData();
		lockData.lockVersionCode = this.lockVersionCode;
		lockData.specialValue = this.specialValue;
		lockData.adminPwd = this.adminPwd;
		lockData.lockFlagPos = this.lockFlagPos;
		lockData.aesKeyStr = this.aesKeyStr;
		lockData.setLockVersion(JsonUtil.toJson(this.lockVersion));
		lockData.lockMac = this.lockMac;
		lockData.lockKey = this.lockKey;
		lockData.timezoneRawOffset = this.timezoneRawOffset;
		lockData.lockName = this.lockName;

		return lockData;
	}
}
