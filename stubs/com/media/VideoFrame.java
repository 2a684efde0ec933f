// Stand-in for the camera's native media classes (not served here): one video frame as the transport hands it over.
package com.media;

import android.media.MediaCodec;

public class VideoFrame {

    private final int type;
    private final byte[] data;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * The flags are the frame's codec flags: 0x80 marks the codec configuration, 1 a key frame.
     */
    public VideoFrame(int type, byte[] data, int size, long timestamp, int flags) {
        this.type = type;
        this.data = data;
        info.set(0, size, timestamp, flags);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public MediaCodec.BufferInfo getInfo() {
        return info;
    }
}
