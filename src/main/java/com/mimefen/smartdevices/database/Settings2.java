package com.mimefen.smartdevices.database;

/**
 * The user's session settings kept with the SessionState in my_context: the messenger apps
 * chosen for sharing and whether the app was shut down.
 */
public class Settings2 {

    public String id;
    public String whatsApp;
    public String messenger;
    public String skype;
    public String duo;
    /**
     * Kept as text, not a boolean. It is stored as is, and null is stored as NULL.
     */
    public String isShutDown;

    public Settings2(String id, String whatsApp, String messenger, String skype, String duo, String isShutDown) {
        this.id = id;
        this.whatsApp = whatsApp;
        this.messenger = messenger;
        this.skype = skype;
        this.duo = duo;
        this.isShutDown = isShutDown;
    }
}
