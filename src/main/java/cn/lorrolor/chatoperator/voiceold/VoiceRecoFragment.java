/*
 * Runs the speech-recognition page, where a talk button starts or stops listening on the
 * recognizer from SpeechRecognizerFactory. The recognizer reports back through onStarted,
 * onStopped, onLevelChanged and onError. Those calls set the session's isTouchVoice flag, swap the
 * button between a static image and a looping animation, and pass sound levels to the wave view. A
 * start also notifies the host's VoiceCallback. initData needs the views from createContentView
 * and sets up the recognizer with the SDK session's app key. Any VOICE_RECO_EVENT stops listening,
 * and onDestroyView destroys the recognizer.
 */
package cn.lorrolor.chatoperator.voiceold;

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

import app.popup.ReminderPopup;
import app.voice.RecordSession;

import ui.phone.EventHub;
import ui.phone.SkinHelper;

import app.chat.ChatSdk;
import app.permission.PermissionChecker;

import chat.ui.ChatManager;

import wave.VoiceCallback;

import im.session.ChatSession;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.wave.ShellWaveView;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;

import speech.SpeechRecognizerFactory;
import speech.VoiceRecognitionListener;

public class VoiceRecoFragment extends BaseChatExtensionFragment implements VoiceRecognitionListener, RecordSession.SessionCallback, View.OnClickListener, EventHub.NextListener {

    /**
     * The host notified when recording starts. It stays null when the no-argument constructor is
     * used, and startRecording checks for that.
     */
    public VoiceCallback callback = null;
    public ImageView talkButton;
    public TextView guideTextView;
    public ShellWaveView waveView;
    /**
     * Created by initAnimation on resume and whenever the page becomes visible, and null before
     * that, which is why updateAnimation checks it.
     */
    public AnimationDrawable talkAnimation = null;
    public String recognizedText = "";
    //是否开始录音
    public boolean recording;
    //是否获得权限
    public boolean permissionGranted;
    /**
     * Both onStarted and onStopped post their button changes through this main-looper handler, so
     * the changes apply on the main thread whatever thread the callback runs on.
     */
    public Handler handler3 = new Handler(Looper.getMainLooper());
    /**
     * Shown, anchored to the clicked view, at the start of each recording.
     */
    public ReminderPopup feedbackHelper;

    public VoiceRecoFragment(VoiceCallback callback) {
        this.callback = callback;
    }

    public VoiceRecoFragment() {
    }

    /**
     * Used by the posted runnables to switch the button between its talking and idle states.
     */
    public static void setTalkingState(VoiceRecoFragment voiceRecoFragment, boolean isFade) {
        voiceRecoFragment.updateTalkButton(isFade);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nt_chat_operator_fragment_voice, parent, false);

        talkButton = view.findViewById(R.id.btn_talk);
        guideTextView = view.findViewById(R.id.tv_voice_guide);
        waveView = view.findViewById(R.id.swv);

        feedbackHelper = new ReminderPopup(getContext());
        return view;
    }

    /**
     * On becoming visible, the animation is rebuilt and the button shows its idle image. On
     * becoming hidden, the recognizer is stopped and the recording flag is cleared, so a later
     * click starts a new recording rather than stopping one.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {//可见
            initAnimation();
            updateTalkButton(false);
        } else {//不可见
            recording = false;
            SpeechRecognizerFactory.getRecognizer().stopListening();
        }
    }

    @Override
    public void onArgumentsReady(Bundle arguments) {

    }

    /**
     * Requests storage and microphone permissions with request code 6. The result is kept in
     * permissionGranted and also returned, so onClick can act on it directly.
     */
    public final boolean checkPermissions() {
        String[] strings = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // 50003 means the permissions are granted
        permissionGranted = PermissionChecker.requestPermissions(getActivity(), 6, strings) == 50003;
        return permissionGranted;
    }

    /**
     * Three frames of 500 ms each play in a loop, giving one full cycle every 1500 ms. A new
     * drawable replaces the previous one on each call.
     */
    public final void initAnimation() {
        talkAnimation = new AnimationDrawable();
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking1), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking2), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_talking3), 500);
        talkAnimation.setOneShot(false);
    }

    public final void bindTalkButton() {
        talkButton.setOnClickListener(this);
    }

    public final void showError() {
        guideTextView.setText(getResources().getString(R.string.xn_sdk_voice_failt_recode));
        guideTextView.setTextColor(Color.RED);
    }

    public final void showRecognizing() {
        guideTextView.setTextColor(getResources().getColor(R.color.xn_black));
        guideTextView.setText(getResources().getString(R.string.xn_recognizing));
    }

    /**
     * The button shows the animation while talking and the static start image otherwise.
     * updateAnimation then starts or stops playback to match.
     */
    public final void updateTalkButton(boolean isStartTalk) {
        if (isStartTalk) {
            talkButton.setImageDrawable(talkAnimation);
        } else {
            talkButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_start));
        }
        updateAnimation(isStartTalk);
    }

    public final void resetState() {

    }


    /**
     * Order matters here. If startListening throws, the text reset, host notification, guide text
     * and onStarted are all skipped, and the exception is only printed.
     */
    public final void startRecording(View view) {
        feedbackHelper.showPopup(view);
        try {
            SpeechRecognizerFactory.getRecognizer().startListening();
            recognizedText = "";
            if (callback != null) {
                callback.onRecordStart();
            }
            showRecognizing();
            onStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checking isRunning first means a repeated start does not restart the frames and a repeated
     * stop does nothing.
     */
    public final void updateAnimation(boolean isStartTalk) {
        if (talkAnimation != null) {
            if (isStartTalk) {
                if (!talkAnimation.isRunning()) {
                    talkAnimation.start();
                }
            } else {
                if (talkAnimation.isRunning()) {
                    talkAnimation.stop();
                }
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void initViews() {

    }

    /**
     * Once recognition stops, the button returns to idle and the wave is flattened by passing
     * level 0. The session flag is cleared only when a session exists.
     */
    @Override
    public void onStopped() {
        recording = false;
        sendVisibilityMessage(false);

        handler3.post(new Runnable() {
            public void run() {
                setTalkingState(VoiceRecoFragment.this, false);
                onLevelChanged(0);
            }
        });
        ChatSession session = ChatManager.getInstance().getChatState();
        if (session != null) {
            session.isTouchVoice = false;
        }
    }

    @Override
    public void onLevelChanged(int level) {
        if (waveView != null) {
            // Only levels 0 to 199 reach the wave view. A value such as 250 is dropped, and the
            // wave keeps its previous progress.
            if (level >= 0 && level < 200) {
                waveView.setProgress(level);
            }
        }
    }

    @Override
    public void onStarted() {
        // Without a chat session nothing changes: the flag, the visibility message and the talking
        // animation all depend on it.
        ChatSession state = ChatManager.getInstance().getChatState();
        if (state != null) {
            state.isTouchVoice = true;

            sendVisibilityMessage(true);
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    setTalkingState(VoiceRecoFragment.this, true);
                }
            });
        }
    }

    @Override
    public void initData() {
        // Permissions are requested and the button is wired before the session check, so the page
        // reacts to clicks even when the early return below skips recognizer setup and event
        // registration.
        checkPermissions();
        bindTalkButton();
        guideTextView.setText(R.string.xn_sdk_voice_start_recode);

        app.chat.ChatSession session = ChatSdk.getSession();
        if (session == null) {
            return;
        }

        SpeechRecognizerFactory.getRecognizer().init(getContext(),session.xfyunAppKey,this);

        EventHub.getInstance(ChatConstants.VOICE_RECO_EVENT).addListener(getContext(), this);
    }

    /**
     * The network check comes first. After it the flag toggles: from false it becomes true and
     * recording starts only if permissions are granted, otherwise it falls back to false. From
     * true it becomes false and listening stops, and the button returns to idle when the
     * recognizer calls onStopped.
     */
    @Override
    public void onClick(View v) {

        try {
            if (!ChatSdk.getSession().checkNetState()) {
                showError();
                return;
            }

            recording = !recording;
            if (recording) {
                if (checkPermissions()) {
                    startRecording(v);
                } else {
                    recording = false;
                }
            } else {
                SpeechRecognizerFactory.getRecognizer().stopListening();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recognizer is destroyed together with this view, and every observer of VOICE_RECO_EVENT
     * is removed, not only this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            SpeechRecognizerFactory.getRecognizer().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventHub.getInstance(ChatConstants.VOICE_RECO_EVENT).deleteObservers();
    }

    /**
     * Any VOICE_RECO_EVENT, whatever its code or arguments, stops listening and clears the
     * recording flag.
     */
    @Override
    public void onNext(int what, Object... args) throws Exception {
        try {
            recording = false;
            SpeechRecognizerFactory.getRecognizer().stopListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The idle image and a fresh animation are set before super.onResume, so the button never
        // resumes showing a stale talking state.
        talkButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_voice_btn_stt_start));
        initAnimation();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (talkAnimation != null) {
            talkAnimation.stop();
        }
    }

    /**
     * A recognizer error hides the talking state and clears permissionGranted. The recording flag
     * is not changed here.
     */
    @Override
    public void onError() {
        sendVisibilityMessage(false);
        permissionGranted = false;
        resetState();
    }
}
