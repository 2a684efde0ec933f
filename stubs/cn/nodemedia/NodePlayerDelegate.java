// Stand-in for NodeMediaClient's RTMP player (not served here): receives the player's events.
package cn.nodemedia;

public interface NodePlayerDelegate {
    void onEventCallback(NodePlayer player, int event, String msg);
}
