// Stand-in for Google Play services base (not served here): status codes shared by the APIs.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int ERROR = 13;

    protected CommonStatusCodes() {
    }
}
