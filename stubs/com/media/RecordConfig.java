// Stand-in for the camera's native media classes (not served here): the stream configuration kept from key frames.
package com.media;

public class RecordConfig {

    private byte[] config;

    /**
     * Keeps a copy of the latest configuration/key frame, which a recorder would start from.
     */
    public void update(byte[] data) {
        config = data != null ? data.clone() : null;
    }
}
