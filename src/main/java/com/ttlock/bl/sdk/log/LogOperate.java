/*
 * Mutable holder for one lock operation record, whose setters fill the fields one by one and whose
 * toString prints them all, including both password values in plain text.
 */
package com.ttlock.bl.sdk.log;

public class LogOperate {
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOperateDate(long operateDate) {
        this.operateDate = operateDate;
    }

    public void setDeleteDate(long deleteDate) {
        this.deleteDate = deleteDate;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    /**
     * Fields left unset keep Java defaults, 0 for the numbers and null for the strings.
     */
    private int recordType;
    private int recordId;
    private int uid;
    private String password;
    private String newPassword;
    private long operateDate;
    private long deleteDate;
    private int electricQuantity;
    /**
     * Set by setKeyId below and printed last by toString.
     */
    private int keyId;

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    @Override
    public String
    toString() {
        // Built by string concatenation, so an unset password prints as password='null', and the
        // quotes show where each string value starts and ends, even when it is empty.
        return "LogOperate{" +
                "recordType=" + recordType +
                ", recordId=" + recordId +
                ", uid=" + uid +
                ", password='" + password + '\'' +
                ", newPassword='" + newPassword + '\'' +
                ", operateDate=" + operateDate +
                ", deleteDate=" + deleteDate +
                ", electricQuantity=" + electricQuantity +
                ", keyId=" + keyId +
                '}';
    }
}
