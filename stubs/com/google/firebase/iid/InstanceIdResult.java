// Stand-in for Firebase Instance ID (not served here): the install's id and messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Unlike the real interface, this stub has no getId().
     */
    String getToken();
}
