package call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import constant.ChatConstants;
import ui.phone.EventHub;

/**
 * Stand-in for the outside video-call SDK wrapper (Agora RTC), which no registry serves. It keeps
 * one call of the process: init with a listener, a local preview surface, joining and leaving a
 * channel, the local mute and camera states and the call duration. It has no media engine and no
 * network: nobody else is ever in the channel, so it decodes no remote video; a remote surface is
 * only placed when the screen asks for it. Leaving the channel, a ringing phone and an empty
 * channel name are reported through the listener. While in a channel it reports the call's
 * statistics once a second, as the call screen hears them (CHAT_VIDEO 2: the duration to show).
 */
public class CallManager {
    private static CallManager instance;

    private Context context;
    private CallListener listener;
    private String channel;
    private boolean joined;
    private long joinTime;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean frontCamera = true;
    private int remoteUid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stats = new Runnable() {
        @Override
        public void run() {
            EventHub.getInstance(ChatConstants.CHAT_VIDEO).dispatch(2);
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public void init(Context context, CallListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Puts the local preview surface in the container.
     */
    public void setLocalView(Context context, FrameLayout container) {
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.setVisibility(localVideoMuted ? android.view.View.GONE : android.view.View.VISIBLE);
        container.removeAllViews();
        container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the remote user's surface, tagged with its uid, as the container's first child.
     */
    public void setRemoteView(Context context, FrameLayout container) {
        if (container.getChildCount() > 0) {
            return;
        }
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setTag(remoteUid);
        container.addView(surfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Joins the named channel. With no channel name the join fails and netError is reported.
     */
    public void joinChannel(String channelId) {
        if (channelId == null || channelId.length() == 0) {
            if (listener != null) {
                listener.netError();
            }
            return;
        }
        channel = channelId;
        joined = true;
        joinTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(stats);
        handler.postDelayed(stats, 1000);
    }

    public boolean isJoined() {
        return joined;
    }

    public void leaveChannel() {
        joined = false;
        channel = null;
        joinTime = 0;
        handler.removeCallbacks(stats);
    }

    public void release() {
        leaveChannel();
        listener = null;
        context = null;
        localAudioMuted = false;
        localVideoMuted = false;
        frontCamera = true;
    }

    /**
     * Ends the call, whoever asked (the chat window closing, the agent hanging up).
     */
    public void stop() {
        boolean wasJoined = joined;
        CallListener callListener = listener;
        leaveChannel();
        if (wasJoined && callListener != null) {
            callListener.onUserOffline(remoteUid, 0);
        }
    }

    /**
     * A ringing phone ends the video call.
     */
    public void onIncomingCall() {
        stop();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setLocalAudioMuted(boolean muted) {
        localAudioMuted = muted;
    }

    public void setLocalVideoMuted(boolean muted) {
        localVideoMuted = muted;
    }

    /**
     * Seconds since the channel was joined, 0 when not in a call.
     */
    public int getCallDuration() {
        if (!joined) {
            return 0;
        }
        return (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
    }

    public boolean isVideoChatting() {
        return joined;
    }

    public boolean isInCall() {
        return joined;
    }
}
