/*
 * Runs a video call screen on top of the CallManager singleton. On creation it binds the views,
 * moves the local preview out of the base layout into a FloatingWindow, and joins the channel
 * named by the current ChatSdk session's videoTaskId. Call callbacks such as first remote frame,
 * user offline and remote mute are moved onto the UI thread with runOnUiThread, and call-duration
 * ticks arrive from the CHAT_VIDEO EventHub as what == 2. The videoEnabled and audioEnabled flags
 * mirror the selected state of the camera and voice toggles. onDestroy releases the call manager,
 * unsubscribes from the hub and releases the floating window.
 */
package cn.lorrolor.chatvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import call.CallListener;
import call.CallManager;

import chat.ui.ChatManager;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;


import ui.phone.EventHub;

import floatwindow.FloatingWindow;

import java.util.Objects;

import logging.Logger;

import app.permission.PermissionChecker;

import app.session2.InstanceHolder;

import app.chat.ChatSdk;

import im.session.ChatSession;

import app.util.ScreenUtil;
import app.util.TimeFormatter;
import app.util.ToastManager;

public class ChatVideoActivity extends NBaseActivity implements CallListener, View.OnClickListener, View.OnTouchListener, EventHub.NextListener {

    /**
     * Holds the remote SurfaceView; onUserMuteVideo treats its child 0 as that view.
     */
    public FrameLayout remoteVideoContainer;
    /**
     * Detached from baseLayout in initViews and shown through floatingWindow from then on.
     */
    public FrameLayout localVideoContainer;
    /**
     * Null until startCall assigns it and again after onDestroy; endCall and the toggle handlers
     * use it directly, so they must only run while a call is set up.
     */
    public CallManager callManager;
    public TextView agentNameText;
    /**
     * May be null, in which case the agent name keeps its layout text.
     */
    public ChatSession waiterInfo;
    public ViewGroup baseLayout;

    public TextView cameraSwitchText;
    public TextView voiceSwitchText;
    public TextView reverseCameraText;
    public View bottomBar;
    public View bottomBarSecondary;
    public TextView timeText;

    /**
     * All three flags start true; startCall re-applies a mute only for a flag that is false.
     */
    public boolean videoEnabled = true;
    public boolean audioEnabled = true;
    public boolean frontCamera = true;

    public FloatingWindow floatingWindow;

    /**
     * Carries no extras: all call data comes from the ChatManager and ChatSdk singletons.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChatVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_chat_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because startCall writes to agentNameText and hands both video
        // containers to CallManager.
        initViews();
        startCall();
    }

    public final void startCall() {
        try {
            waiterInfo = ChatManager.getInstance().getChatState();
            if (null != waiterInfo) {
                agentNameText.setText(waiterInfo.waitername);
            }
            // requireNonNull throws when there is no session; the catch below only prints it,
            // leaving callManager null and the screen open without a call.
            String channelId = Objects.requireNonNull(ChatSdk.getSession()).videoTaskId;

            callManager = CallManager.getInstance();
            // init runs before the view and join calls and passes this activity, which implements
            // CallListener.
            callManager.init(getApplicationContext(), this);
            callManager.setLocalView(this, localVideoContainer);

            callManager.joinChannel(channelId);

            EventHub eventHub = EventHub.getInstance(ChatConstants.CHAT_VIDEO);
            eventHub.addListener(this, this);

            // If the manager already reports joined, the remote view is attached now and the saved
            // mute states are replayed; otherwise the permissions are checked, and the remote view
            // is attached later by onFirstRemoteVideoDecoded.
            if (callManager.isJoined()) {
                callManager.setRemoteView(getBaseContext(), remoteVideoContainer);
                if (!videoEnabled) {
                    // Passing the toggle button flips its selected state, so one call both mutes
                    // and updates the button.
                    onLocalVideoMuteClicked(cameraSwitchText);
                }

                if (!audioEnabled) {
                    onLocalAudioMuteClicked(voiceSwitchText);
                }
            } else {
                checkPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void initViews() {
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        cameraSwitchText = findViewById(R.id.tv_chat_camera_change);
        voiceSwitchText = findViewById(R.id.tv_chat_voice_change);
        reverseCameraText = findViewById(R.id.tv_chat_revers_camera);

        localVideoContainer = findViewById(R.id.local_video_view_container);
        baseLayout = findViewById(R.id.nt_base_layout);
        agentNameText = findViewById(R.id.tv_chat_video_kf_name);
        bottomBar = findViewById(R.id.ll_bottom_parent);
        bottomBarSecondary = findViewById(R.id.ll_bottom_parent2);
        timeText = findViewById(R.id.tv_chat_video_time);

        localVideoContainer.setOnClickListener(this);
        remoteVideoContainer.setOnClickListener(this);

        floatingWindow = new FloatingWindow(this);
        // Removed first so the container has no parent when the floating window takes it; 95 by
        // 170 dp is converted to pixels for the preview size.
        baseLayout.removeView(localVideoContainer);
        floatingWindow.attachView(localVideoContainer, ScreenUtil.dpToPx(this, 95.0F), ScreenUtil.dpToPx(this, 170.0F));
        floatingWindow.show();

        // The bars start visible and hide 5 seconds after the screen opens.
        hideControlsDelayed();

    }

    /**
     * Returns the profile from InstanceHolder's session info, or -1 when none is held.
     */
    public int getVideoProfile() {
        if (InstanceHolder.getInstance().getSessionInfo() != null) {
            return InstanceHolder.getInstance().getSessionInfo().getProfile();
        }
        return -1;
    }

    /**
     * Each call posts a new 5000 ms runnable and cancels no earlier one, so bars shown again can
     * hide sooner than 5 s after the latest tap.
     */
    public final void hideControlsDelayed() {
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomBar.setVisibility(View.GONE);
                bottomBarSecondary.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        // Nulling the field after release lets later null checks see that the call is gone.
        if (null != callManager) {
            callManager.release();
            callManager = null;
        }
        EventHub eventHub = EventHub.getInstance(ChatConstants.CHAT_VIDEO);
        // Unsubscribing here stops duration ticks from reaching a destroyed activity.
        eventHub.removeListeners(this);

        if (null != floatingWindow) {
            floatingWindow.release();
        }

        super.onDestroy();
    }

    public final void checkPermissions() {
        // Below API 23 there are no runtime permission prompts, so this hardware check decides;
        // otherwise the SDK check runs with the value 6 and the listed permissions.
        if (Build.VERSION.SDK_INT < 23 && (!PermissionChecker.isCameraAvailable() || PermissionChecker.isMicrophoneAvailable(context))) {
            showPermissionDenied();
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        int permissionResult = app.chat2.ChatSdk.getInstance().checkPermissions(((Activity) context),
                6,
                permissions);
        // A result of 50002 shows the denial toast and closes the screen; any other value
        // continues.
        if (permissionResult == 50002) {
            showPermissionDenied();
        }
    }

    /**
     * Shows the video-permission toast and finishes the activity.
     */
    public final void showPermissionDenied() {
        ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_toast_videoauthority));
        finish();
    }

    /**
     * Attaches the remote view on the UI thread; uid, size and elapsed time are not used.
     */
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCallManager(ChatVideoActivity.this).setRemoteView(getBaseContext(), getRemoteContainer(ChatVideoActivity.this));
            }
        });
    }

    /**
     * Clears the remote video and ends the call, which leaves the channel and finishes.
     */
    public void onUserOffline(int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRemoteContainer(ChatVideoActivity.this).removeAllViews();
                hangUp(ChatVideoActivity.this);
            }
        });
    }

    /**
     * With no remote child yet, the remote view is attached instead. Otherwise child 0, which must
     * be a SurfaceView, is hidden or shown only when its Integer tag equals uid. Example: tag 7,
     * uid 7, muted true gives GONE; uid 9 leaves it unchanged.
     */
    public void onUserMuteVideo(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout container = getRemoteContainer(ChatVideoActivity.this);
                SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
                if (surfaceView == null) {
                    getCallManager(ChatVideoActivity.this).setRemoteView(getBaseContext(), getRemoteContainer(ChatVideoActivity.this));
                } else {
                    Object tag = surfaceView.getTag();
                    if (tag != null && (Integer) tag == uid) {
                        surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onNext(int what, Object... objects) throws Exception {
        // Only what == 2 is handled; other codes are ignored.
        switch (what) {
            // 更新通话时长
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the duration from the CallManager singleton rather than from
                        // objects; a zero duration leaves the label unchanged.
                        int videoDuration = CallManager.getInstance().getCallDuration();
                        if (videoDuration != 0) {
                            String time = TimeFormatter.formatDuration(videoDuration);
                            Logger.withTag("声网").log("NtChatAgora   " + "视频时间" + time + videoDuration);
                            getTimeText(ChatVideoActivity.this).setText(time);
                        }
                    }

                });
                break;

        }
    }

    public void onEncCallClicked(View view) {
        endCall();
    }

    /**
     * Leaves the channel before finishing; the manager itself is released in onDestroy.
     */
    public final void endCall() {
        callManager.leaveChannel();
        finish();
    }


    public void onLocalFlashlightClicked(View view) {
    }

    public void onSwitchCameraClicked(View view) {
        callManager.switchCamera();
        // Tracks which camera is active after each switch, starting from front.
        frontCamera = !frontCamera;
    }

    /**
     * Selected means muted. Example: an unselected button becomes selected,
     * setLocalAudioMuted(true) is sent, the label and icon switch to the open-voice variants, and
     * audioEnabled becomes false. The view must be a TextView.
     */
    public void onLocalAudioMuteClicked(View view) {
        TextView voiceSwitchText = (TextView) view;
        if (voiceSwitchText.isSelected()) {
            voiceSwitchText.setSelected(false);
        } else {
            voiceSwitchText.setSelected(true);
        }
        callManager.setLocalAudioMuted(voiceSwitchText.isSelected());
        voiceSwitchText.setText(this.getString(voiceSwitchText.isSelected() ? R.string.xn_video_open_voice : R.string.xn_video_close_voice));
        voiceSwitchText.setCompoundDrawablesWithIntrinsicBounds(0, voiceSwitchText.isSelected() ? R.drawable.nt_video_chat_voice_open : R.drawable.nt_video_chat_voice_close, 0, 0);
        audioEnabled = !voiceSwitchText.isSelected();
    }

    /**
     * Same toggle as audio, but it also hides every SurfaceView in the local container while muted
     * so the preview goes blank, and shows them again on unmute.
     */
    public void onLocalVideoMuteClicked(View view) {
        TextView cameraSwitchText = (TextView) view;
        if (cameraSwitchText.isSelected()) {
            cameraSwitchText.setSelected(false);
        } else {
            cameraSwitchText.setSelected(true);
        }
        CallManager.getInstance().setLocalVideoMuted(cameraSwitchText.isSelected());
        cameraSwitchText.setText(getString(cameraSwitchText.isSelected() ? R.string.xn_video_open_camera : R.string.xn_video_close_camera));
        cameraSwitchText.setCompoundDrawablesWithIntrinsicBounds(0, cameraSwitchText.isSelected() ? R.drawable.nt_video_chat_video_open : R.drawable.nt_video_chat_video_close, 0, 0);
        for (int i = 0; i < localVideoContainer.getChildCount(); i++) {
            final View view1 = localVideoContainer.getChildAt(i);
            if (view1 instanceof SurfaceView) {
                view1.setVisibility(cameraSwitchText.isSelected() ? View.GONE : View.VISIBLE);
            }
        }
        videoEnabled = !cameraSwitchText.isSelected();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Taps on the local preview do nothing; taps on the remote video show both bars and
            // schedule hiding them again.
            if (id == R.id.local_video_view_container) {

            } else if (id == R.id.remote_video_view_container) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarSecondary.setVisibility(View.VISIBLE);
                hideControlsDelayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackClicked(View view) {
        finish();
    }

    /**
     * Press shows the bars and release schedules their hiding. It returns false so the touch is
     * not consumed and clicks still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarSecondary.setVisibility(View.VISIBLE);
        } else if (action == MotionEvent.ACTION_UP) {
            hideControlsDelayed();
        }
        return false;
    }


    /**
     * Posts the network-error toast to the UI thread.
     */
    public void netError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().showText(ChatVideoActivity.this, getString(R.string.xn_video_net_error));
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the application context for later toasts, then finishes instead of rebuilding the
        // screen; onDestroy then releases the call.
        ChatSdk.appContext = this.getApplicationContext();
        this.finish();
    }

    /**
     * These static accessors let the anonymous Runnables reach the outer instance's fields.
     */
    public static FrameLayout getRemoteContainer(ChatVideoActivity chatVideoActivity) {
        return chatVideoActivity.remoteVideoContainer;
    }

    public static CallManager getCallManager(ChatVideoActivity chatVideoActivity) {
        return chatVideoActivity.callManager;
    }

    public static void hangUp(ChatVideoActivity chatVideoActivity) {
        chatVideoActivity.endCall();
    }

    public static View getBottomBar(ChatVideoActivity chatVideoActivity) {
        return chatVideoActivity.bottomBar;
    }

    public static View getBottomBarSecondary(ChatVideoActivity chatVideoActivity) {
        return chatVideoActivity.bottomBarSecondary;
    }

    public static TextView getTimeText(ChatVideoActivity chatVideoActivity) {
        return chatVideoActivity.timeText;
    }
}
