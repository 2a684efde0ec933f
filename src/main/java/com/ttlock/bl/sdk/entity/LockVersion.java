/*
 * Represents a five-part version value and defines fixed shared instances. fromProtocolType picks
 * one of these instances from a protocol type code, and toString prints the parts as
 * comma-separated numbers.
 */
package com.ttlock.bl.sdk.entity;

public class LockVersion {
    private byte major;
    private byte minor;
    private byte patch;
    private short featureA;
    private short featureB;

    /**
     * These static instances are shared, so every fromProtocolType call for the same code returns
     * the same object.
     */
    public static LockVersion V5_4 = new LockVersion((byte) 5, (byte) 4, (byte) 1, (short) 1, (short) 1);
    public static LockVersion V5_3 = new LockVersion((byte) 5, (byte) 3, (byte) 1, (short) 1, (short) 1);
    public static LockVersion V5_3_7 = new LockVersion((byte) 5, (byte) 3, (byte) 7, (short) 1, (short) 1);

    public static LockVersion V5_1 = new LockVersion((byte) 5, (byte) 1, (byte) 1, (short) 1, (short) 1);
    public static LockVersion V10_1_7 = new LockVersion((byte) 10, (byte) 1, (byte) 7, (short) 1, (short) 1);
    public static LockVersion V11_1_1 = new LockVersion((byte) 11, (byte) 1, (byte) 1, (short) 1, (short) 1);
    public static LockVersion V3_0_0 = new LockVersion((byte) 3, (byte) 0, (byte) 0, (short) 0, (short) 0);

    public LockVersion(byte major, byte minor, byte patch, short featureA, short featureB) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.featureA = featureA;
        this.featureB = featureB;
    }


    public byte getMajor() {
        return major;
    }

    public byte getMinor() {
        return minor;
    }

    public byte getPatch() {
        return patch;
    }

    public short getFeatureA() {
        return featureA;
    }

    public short getFeatureB() {
        return featureB;
    }

    /**
     * Codes 2 to 8 select a constant; for example 6 gives V10_1_7, which prints "10,1,7,1,1". Any
     * other code, including 0, 1 and 9, returns null. Note that code 4 maps to 5.4 and code 5 maps
     * to 5.3.
     */
    public static LockVersion fromProtocolType(int protocolType) {
        switch (protocolType) {
            case 2: return V3_0_0;
            case 3: return V5_1;
            case 4: return V5_4;
            case 5: return V5_3;
            case 6: return V10_1_7;
            case 7: return V11_1_1;
            case 8: return V5_3_7;
        }
        return null;
    }

    @Override
    public String toString() {
        // Parts are joined with commas and no spaces; the byte parts print signed, so a stored
        // value above 127 shows as negative.
        return major + "," + minor + "," + patch + "," + featureA + "," + featureB;
    }
}
