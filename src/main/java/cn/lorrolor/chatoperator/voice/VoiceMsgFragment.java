/*
 * Passive hold-to-talk panel that a VoicePresenter drives through the RecordingView methods.
 * onActivityCreated builds the presenter and attaches it to this view and the talk button. From
 * then on the presenter calls show, hide, the hint methods, updateCountdown and updateVolume to
 * update the hint text, animated button, timer text and wave view. The fragment itself only
 * forwards two lifecycle events: hiding asks the presenter to finish recording, and onRelease
 * resets it.
 */
package cn.lorrolor.chatoperator.voice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.voice.RecordingView;
import app.voice.VoiceViewController;
import app.voice.VoicePresenter;

import ui.phone.SkinHelper;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.wave.ShellWaveView;

import com.lorrolor.xnchatui.R;

/**
 * 语音消息
 */
public class VoiceMsgFragment extends BaseChatExtensionFragment implements RecordingView {
    private ImageView          talkButton;
    private TextView timeText;
    private TextView guideText;
    private ShellWaveView waveView;
    private AnimationDrawable  talkAnimation;
    /**
     * Null until onActivityCreated, so onVisibilityChanged and onRelease check it first.
     */
    private VoiceViewController presenter;





    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.nt_chat_operator_fragment_voice, container, false);
        talkButton = contentView.findViewById(R.id.btn_talk);
        timeText = contentView.findViewById(R.id.tv_voice_time);
        guideText = contentView.findViewById(R.id.tv_voice_guide);
        waveView = contentView.findViewById(R.id.swv);
        return contentView;
    }



    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            // Rebuilds the animation each time the panel becomes visible, then shows the static
            // idle icon.
            initAnimation();
            updateTalkIcon(false);
        } else {
            if(presenter != null) {
                // Hiding the panel asks the presenter to finish any recording, passing true.
                presenter.finishRecording(true);
            }
        }
    }

    @Override
    public void onRelease() {
        if(presenter != null) {
            presenter.reset();
        }
    }

    /**初始化动画资源*/
    private void initAnimation() {
        talkAnimation = new AnimationDrawable();
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking1), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking2), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking3), 500);
        talkAnimation.setOneShot(false);
    }

    /** 切换动画 */
    private void updateTalkIcon(boolean talking){
        if (talking) {
            // The animated drawable is set before toggleAnimation starts it. In the idle case the
            // first frame is shown as a static image.
            talkButton.setImageDrawable(talkAnimation);
        } else {
            talkButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking1));
        }
        toggleAnimation(talking);
    }

    /**
     * 切换动画
     */
    private void toggleAnimation(boolean recording) {
        if (talkAnimation != null) {
            // Checking isRunning avoids restarting or stopping the frames twice when the state
            // repeats.
            if (recording && !talkAnimation.isRunning()) {
                talkAnimation.start();
            } else if (!recording && talkAnimation.isRunning()) {
                talkAnimation.stop();
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (talkAnimation != null) {
            talkAnimation.stop();
        }
    }






    @Override
    public void initData() {
        initAnimation();
        // Sets the press-to-talk hint that shows before any gesture.
        guideText.setText(R.string.xn_sdk_presstalk);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new VoicePresenter(getActivity());
        // attach receives talkButton, which createContentView assigns. The presenter then drives
        // this fragment through the RecordingView methods below.
        presenter.attach(this,talkButton);
    }

    // update view
    @Override
    public void updateCountdown(int seconds, String timeString) {
        // seconds is not used; the presenter supplies the formatted text.
        timeText.setText(timeString);
    }

    @Override
    public void updateVolume(int volume) {
        // Levels outside 0 to 199 are dropped, not clamped.
        if (waveView != null && volume >= 0 && volume < 200) {
            waveView.setProgress(volume);
        }
    }

    @Override
    public void show() {
        // Entering the talking state switches the hint to xn_sdk_loosestop and starts the button
        // animation.
        guideText.setText(R.string.xn_sdk_loosestop);
        updateTalkIcon(true);

    }

    @Override
    public void showReleaseHint() {
        guideText.setText(R.string.xn_releasetotalk);
    }

    @Override
    public void showSlideHint() {
        guideText.setText(R.string.xn_fingerslip_totalk);
    }


    @Override
    public void hide() {
        // Undoes show: restores the default hint and idle icon and clears the time.
        guideText.setText(R.string.xn_sdk_presstalk);
        updateTalkIcon(false);
        timeText.setText("");

    }

}
