package call;

/**
 * Stand-in for the event interface of the outside video-call SDK wrapper (Agora RTC), which no
 * registry serves: what the channel reports to the call screen.
 */
public interface CallListener {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteVideo(int uid, boolean muted);

    void netError();
}
