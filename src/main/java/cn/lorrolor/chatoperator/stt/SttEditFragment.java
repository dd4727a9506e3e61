/*
 * Voice input panel: a talk button toggles recording, while an animated button, a wave view and a
 * guide line reflect the state. Becoming visible resets everything to idle and sends message 6. A
 * tap checks permissions and sends 7 to start, and a second tap stops and sends 8. UI updates that
 * may come from other threads go through mainHandler, while updateTalkButton touches views
 * directly.
 */
package cn.lorrolor.chatoperator.stt;

import app.popup.ReminderPopup;
import app.permission.PermissionChecker;
import app.chat2.ChatSdk;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ui.phone.SkinHelper;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.wave.ShellWaveView;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import speech.VoiceRecognitionListener;

public class SttEditFragment extends BaseChatExtensionFragment implements VoiceRecognitionListener, View.OnClickListener {
    /**
     * True between a tap that starts recording and stopRecording; onClick uses it to choose
     * between start and stop.
     */
    public boolean recording;
    public boolean permissionChecked;
    public boolean permissionGranted;
    public String pendingText = "";
    public ImageView talkButton;
    public TextView guideText;
    public ShellWaveView waveView;
    public ReminderPopup voiceEngine;
    /**
     * Bound to the main looper, so stopRecording and showGuide can be called off the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AnimationDrawable talkAnimation;

    @Override
    public void initViews() {
        // talkButton is set in createContentView, so that must run before this.
        talkButton.setOnClickListener(this);
    }

    @Override
    public void onArgumentsReady(Bundle args) {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.nt_chat_operator_fragment_voice, container, false);
        talkButton = contentView.findViewById(R.id.btn_talk);
        guideText = contentView.findViewById(R.id.tv_voice_guide);
        waveView = contentView.findViewById(R.id.swv);
        voiceEngine = new ReminderPopup(context);
        return contentView;
    }

    @Override
    public void onVisibilityChanged(boolean b) {
        if (b) {
            // Each time the panel is shown it starts idle; prepareAnimation runs before
            // updateTalkButton so that a later start has frames to show.
            recording = false;
            requestStartRecord();
            prepareAnimation();
            updateTalkButton(false);
            showGuide(R.string.xn_sdk_voice_start_recode);
        }
    }

    @Override
    public void onRelease() {

    }

    public final void requestStartRecord() {
        sendMessage(6, 0, 0, this);
    }

    public final boolean checkPermission(){
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // A result of 50003 leads straight to the system request; any other result first shows an
        // explanatory dialog whose confirm makes the same request.
        int code = ChatSdk.getInstance().checkPermissions(getActivity(), 5, permissions);
        if(code == 50003){
            if(PermissionChecker.requestPermissions(getActivity(), 5, permissions) == 50003){
                // permissionGranted is true only when the request also returns 50003.
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }
        } else {
            XNGeneralDialog dialog = new XNGeneralDialog(getActivity(), R.style.XNDialog);
            dialog.builder(dialog, getActivity().getResources().getString(R.string.record_note), "下一步", null,new XNGeneralDialog.CustomDialogListener() {
                @Override
                public void confirm(String inputContent) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                    if(PermissionChecker.requestPermissions(getActivity(), 5, permissions) == 50003){
                        permissionGranted = true;
                    } else {
                        permissionGranted = false;
                    }
                }

                @Override
                public void onCancel(String inputContent) {

                }
            }).show();
        }
        // In the dialog branch the flag changes only when the user confirms, so a tap starts
        // recording only once permissionGranted is true.
        return permissionGranted;
    }

    public final void prepareAnimation() {
        // A fresh three-frame loop, each frame held 500 ms, is built on every show;
        // setOneShot(false) makes it repeat.
        talkAnimation = new AnimationDrawable();
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking1), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking2), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking3), 500);
        talkAnimation.setOneShot(false);
    }

    public final synchronized void stopRecording() {
        // Clears the flag at once, but posts the popup dismissal, the idle button and the zero
        // wave to the main thread.
        recording = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                voiceEngine.dismissPopup();
                updateTalkButton(false);
                waveView.setProgress(0);
            }
        });
    }

    public final void showGuide(final int guideRes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                guideText.setText(guideRes);
                // The failure string is drawn in red and every other guide in black.
                guideText.setTextColor(guideRes == R.string.xn_sdk_voice_failt_recode ? Color.RED : getResources().getColor(R.color.xn_black));
            }
        });
    }

    public final void updateTalkButton(final boolean isTalking) {
        // Not posted, so it must be called on the main thread; onClick and onVisibilityChanged are
        // its callers.
        if (isTalking) {
            talkButton.setImageDrawable(talkAnimation);
        } else {
            talkButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_start));
        }
        updateAnimation(isTalking);
    }

    public final void updateAnimation(final boolean isTalking) {
        // Null until prepareAnimation runs; the isRunning checks avoid restarting a running loop
        // or stopping a stopped one.
        if (talkAnimation != null) {
            if (isTalking && !talkAnimation.isRunning()) {
                talkAnimation.start();
            } else if (!isTalking && talkAnimation.isRunning()) {
                talkAnimation.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!recording) {
            if (!permissionChecked) {
                // While permissionChecked is false, message 6 is sent again before the permission
                // check.
                requestStartRecord();
            }
            if (checkPermission()) {
                // Recording state is set only after permission is held and message 7 is sent;
                // otherwise the tap changes nothing.
                sendMessage(7, 0, 0, null);
                recording = true;
                updateTalkButton(true);
            }
        } else {
            // Stopping resets the UI before message 8 is sent.
            stopRecording();
            sendMessage(8, 0, 0, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the frame loop so it does not keep cycling after the fragment leaves its activity.
        if (talkAnimation != null) {
            talkAnimation.stop();
        }
    }
}
