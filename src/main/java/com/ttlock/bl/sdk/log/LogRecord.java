/*
 * Public-field data holder for one log entry, with a key name and operation dates.
 */
package com.ttlock.bl.sdk.log;

public class LogRecord {
    public String keyName;
    public int recordType;
    public int uid;
    public String password;
    public String newPassword;
    public long operateDate;
    public long deleteDate;
}
