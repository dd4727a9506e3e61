/*
 * Runs a robot chat screen with a text box that can be edited, keyboard input, a voice recognition
 * panel and two web views for rich content. onCreate binds every view in initViews and then runs
 * initData, which registers for network changes, builds the RobotVoiceController, asks it for
 * service and reloads any snapshot stored in the ChatSdk session. Clicks all go through onClick,
 * which swaps layouts and sends typed or edited text to the controller through setTextContent. The
 * public methods near the end (setTextReceive, updateHypermeida, setMsgLoaded, recognizeError)
 * update the same views from outside. initViews must run before initData, because initData hands
 * voiceWaveView to the controller.
 */
package cn.lorrolor.robotwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.chat.ChatSdk;
import app.webview.ChatWebViewHelper;
import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.chatoperator.wave.RobotWaveView;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import robot.controller.RobotVoiceController;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 机器人对话页面
 */
public class RobotChatActivity extends NBaseActivity implements View.OnClickListener, NBaseActivity.NetworkCallback {
    /**
     * 语音识别与会话控制
     */
    public RobotVoiceController robotManager;
    /**
     * 返回关闭按钮
     */
    public ImageView closeViewButton;
    /**
     * 切换窗口按钮
     */
    public ImageView changeViewButton;
    /**
     * 文本内容输入框
     */
    public EditText robotTextInput;
    /**
     * 编辑启用按钮
     */
    public ImageView editEnableButton;
    /**
     * 键盘输入按钮
     */
    public ImageView keyboardButton;
    /**
     * 语音输入按钮
     */
    public ImageView voiceButton;
    /**
     * 底部功能键group
     */
    public Group funKeyGroup;
    /**
     * 编辑完成按钮
     */
    public TextView editDoneButton;
    /**
     * 文本内容输入框 清除按钮
     */
    public ImageView clearTextButton;
    /**
     * 机器人基本样式 布局
     */
    public ConstraintLayout robotBaseLayout;
    /**
     * 编辑文本样式 布局
     */
    public ConstraintLayout editLayout;
    /**
     * 文本内容显示 文本框
     */
    public TextView contentText;
    /**
     * 语音接听布局
     */
    public ConstraintLayout recognitionLayout;
    /**
     * 语音接听关闭按钮
     */
    public ImageView closeRecognitionButton;
    /**
     * 语音提示 文本框
     */
    public TextView recognitionContentText;
    /**
     * 语音识别结束提示 文本框
     */
    public TextView recognitionTipText;
    /**
     * 语音再说一次按钮
     */
    public ImageView voiceAgainButton;
    /**
     * 再说一次文本框
     */
    public TextView againText;
    /**
     * 再说一次组，group
     */
    public Group recognitionGroup;
    /**
     * 语音识别完成文本框
     */
    public TextView recognizeDoneText;
    /**
     * 机器人语音播放 音谱
     */
    public RobotWaveView voiceWaveView;
    /**
     * 键盘输入布局
     */
    public ConstraintLayout editTextLayout;
    /**
     * 超文本框
     */
    public SafeWebView hyperMediaWebView;
    /**
     * 键盘工具组
     */
    public ConstraintLayout funEditLayout;
    /**
     * 输入内容 单元文本框
     */
    public EditText inputContentEdit;
    /**
     * 键盘收起按钮
     */
    public ImageView keyboardIconButton;
    /**
     * 文本输入 发送按钮
     */
    public ImageView sendButton;
    /**
     * 折叠与展开语音键盘按钮
     */
    public ImageView scrollButton;
    /**
     * 文本输入组个 折叠与展开语音键盘按钮
     */
    public ImageView voiceSmallButton;
    /**
     * 网络提示 布局
     */
    public ConstraintLayout networkTipLayout;
    /**
     * 会话返回提示 布局
     */
    public ConstraintLayout loadingLayout;
    /**
     * 会话取消按钮
     */
    public ImageView closeLoadingButton;
    /**
     * 机器人会话内容显示webview
     */
    public SafeWebView contentWebView;
    /**
     * 机器人会话内容限制数字
     */
    public int maxChars = 12;

    /**
     * Static accessors that return another instance's fields, which are set only after initViews
     * has run on that instance.
     */
    public static ConstraintLayout getEditLayout(RobotChatActivity robotChatActivity) {
        return robotChatActivity.editLayout;
    }

    public static ImageView getEditEnableButton(RobotChatActivity robotChatActivity) {
        return robotChatActivity.editEnableButton;
    }

    public static ConstraintLayout getLoadingLayout(RobotChatActivity robotChatActivity) {
        return robotChatActivity.loadingLayout;
    }

    /**
     * 关闭语音识别页面
     */
    public void closeRecognitionView() {
        recognitionLayout.setVisibility(View.GONE);
        robotBaseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_robot_chatwindow;
    }

    /**
     * Does nothing when snapUrl is empty. Otherwise it builds a ChatWebViewHelper over
     * hyperMediaWebView, and only templateId 10 also stores the pair through the controller;
     * initData passes 10 when it reloads the session snapshot.
     */
    public void loadSnap(String snapUrl, String snapHtml, int templateId) {
        if (!TextUtils.isEmpty(snapUrl)) {
            new ChatWebViewHelper(hyperMediaWebView, snapUrl, snapHtml);
            if (templateId == 10) {
                robotManager.saveSnap(snapUrl, snapHtml);
            }
        }
    }

    /**
     * Counts a CJK character as one unit and any other char as half a unit, then compares the
     * total with maxChars. With maxChars 12, twenty CJK characters give 20 > 12, so the result is
     * the first min(12 + 0, 20) = 12 characters plus "...". Ten CJK characters plus 6 letters give
     * 10 + 3 = 13 > 12, and the cut is at min(12 + 6, 16) = 16. Empty text gives 0 and comes back
     * unchanged.
     */
    public final String abbreviateText(String originalText) {
        int chineseCount = countChineseChars(originalText);
        int englishCount = originalText.length() - chineseCount;
        int effectiveLength = chineseCount + englishCount / 2;

        if (effectiveLength > maxChars) {
            return originalText.substring(0, Math.min(maxChars + englishCount, originalText.length())) + "...";
        }

        return originalText;
    }

    /**
     * Matches single characters from U+4E00 to U+9FA5 and counts the matches; the pattern is
     * compiled again on every call.
     */
    public final int countChineseChars(String text) {
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]");
        Matcher matcher = pattern.matcher(text);
        int count = 0;

        // Count Chinese characters
        while (matcher.find()) {
            count++;
        }

        return count;
    }

    /**
     * peekDecorView returns null before the window has a decor view, and then there is no window
     * token to hide the soft keyboard from, so the method does nothing.
     */
    public final void hideKeyboard() {
        View currentFocusView = getWindow().peekDecorView();
        if (currentFocusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Clearing robotManager after destroy makes the null check in onDestroy skip a second destroy
     * when finish leads to onDestroy.
     */
    public final void exitChat() {
        robotManager.destroy();
        robotManager = null;
        finish();
    }

    /**
     * Each branch is chosen by the clicked view's id. Most branches only change visibility; three
     * of them call the controller.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_close_view) {
            exitChat();
        } else if (viewId == R.id.btn_change_view) {

        } else if (viewId == R.id.btn_edit_enable) {
            // Editing mode: makes the text box editable and gives editLayout a background. The
            // text watcher reads that background to keep the edit button hidden while editing.
            robotTextInput.setFocusableInTouchMode(true);
            robotTextInput.setEnabled(true);
            editEnableButton.setVisibility(View.GONE);
            clearTextButton.setVisibility(View.VISIBLE);
            editDoneButton.setVisibility(View.VISIBLE);
            editLayout.setBackgroundResource(R.drawable.robot_content_shape);
        } else if (viewId == R.id.btn_keyboard) {
            toggleVisibility(editTextLayout);
            voiceSmallButton.setVisibility(View.VISIBLE);
            funKeyGroup.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_voice) {
            // The voice panel replaces the base layout only when the controller reports that
            // recognition started.
            if (!robotManager.startVoiceRecognition()) {
                return;
            }
            recognitionLayout.setVisibility(View.VISIBLE);
            robotBaseLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_voice_small) {
            // Undoes the btn_keyboard branch. It hides the keyboard panel and the soft keyboard
            // and brings back the bottom function keys.
            toggleVisibility(editTextLayout);
            hideKeyboard();
            voiceSmallButton.setVisibility(View.GONE);
            funKeyGroup.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.btn_close_view_recognition) {
            recognitionLayout.setVisibility(View.GONE);
            robotBaseLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.btn_voice_again) {
            if (!robotManager.startVoiceRecognition()) {
                return;
            }
            // Undoes the state left by recognizeError: hides the retry group and shows the done
            // text, the wave view and the prompt again.
            recognitionGroup.setVisibility(View.INVISIBLE);
            recognizeDoneText.setVisibility(View.VISIBLE);
            voiceWaveView.setVisibility(View.VISIBLE);
            recognitionContentText.setText(R.string.robot_recegnition_content);
        } else if (viewId == R.id.btn_keyboard_icon) {

        } else if (viewId == R.id.btn_scroll) {
            toggleVisibility(funEditLayout);
        } else if (viewId == R.id.btn_edit_done) {
            // Disable editing after done
            robotTextInput.setFocusableInTouchMode(false);
            robotTextInput.setEnabled(false);
            editEnableButton.setVisibility(View.VISIBLE);
            editDoneButton.setVisibility(View.GONE);
            clearTextButton.setVisibility(View.GONE);
            // A null background means the box is out of editing mode, and the text watcher tests
            // for that. Setting the text in setTextContent then fires the watcher, which can show
            // the edit button again.
            editLayout.setBackground(null);
            String content = robotTextInput.getText().toString();
            setTextContent(content, 1);
        } else if (viewId == R.id.btn_send) {
            // Trimmed text that is empty is ignored. The input is cleared before the content is
            // sent as type 2.
            String content = inputContentEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                inputContentEdit.setText("");
                hideKeyboard();
                setTextContent(content, 2);
            }
        } else if (viewId == R.id.iv_clear_text) {
            robotTextInput.setText("");
            clearTextButton.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_recognize_done) {
            // The loading layout stays up after the recognition panel closes, until setMsgLoaded
            // or the loading close button hides it.
            loadingLayout.setVisibility(View.VISIBLE);
            robotManager.stopVoiceRecognition();
            closeRecognitionView();
        } else if (viewId == R.id.btn_close_view_loading) {
            loadingLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_close_view) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On any configuration change that reaches this method, the activity stores the
        // application context in ChatSdk.appContext and finishes rather than rebuilding its views.
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = getApplicationContext();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        // The null guard covers the case where exitChat already destroyed the controller.
        if (robotManager != null) {
            robotManager.destroy();
            robotManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onERROR() {
        // The network tip is shown only on error; the mobile and Wi-Fi callbacks both hide it.
        showNetworkTip();
    }

    @Override
    public void onMOBILE() {
        hideNetworkTip();
    }

    @Override
    public void onWIFI() {
        hideNetworkTip();
    }

    public final void initData() {
        // The controller gets the wave view and template id before requestService is called. A
        // failure while reading the template id is only printed, so the service request still
        // happens.
        registerNetworkListener(this);
        robotManager = new RobotVoiceController(this);
        robotManager.setWaveView(voiceWaveView);
        try {
            // getStringExtra returns null when the intent has no such extra, and that null is
            // passed on to setTemplateId.
            String templateId = getIntent().getStringExtra("templateId");
            robotManager.setTemplateId(templateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        robotManager.requestService();
        try {
            // requireNonNull throws when there is no session, and the catch below absorbs it, so a
            // missing session just skips the snapshot.
            if (!TextUtils.isEmpty(Objects.requireNonNull(ChatSdk.getSession()).snapHtml)) {
                loadSnap( ChatSdk.getSession().snapUrl, ChatSdk.getSession().snapHtml,10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        // Initialize 返回关闭按钮
        closeViewButton = (ImageView) findView(R.id.btn_close_view);
        closeViewButton.setOnClickListener(this);

        // Initialize 切换窗口按钮
        changeViewButton = (ImageView) findView(R.id.btn_change_view);
        changeViewButton.setOnClickListener(this);
        // The switch-window button is hidden from the start, so its click branch is not reached
        // through this view.
        changeViewButton.setVisibility(View.GONE);

        // Initialize 文本内容输入框
        robotTextInput = (EditText) findView(R.id.et_robot_text);
        // This overwrites the default of 12 in maxChars with the ems limit of the EditText.
        maxChars = robotTextInput.getMaxEms();
        // The watcher reads editLayout, which is assigned further down. This works because the
        // watcher only runs when the text changes after setup.
        robotTextInput.addTextChangedListener(textWatcher);

        // Initialize 编辑启用按钮
        editEnableButton = (ImageView) findView(R.id.btn_edit_enable);
        editEnableButton.setOnClickListener(this);

        // Initialize content 显示web
        contentWebView = (SafeWebView) findView(R.id.swv_content);

        // Initialize 键盘输入按钮
        keyboardButton = (ImageView) findView(R.id.btn_keyboard);
        keyboardButton.setOnClickListener(this);


        // Initialize 语音输入按钮
        voiceButton = (ImageView) findView(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        // Initialize 折叠与展开语音键盘按钮
        voiceSmallButton = (ImageView) findView(R.id.btn_voice_small);
        voiceSmallButton.setOnClickListener(this);

        // Initialize 底部功能键group
        funKeyGroup = (Group) findView(R.id.group_fun_key);

        // Initialize 编辑完成按钮
        editDoneButton = (TextView) findView(R.id.btn_edit_done);
        editDoneButton.setOnClickListener(this);

        // Initialize 清除编辑按钮
        clearTextButton = (ImageView) findView(R.id.iv_clear_text);
        clearTextButton.setOnClickListener(this);

        // Initialize 机器人基本样式布局
        robotBaseLayout = (ConstraintLayout) findView(R.id.cl_robot_base);

        // Initialize 编辑模式布局
        editLayout = (ConstraintLayout) findView(R.id.cl_edit);

        // Initialize 文本内容显示 文本框
        contentText = (TextView) findView(R.id.tv_content);

        // Initialize 语音接听布局
        recognitionLayout = (ConstraintLayout) findView(R.id.cl_recognition);

        // Initialize 语音接听布局关闭按钮
        closeRecognitionButton = (ImageView) findView(R.id.btn_close_view_recognition);
        closeRecognitionButton.setOnClickListener(this);

        // Initialize 语音接听布局 文本框
        recognitionContentText = (TextView) findView(R.id.tv_recognition_content);

        // Initialize 语音接听布局 提示文本框
        recognitionTipText = (TextView) findView(R.id.tv_recognition_tip);

        // Initialize 语音接听再说一次按钮
        voiceAgainButton = (ImageView) findView(R.id.btn_voice_again);
        voiceAgainButton.setOnClickListener(this);

        // Initialize 语音接听再说一次文本框
        againText = (TextView) findView(R.id.tv_again);

        // Initialize 语音接听再说一次组
        recognitionGroup = (Group) findView(R.id.group_recognition);

        // Initialize 语音接听完成文本框
        recognizeDoneText = (TextView) findView(R.id.tv_recognize_done);
        recognizeDoneText.setOnClickListener(this);

        // Initialize 语音接听音谱
        voiceWaveView = (RobotWaveView) findView(R.id.voice_wave);

        // Initialize 超文本框
        hyperMediaWebView = (SafeWebView) findView(R.id.swv_hyper_media);

        // Initialize 键盘收起按钮
        keyboardIconButton = (ImageView) findView(R.id.btn_keyboard_icon);
        keyboardIconButton.setOnClickListener(this);

        // Initialize 输入框
        inputContentEdit = (EditText) findView(R.id.et_input_content);

        // Initialize 键盘工具组
        funEditLayout = (ConstraintLayout) findView(R.id.group_fun_edit);

        // Initialize 折叠与展开键盘工具组
        scrollButton = (ImageView) findView(R.id.btn_scroll);
        scrollButton.setOnClickListener(this);

        // Initialize 键盘布局
        editTextLayout = (ConstraintLayout) findView(R.id.cl_edit_text);

        // Initialize 发送按钮
        sendButton = (ImageView) findView(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // Initialize 网络提示布局
        networkTipLayout = (ConstraintLayout) findView(R.id.cl_network_tip);

        // Initialize 加载布局
        loadingLayout = (ConstraintLayout) findView(R.id.cl_heper_loading);

        // Initialize 加载布局关闭按钮
        closeLoadingButton = (ImageView) findView(R.id.btn_close_view_loading);
        closeLoadingButton.setOnClickListener(this);
    }

    /**
     * Shows the retry group and an apology in place of the prompt, and hides the done text and the
     * wave view until the voice-again click restores them.
     */
    public void recognizeError() {
        recognitionGroup.setVisibility(View.VISIBLE);
        recognitionContentText.setText("抱歉, 未能识别您说的内容");
        recognizeDoneText.setVisibility(View.INVISIBLE);
        voiceWaveView.setVisibility(View.INVISIBLE);
    }

    public final TextWatcher textWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The edit button shows only when the trimmed text is not empty and editLayout has no
            // background, which means the box is not in editing mode. Whitespace-only text hides
            // it.
            String robotTextString = s.toString().trim();
            Drawable backgroundDrawable = editLayout.getBackground();
            if(!TextUtils.isEmpty(robotTextString) && backgroundDrawable==null){
                editEnableButton.setVisibility(View.VISIBLE);
            }else{
                editEnableButton.setVisibility(View.GONE);
            }
        }
    };

    public final void hideNetworkTip() {
        networkTipLayout.setVisibility(View.GONE);
    }

    public void setMsgLoaded() {
        // The post runs on loadingLayout's handler, so the layout hides one second after this
        // call. It also hides if the user closed it earlier.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * 设置文本内容，并在需要时发送给机器人
     *
     * @param receiveContent 自定义展示文本内容
     * @param type           1为文本输入框，2为键盘输入，6为不发送
     */
    public void setTextContent(String receiveContent, int type) {
        // The box shows the abbreviated text, but the controller receives the full receiveContent.
        // The loading layout is shown for every type, including 6, which sends nothing.
        robotTextInput.setText(abbreviateText(receiveContent));
        loadingLayout.setVisibility(View.VISIBLE);
        if(6!=type){
            robotManager.sendTextMessage(receiveContent);
        }
    }

    public void setTextReceive(String text) {
        // Plain text replaces the web content; updateHypermeida makes the opposite switch.
        contentWebView.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(text);
    }

    public final void showNetworkTip() {
        networkTipLayout.setVisibility(View.VISIBLE);
    }

    public final void toggleVisibility(View view) {
        // Only VISIBLE counts as shown, so a view that is INVISIBLE or GONE becomes VISIBLE.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void updateHypermeida(String url, String html) {
        // Both url and html must be non-empty; otherwise whichever view was showing stays as it
        // is.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(html)) {
            new ChatWebViewHelper(contentWebView, url, html);
            contentWebView.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        }
    }
}
