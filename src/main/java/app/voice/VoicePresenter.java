/*
 * Connects the touch gesture, the recording session and the overlay view for press-to-talk voice
 * messages. A press checks permissions and any video call, then starts a RecordSession; sliding up
 * past the threshold switches the hint, releasing there cancels, and releasing within sends.
 * Session callbacks may arrive off the main thread, so each one posts its view work to a
 * main-looper Handler that also runs the once-per-second countdown. The permitted flag, set by the
 * permission check and cleared by onError, decides whether later moves keep the recording or
 * cancel it.
 */
package app.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import call.CallManager;

import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import app.chat2.ChatSdk;

import app.permission.PermissionChecker;

import app.util.ToastManager;

public class VoicePresenter implements VoiceViewController, RecordSession.SessionCallback, TouchGestureListener.TouchCallback {
    public Context context;
    public RecordController controller;
    public RecordingView voiceView;
    public boolean recording;
    public int seconds;
    public boolean permitted;
    public int volume;
    public Handler handler = new Handler(Looper.getMainLooper());

    public VoicePresenter(Context context) {
        this.context = context;
        this.controller = new RecordSession(context.getApplicationContext(), this);
    }

    public Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Runs once a second until recording stops or 60 seconds are reached. Arguments are
            // evaluated left to right, so when seconds is 9 the view receives 9 plus the formatted
            // text for 10.
            if (recording && seconds < 60) {
                if (voiceView != null) {
                    voiceView.updateCountdown(seconds, formatTime(++seconds));
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (voiceView != null) {
                voiceView.updateVolume(volume);
            }
        }
    };

    @Override
    public void onPress(MotionEvent event) {
        startRecording();
    }

    public void startRecording() {
        // The cast requires the presenter to have been built with an Activity context.
        boolean check = checkPermissions((Activity) this.context);
        if (check) {
            if(CallManager.getInstance().isVideoChatting()){
                ToastManager.getInstance().showSafely(context,context.getResources().getString(R.string.xn_toast_chat_video_staring));
                return ;
            }
            if (this.controller != null) {
                this.controller.startRecording();
            }
        }
    }



    public final synchronized void startTimer() {
        // The guard keeps a second onStarted from resetting the count or starting a second chain
        // of ticks.
        if (!recording) {
            seconds = 0;
            recording = true;
            handler.post(timerTick);
        }

    }

    public final synchronized void stopTimer() {
        recording = false;
        seconds = 0;
    }

    @Override
    public void onLevelChanged(final int level) {
        volume = level;
        // The session's polling thread calls this, so the view update is posted to the main
        // thread.
        handler.post(volumeTick);
    }

    @Override
    public void onStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startTimer();
                if (voiceView != null) {
                    voiceView.show();
                }
            }
        });
    }

    @Override
    public void onStopped() {
        // Removing every pending callback first drops queued ticks and volume updates, so none of
        // them run after hide.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopTimer();
                if (voiceView != null) {
                    voiceView.hide();
                    voiceView.updateVolume(0);
                }
            }
        });
    }

    @Override
    public void reset() {
        voiceView = null;
    }

    @Override
    public void attach(RecordingView view, View holder) {
        voiceView = view;
        new TouchGestureListener(holder, this);
    }

    @Override
    public void finishRecording(boolean cancel) {
        // Forwards only while the session reports an active recording, so a release with nothing
        // recording does nothing.
        if (controller != null && controller.isRecording()) {
            controller.finishRecording(cancel);
        }
    }

    @Override
    public void onError() {
        // Clearing permitted makes the next move cancel any recording.
        permitted = false;
        hideUi();
    }

    @Override
    public void onMoveWithin(MotionEvent event) {
        if (permitted && controller.isRecording()) {
            if (voiceView != null) {
                voiceView.showSlideHint();
            }
        } else {
            finishRecording(true);
        }
    }

    public final void hideUi() {

    }

    public final void resetUi() {

    }

    @Override
    public void onReleaseWithin(MotionEvent event) {
        finishRecording(false);
    }

    @Override
    public void onReleaseOutside(MotionEvent event) {
        finishRecording(true);
    }

    @Override
    public void onMoveOutside(MotionEvent event) {
        if (permitted && controller.isRecording()) {
            if (voiceView != null) {
                voiceView.showReleaseHint();
            }
        } else {
            finishRecording(true);
        }
    }

    @Override
    public void onPressIgnored() {
        resetUi();
    }


    public final String formatTime(int timer) {
        // Single digits are padded, so 5 gives 0 : 05 and 42 gives 0 : 42.
        return timer < 10 ? ("0 : 0" + timer) : ("0 : " + timer);
    }

    public final boolean checkPermissions(Activity context) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        int checkResult = ChatSdk.getInstance().checkPermissions(context, 1009, permissions);
        // 50003: permissions granted
        if (checkResult == 50003) {
            this.permitted = true;
        } else {
            // When permissions are not granted, a dialog offers to request them; its confirm
            // changes permitted only after the user acts, so this call returns the flag's current
            // value, which is false unless it was set earlier.
            XNGeneralDialog alertDialog = new XNGeneralDialog(context, R.style.XNDialog);
            alertDialog.builder(alertDialog, context.getResources().getString(R.string.record_note), "下一步", null, new XNGeneralDialog.CustomDialogListener() {
                @Override
                public void confirm(String str) {
                    int requestResult= PermissionChecker.requestPermissions(context,1009,permissions);
                    if(requestResult==50003){
                        VoicePresenter.this.permitted = true;
                    }else{
                        VoicePresenter.this.permitted = false;
                    }
                }

                @Override
                public void onCancel(String str) {

                }
            }).show();
        }
        return this.permitted;
    }

}
