/*
 * Declares reading the current SessionState and saving a given one.
 */
package com.mimefen.smartdevices.database;

public interface SessionStateDao {
    SessionState getSessionState();

    void saveSessionState(SessionState state);
}
