// Stand-in for the WebRTC noise-suppression engine (not served here): passes the audio through unchanged.
package com.Engine.nsEngine;

public class WebRtcNS {

    private static WebRtcNS instance;
    private int sampleRate;

    public static synchronized WebRtcNS getInstance() {
        if (instance == null) {
            instance = new WebRtcNS();
        }
        return instance;
    }

    public void NoiseReductionCreate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void NoiseReductionDestroy() {
        sampleRate = 0;
    }

    /**
     * No suppression is done here: the first len bytes of in are copied to out.
     */
    public void NoiseReductionProcess(byte[] in, int len, byte[] out) {
        System.arraycopy(in, 0, out, 0, len);
    }
}
