// Stand-in for NodeMediaClient's RTMP player (not served here): takes the player settings and reports the playing events; no stream is fetched or decoded.
package cn.nodemedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * After start() the delegate gets, on the main thread, 1000 (connecting), 1001 (connected) and
 * 1102 (playing); after stop() it gets 1004 (stopped). Nothing is drawn into the render view.
 */
public class NodePlayer {

    private static final int EVENT_CONNECTING = 1000;
    private static final int EVENT_CONNECTED = 1001;
    private static final int EVENT_STOPPED = 1004;
    private static final int EVENT_PLAYING = 1102;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NodePlayerView playerView;
    private NodePlayerDelegate delegate;
    String inputUrl;
    private int bufferTime;
    private int maxBufferTime;
    private boolean hwEnable;
    private String rtspTransport;
    private boolean audioEnable = true;
    private boolean playing;

    public NodePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(NodePlayerView playerView) {
        this.playerView = playerView;
        playerView.player = this;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setMaxBufferTime(int maxBufferTime) {
        this.maxBufferTime = maxBufferTime;
    }

    public void setHWEnable(boolean hwEnable) {
        this.hwEnable = hwEnable;
    }

    public void setRtspTransport(String rtspTransport) {
        this.rtspTransport = rtspTransport;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    /**
     * Events follow fixed delays of 0, 100 and 300 ms whatever the address, not the real
     * connection's progress.
     */
    public int start() {
        if (inputUrl == null || inputUrl.isEmpty()) {
            return -1;
        }
        playing = true;
        event(EVENT_CONNECTING, "NetConnection.Connect.Connecting", 0);
        event(EVENT_CONNECTED, "NetConnection.Connect.Success", 100);
        event(EVENT_PLAYING, "NetStream.Play.Start", 300);
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        if (playing) {
            playing = false;
            event(EVENT_STOPPED, "NetStream.Play.Stop", 0);
        }
        return 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        delegate = null;
        playerView = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * A live stream is one read from an rtmp/rtsp address rather than a file.
     */
    public boolean isLive() {
        return inputUrl != null && (inputUrl.startsWith("rtmp://") || inputUrl.startsWith("rtsp://"));
    }

    private void event(int event, String msg, long delayMs) {
        handler.postDelayed(() -> {
            NodePlayerDelegate d = delegate;
            if (d != null) {
                d.onEventCallback(this, event, msg);
            }
        }, delayMs);
    }
}
