/*
 * Holds device details in ten public fields with no checks, and toString renders all of them as
 * one string.
 */
package com.ttlock.bl.sdk.entity;

public class DeviceInfo2 {

	public int specialValue;


	public String modelNum;
	public String hardwareRevision;
	public String firmwareRevision;

	public String nbNodeId;
	public String nbOperator;
	public String nbCardNumber;
	public int nbRssi;
	
	
	public String factoryDate;
	public String lockClock;

	/**
	 * String fields are wrapped in single quotes and print as 'null' when unset, while the two int
	 * fields print 0 by default.
	 */
	@Override
	public String toString() {
		return "DeviceInfo{" +
				"specialValue=" + specialValue +
				", modelNum='" + modelNum + '\'' +
				", hardwareRevision='" + hardwareRevision + '\'' +
				", firmwareRevision='" + firmwareRevision + '\'' +
				", nbNodeId='" + nbNodeId + '\'' +
				", nbOperator='" + nbOperator + '\'' +
				", nbCardNumber='" + nbCardNumber + '\'' +
				", nbRssi=" + nbRssi +
				", factoryDate='" + factoryDate + '\'' +
				", lockClock='" + lockClock + '\'' +
				'}';
	}
}
