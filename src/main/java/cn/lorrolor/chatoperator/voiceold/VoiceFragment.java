/*
 * Hosts up to two voice pages, a voice-message page and a speech-recognition page, in a pager that
 * cannot be swiped, with two text labels above it. initData creates both child fragments and the
 * adapter, then updateTabs chooses which pages to include from the chat window config and the
 * current chat session. Label clicks, page selection and re-showing the fragment keep the
 * highlighted label and the current page matched. The child pages report recording start and end
 * through VoiceCallback, and this fragment locks the pager and hides the labels while a recording
 * runs.
 */
package cn.lorrolor.chatoperator.voiceold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ui.phone.EventHub;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.voice.VoiceMessageFragment;
import cn.lorrolor.uiview.NoScrollViewPager;

import com.lorrolor.xnchatui.R;

import adapter.TabPagerAdapter;

import constant.ChatConstants;

import wave.VoiceCallback;

import chat.ui.ChatManager;

import im.conversation.ImSessionManager;
import im.session.ChatSession;

import config.ChatWindowConfig;

import java.util.ArrayList;

import speech.SpeechRecognizerFactory;

/**
 * Hosts the voice message and speech recognition tabs in one pager. The tab set is rebuilt
 * whenever EVENT_FUNCTION_STATE fires.
 */
public class VoiceFragment extends BaseChatExtensionFragment implements VoiceCallback, View.OnClickListener, ViewPager.OnPageChangeListener, EventHub.NextListener {

    public NoScrollViewPager viewPager;
    public TextView messageTextView, recognitionTextView;
    public ArrayList<Fragment> fragments;
    public TabPagerAdapter pagerAdapter;
    public VoiceMessageFragment messageFragment;
    public VoiceRecoFragment recoFragment;

    @Override
    public void onArgumentsReady(Bundle arguments) {

    }

    @Override
    public void initViews() {
        messageTextView.setOnClickListener(this);
        recognitionTextView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nt_fragment_voice, parent, false);
        viewPager = view.findViewById(R.id.nt_voice_pager);
        messageTextView = view.findViewById(R.id.nt_tv_voice_message);
        recognitionTextView = view.findViewById(R.id.nt_tv_voice_recognition);
        return view;
    }

    /**
     * Rebuilds the page list from scratch, so it must not run before initData has created
     * fragments, pagerAdapter and both child fragments. Each included page is bound to the input
     * field, and the adapter receives the list only after both checks. For example, with
     * voiceEnabled 1, waiterType 3 and a recognizer present, only the recognition page is added
     * and both labels become invisible.
     */
    public final void updateTabs(){
        fragments.clear();
        pagerAdapter.reset();

        ChatSession state = ChatManager.getInstance().getChatState();
        ChatWindowConfig config = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;

        // The message page needs a non-zero voiceEnabled flag and a session waiterType other than
        // 3.
        boolean messageEnabled = config.voiceEnabled != 0 && state.waiterType != 3;
        if (messageEnabled) {
            fragments.add(messageFragment);
            messageFragment.bindHandlerAndInput(1, null, inputEditText);
        }

        // Recognition also needs the factory to supply a recognizer, so a null recognizer drops
        // the page even when the config enables it.
        boolean recognitionEnabled = config.enableVoiceRecognition != 0 && SpeechRecognizerFactory.getRecognizer() != null;
        if (recognitionEnabled) {
            recoFragment.bindHandlerAndInput(1, null, inputEditText);
            fragments.add(recoFragment);
        }

        // A limit equal to the page count keeps every page alive when it is off screen, so
        // switching pages does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The labels appear only when both pages are present, because with one page there is
        // nothing to switch to.
        messageTextView.setVisibility(messageEnabled && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        recognitionTextView.setVisibility(recognitionEnabled && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        pagerAdapter.setFragments(fragments);

        // Index 0 is the first page in the rebuilt list, which is the message page whenever that
        // page is enabled.
        showMessageTab();
    }

    public final void showMessageTab(){
        messageTextView.setTextColor(getResources().getColor(R.color.xn_sdk_voice_select_tv_color));
        recognitionTextView.setTextColor(getResources().getColor(R.color.xn_black));
        viewPager.setCurrentItem(0);
    }

    public final void showRecognitionTab(){
        recognitionTextView.setTextColor(getResources().getColor(R.color.xn_sdk_voice_select_tv_color));
        messageTextView.setTextColor(getResources().getColor(R.color.xn_black));
        viewPager.setCurrentItem(1);
    }

    /**
     * Called with false when a recording starts and with true when it ends. Both labels are hidden
     * while scrolling is off and are shown again only if two pages exist.
     */
    public final void setScrollEnabled(boolean enable){
        if (viewPager!=null){
            viewPager.setScroll(enable);
        }
        messageTextView.setVisibility(enable && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        recognitionTextView.setVisibility(enable && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void initData() {
        super.initData();

        // These objects must exist before updateTabs runs below, because it reads and fills them.
        fragments = new ArrayList<>();
        messageFragment = new VoiceMessageFragment(this);
        recoFragment = new VoiceRecoFragment(this);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);

        // The pager is only there once createContentView has run, so the adapter is attached only
        // in that case.
        if (viewPager!=null){
            viewPager.setAdapter(pagerAdapter);
        }

        updateTabs();

        // The listener is registered after the first build, so each later EVENT_FUNCTION_STATE
        // event rebuilds the pages again through onNext.
        EventHub.getInstance(ChatConstants.EVENT_FUNCTION_STATE).addListener(getContext(),this);
    }

    @Override
    public void onRecordStart() {
        setScrollEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nt_tv_voice_message) {//to message
            showMessageTab();
        } else if (id == R.id.nt_tv_voice_recognition) {//to recognition
            viewPager.setCurrentItem(1);
            showRecognitionTab();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This removes every observer of EVENT_FUNCTION_STATE, not only this fragment.
        EventHub.getInstance(ChatConstants.EVENT_FUNCTION_STATE).deleteObservers();
    }

    @Override
    public void onRecordEnd() {
        setScrollEnabled(true);
    }

    /**
     * When the fragment is shown again, the label colours are set from the class of the current
     * page rather than from its index. The count check avoids calling getItem on an empty page
     * list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (pagerAdapter.getCount()>0){
                Fragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (item instanceof VoiceMessageFragment) {
                    showMessageTab();
                } else if (item instanceof VoiceRecoFragment) {
                    showRecognitionTab();
                }
            }

        }
    }

    @Override
    public void onNext(int what, Object... args) throws Exception {
        // Any EVENT_FUNCTION_STATE event rebuilds the tabs. The event code and arguments are ignored.
        updateTabs();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Only positions 0 and 1 change the label colours. Any other position leaves them unchanged.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i){
            case 0:
                showMessageTab();
                break;
            case 1:
                showRecognitionTab();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
