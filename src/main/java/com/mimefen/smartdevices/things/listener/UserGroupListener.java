/*
 * Callback through which a UserGroup is handed to the implementer.
 */
package com.mimefen.smartdevices.things.listener;

import com.mimefen.smartdevices.things.model.UserGroup;

public interface UserGroupListener {
    void onUserGroup(UserGroup userGroup);
}
