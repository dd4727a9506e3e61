/*
 * Implements the chat input bar as a custom FrameLayout: a text field, send, plus, emoji and voice
 * buttons, a speech-to-text mode, a function grid, a suggestion list and a panel that hosts one
 * extension fragment at a time. After attachToActivity builds everything, every layout change runs
 * through currentMode: setExtensionStatus or onGlobalLayout sets it, and applyModeChange pushes it
 * to the keyboard, panel height, button icons, fragments, grid and speech engine. The hosted
 * fragments and grid adapter talk back through uiHandler messages. Typed text feeds the suggestion
 * searchers, and sending goes through ChatManager, in paged batches for long text.
 */
package cn.lorrolor.chatoperator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.voice.RecordingView;
import app.voice.VoicePopupView;
import app.voice.VoicePresenter;
import app.voice.VoiceViewController;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.input.InputState;
import app.chat.solvemex.SolveMex;
import app.callback2.ImageListener;
import config.ChatWindowConfig;
import im.conversation.ImSessionManager;
import constant.ChatConstants;
import app.intelligent.IntelligentAdapter;
import app.intelligent.IntelligentSearcher;
import app.intelligent.SearchListenerHolder;
import app.network.ThreadPoolManager;
import app.permission.PermissionChecker;
import app.ui.KeyboardUtils;
import app.util.CountdownScheduler;
import app.util.ScreenUtil;
import app.util.ToastManager;
import chat.plus.FunctionItem;
import chat.grid.ChatBottomGridAdapter;
import chat.ui.ChatFunctionManager;
import chat.ui.ChatManager;
import solvemex.SolveMexManager;
import input.guide.GuideResult;
import input.guide.InputEditView;
import input.guide.InputGuideAdapter;
import input.guide.InputGuidePresenter;
import input.guide.InputGuideView;
import logging.Logger;
import speech.SpeechRecognizer;
import speech.SpeechRecognizerFactory;
import speech.VoiceRecognitionListener;
import ui.phone.EventHub;
import ui.phone.SkinHelper;
import call.CallManager;

import cn.lorrolor.chatoperator.album.CameraSelectFragment;
import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.base.EmptyFragment;
import cn.lorrolor.chatoperator.emoji.EmojiFragment;
import cn.lorrolor.chatoperator.plus.PlusFuncFragment;
import cn.lorrolor.chatoperator.stt.SttEditFragment;
import cn.lorrolor.chatoperator.util.IpFuncContainer;
import cn.lorrolor.chatoperator.view.ColumnView;
import cn.lorrolor.chatoperator.voice.VoiceMsgFragment;
import cn.lorrolor.chatoperator.wave.JDWaveView;
import cn.lorrolor.conversationsum.ConversationSumOftenActivity;
import cn.lorrolor.evaluation.EvaluationActivity;
import cn.lorrolor.solvemex.SolveMexActivity;
import cn.lorrolor.solvemex.Intelligent.NIntelligentInputActivity;
import cn.lorrolor.interacHistory.NtInteractActivity;
import cn.lorrolor.nsettings.NtSettingsActivity;
import cn.lorrolor.trail.LorrolorTrailActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;
import cn.lorrolor.video.RecordVideoActivity;

import com.lorrolor.xnchatui.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the listener for images, speech recognition, voice-recording UI, input guides, layout
 * changes, clicks, hub events and search results, so outside components call back into this view
 * directly.
 */
public class ChatOperator extends FrameLayout implements ImageListener, VoiceRecognitionListener, RecordingView, InputEditView<InputGuideView>, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, EventHub.NextListener, SearchListenerHolder.SearchListener {

    public Context context;
    public FragmentActivity activity;
    public EditText editText;
    public Button sendButton;
    public ImageView sendButton2;
    public ImageView plusButton;
    public ImageView emojiButton;
    public ImageView voiceButton;
    public ImageView transferButton;
    /**
     * Pixel height of the extension panel when open; it starts from the saved keyboard height and
     * is updated from onGlobalLayout.
     */
    public int panelHeight;
    public IpFuncContainer extensionContainer;
    public InputMethodManager inputMethodManager;
    public FragmentManager fragmentManager;
    /**
     * Maps each input state to the fragment shown for it; HIDE, INPUT, VOICE and STT_SEND all
     * share one empty fragment.
     */
    public Map<InputState, BaseChatExtensionFragment> fragmentMap;
    public JDWaveView waveView;
    public ImageView sttDirectButton;
    public ColumnView sttColumnView;
    public SpeechRecognizer sttEngine;
    public AnimationDrawable sttAnimation;
    public VoiceViewController talkHelper;
    public VoicePopupView talkListener;
    /**
     * Press-to-talk label, swapped with the edit container in VOICE mode and retitled by the
     * recording callbacks.
     */
    public TextView voiceRecordText;
    /**
     * True when the configured speech mode sends results directly (STT_SEND), false when they go
     * to an editable panel (STT_EDIT).
     */
    public boolean sttSendMode;
    public boolean sttListening;
    /**
     * Guards the one-time setup in resumeOperator.
     */
    public boolean initialized;
    public boolean hasPermission;
    public GridView functionGrid;
    public ChatBottomGridAdapter gridAdapter;
    /**
     * Last keyboard height seen by onGlobalLayout; layout passes that report the same height are
     * ignored.
     */
    public int lastLayoutHeight;
    public ImageView plusKfButton;
    public RelativeLayout plusVisitorLayout;

    /**
     * The state the bar is actually in; all view refreshes read it.
     */
    public InputState currentMode = InputState.HIDE;
    /**
     * Remembers whether the bar is in text mode or direct speech mode. It is not changed by PLUS,
     * HIDE or STT_EDIT, so closing a panel returns to the right layout.
     */
    public InputState inputMode = InputState.INPUT;
    /**
     * While true, setExtensionStatus ignores every mode change, so recording cannot be interrupted
     * by panel switches.
     */
    public boolean recording;
    public View.OnTouchListener editTouchListener;
    /**
     * Passed as the guide list whenever the guide adapter is cleared; nothing here adds to it.
     */
    public final List<String> selectedItems = new ArrayList<>();
    public View editContainer;
    public ListView guideListView;
    public View anchorView;

    public InputGuideAdapter guideAdapter;//智能引导数据集合
    public InputGuideView quickReplyController;//智能引导语管理类

    /**
     * 自带的 影音常用
     */
    public IntelligentAdapter solveMexAdapter;
    public List<SolveMex> solveMexList;


    /**
     * Drives the paged sending of long messages after the confirmation dialog.
     */
    public final CountdownScheduler uploadHelper = new CountdownScheduler();
    public OnEditClickListener editClickListener;

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (quickReplyController != null) {
                    quickReplyController.onTextChanged(s.toString());
                }
                IntelligentSearcher.getInstance().search(s.toString());
                sendTypedInput(s);
            } else {
                if (ChatSdk.logLevel == 2) {
                    refreshGuideList();
                } else {
                    IntelligentSearcher.getInstance().search("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int length = s.toString().trim().length();
                if (Objects.requireNonNull(ChatSdk.getSession()).functype == 0) {
                    if (length != 0) {
                        sendButton2.setVisibility(VISIBLE);
                    } else {
                        sendButton2.setVisibility(VISIBLE);
                    }
                } else if (length != 0) {
                    sendButton.setVisibility(VISIBLE);
                    plusButton.setVisibility(GONE);
                } else {
                    sendButton.setVisibility(VISIBLE);
                    plusButton.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. Fragments
     * and the grid adapter post here: 0 hides the panel, 2 sets text, 3 toggles toward keyboard
     * input, 4 sets a state, 5 sets recording (arg1 0 means on), 6 replaces the recognition
     * listener, 7 and 8 start and stop speech, 9 stops listening and clears guides.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideExtensionPanel();
                    break;
                case 2:
                    setTextToEdit((String) msg.obj);
                    break;
                case 3:
                    switchModeToInput((InputState) msg.obj);
                    break;
                case 4:
                    setExtensionStatus((InputState) msg.obj);
                    break;
                case 5:
                    setRecording(msg.arg1 == 0);
                    break;
                case 6:
                    // Without an engine there is nothing to attach the listener to, so the message
                    // is dropped.
                    if (sttEngine == null) {
                        return;
                    }
                    if (msg.obj instanceof VoiceRecognitionListener) {
                        sttEngine.setRecognitionListener((VoiceRecognitionListener) msg.obj);
                    }
                    break;
                case 7:
                    startStt();
                    break;
                case 8:
                    stopStt();
                    break;
                case 9:
                    if (sttEngine != null) {
                        sttEngine.stopListening();
                    }
                    refreshGuideList();
                    break;
            }
        }
    };
    public final List<FunctionItem> extensionItems = new ArrayList<>();
    /**
     * 发送文字弹出 dialog 需要
     */
    public final XNGeneralDialog.CustomDialogListener sendConfirmListener = new XNGeneralDialog.CustomDialogListener() {
        @Override
        public void confirm(String str) {
            // Resetting first stops the pages of an earlier long message from mixing with this
            // one.
            uploadHelper.reset();
            // The text is captured here because the field is cleared at the end of confirm, before
            // the later ticks run.
            final String content = editText.getText().toString();
            int pages = content.length() / 400;
            final int pageCount = pages + (content.length() % 400 == 0 ? 0 : 1);
            uploadHelper.startTicking(500, pageCount, new CountdownScheduler.ProgressListener() {
                @Override
                public void onProgress(int page) {
                    try {
                        // The last page runs to the end of the text, because it may be shorter
                        // than 400 characters.
                        if (page == pageCount) {
                            ChatManager.getInstance().sendTextMessage(content.substring((page - 1) * 400, content.length()));
                        } else {
                            ChatManager.getInstance().sendTextMessage(content.substring((page - 1) * 400, page * 400));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cleared right after scheduling; the pending pages read from the captured content,
            // not from the field.
            editText.setText("");
        }

        @Override
        public void onCancel(String str) {

        }
    };

    public ChatOperator(@NonNull Context context) {
        super(context);
    }

    public ChatOperator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatOperator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 录音中、按住说话中、排队中或视频通话中时拦截点击
     */
    public final boolean isSttBlocked(View targetView) {
        // Checks run in order: local recording, press-to-talk on the session, queuing with
        // waiterType 1 (the only case that shows a toast), then an active video call. A true
        // result makes onClick ignore the button.
        im.session.ChatSession state = ChatManager.getInstance().getChatState();
        if (recording) {
            return true;
        }
        if (state.isTouchVoice) {
            return true;
        }
        if (state.isQueuing && state.waiterType == 1) {
            ToastManager.getInstance().showSafely(getContext().getApplicationContext(), getContext().getResources().getString(R.string.xn_queuing_toast));
            return true;
        }
        return CallManager.getInstance().isVideoChatting();
    }

    /**
     * Picks the speech state that fits the configured mode.
     */
    private InputState getSttStatusByMode() {
        return sttSendMode ? InputState.STT_SEND : InputState.STT_EDIT;
    }

    private void setExtensionStatus(InputState state) {
        // A null state or an active recording leaves currentMode and the views unchanged.
        if (state == null || recording) {
            return;
        }
        currentMode = state;
        applyModeChange();
    }

    public final void updateInputFocus() {
        // Only INPUT shows the soft keyboard; every other state hides it, so panels and the
        // keyboard are never open together.
        if (InputState.INPUT.equals(currentMode)) {
            showInputField();
        } else {
            hideSoftInput();
        }
    }

    public final void resizeGuideList(final int itemCount) {
        // Posted so the new height is applied after any pending layout pass. Each row is 42dp:
        // with three items at density 2.0, height is 3 × (int)(84 + 0.5) = 252px.
        guideListView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = guideListView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = dpToPx(guideListView.getContext(), 42) * itemCount;
                guideListView.setLayoutParams(layoutParams);
            }
        });
    }

    public final void notifyGridMode() {
        // Keeps the grid's selected item in step with currentMode; the grid may not exist for
        // sessions that skip initGridAdapter.
        ChatBottomGridAdapter adapter = gridAdapter;
        if (adapter != null) {
            adapter.setSelectedType(currentMode);
        }
    }

    public final void showInputFieldNow() {
        showInputField();
    }

    /**
     * 涉及到UiHandler 优化 注意具体细节
     */
    public final void refreshFunctionSwitches() {
        // Reads the session, chat state and window config; it does nothing unless session and
        // state are both present.
        final ChatSession session = ChatSdk.getSession();
        im.session.ChatSession state = ChatManager.getInstance().getChatState();
        final ChatWindowConfig config = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;
        if (session == null) {
            return;
        }
        if (state == null) {
            return;
        }
        // waiterType 3 and the config's transfer flag drive which menu items and which transfer
        // button are offered.
        final boolean isReconnecting = (state.waiterType == 3);
        final boolean hasTransferFlag = config != null && config.transferEnabled == 1;
        // When maxCacheSize is 0 the transfer option is left out of the menu and shown as a
        // separate button only if both flags are set. Otherwise it goes into the menu instead.
        if (ChatSdk.maxCacheSize == 0) {
            refreshExtensionMenu(isReconnecting, false);
            transferButton.setVisibility(isReconnecting && hasTransferFlag ? VISIBLE : GONE);
        } else {
            refreshExtensionMenu(isReconnecting, hasTransferFlag);
        }

        // Posted to the UI handler so the grid visibility changes on the view's thread. It hides
        // the grid in the waiterType 3 case for functype 0.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Objects.requireNonNull(ChatSdk.getSession()).functype == 0) {
                    functionGrid.setVisibility(isReconnecting ? GONE : VISIBLE);
                }
            }
        });
    }

    public final void notifyEditClick() {
        // Listeners are not told about edit clicks while the bar is hidden.
        if (InputState.HIDE.equals(currentMode) || editClickListener == null) {
            return;
        }
        editClickListener.onEditClick();
    }

    /**
     * Toggles between targetMode and the collapsed state; used by the plus button when the bar is
     * in text mode.
     */
    public final void switchModeToHide(InputState targetMode) {
        switchMode(targetMode, InputState.HIDE);
    }

    public final void sendTextMessage(final String text) {
        // Limits: over 1000 characters shows a toast and sends nothing; 401–1000 asks for
        // confirmation and then sends in pages; 400 or fewer is sent at once and the field
        // cleared. For example, 600 characters opens the dialog.
        if (text.length() > 1000) {
            ToastManager.getInstance().showSafely(getContext().getApplicationContext(), getContext().getResources().getString(R.string.xn_inputtext_size));
        } else if (text.length() > 400) {
            String content = getResources().getString(R.string.xn_app_more_text);
            String confirm = getResources().getString(R.string.xn_custom_send);
            String cancel = getResources().getString(R.string.xn_cancel);
            final XNGeneralDialog dlg = new XNGeneralDialog(activity, R.style.XNDialog);
            dlg.builder(dlg, content, confirm, cancel, sendConfirmListener).show();
        } else {
            ChatManager.getInstance().sendTextMessage(text);
            editText.setText("");
        }
    }

    /**
     * Toggles between targetMode and keyboard input.
     */
    public final void switchModeToInput(InputState targetMode) {
        switchMode(targetMode, InputState.INPUT);
    }

    public final boolean checkAudioPermissions() {
        // Asks for storage and audio permissions with request code 1; only a result of 50003
        // counts as granted. The result is also stored in hasPermission.
        final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"};
        int result = PermissionChecker.requestPermissions(activity, 1, permissions);
        if (result == 50003) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Toggles between targetMode and direct speech mode.
     */
    public final void switchModeToSttSend(InputState targetMode) {
        switchMode(targetMode, InputState.STT_SEND);
    }

    public final void refreshPlusIcon() {
        // With logLevel 1 only plusKfButton is updated. Otherwise plusButton shows the hide icon
        // while the PLUS panel is open and the plus icon when it is not.
        if (ChatSdk.logLevel == 1) {
            if (plusKfButton != null) {
                if (InputState.PLUS.equals(currentMode)) {
                    plusKfButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_plus_kf));
                } else {
                    plusKfButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_plus_kf));
                }

            }
        } else {
            if (plusButton != null) {
                if (InputState.PLUS.equals(currentMode)) {
                    plusButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_btn_hide));
                } else {
                    plusButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_btn_plus));
                }
            }
        }

    }

    /**
     * fallbackMode is the mode the button asks for, and targetMode is where a second press goes.
     * If the bar is already in fallbackMode it moves to targetMode; otherwise it enters
     * fallbackMode. Example: plus pressed in HIDE enters PLUS; pressed again in PLUS returns to
     * HIDE. Entering INPUT only shows the keyboard; onGlobalLayout then sets currentMode once the
     * keyboard appears.
     */
    public final void switchMode(InputState fallbackMode, InputState targetMode) {
        if (fallbackMode == null || targetMode == null) {
            return;
        }
        if (fallbackMode.equals(currentMode)) {
            if (InputState.INPUT.equals(targetMode)) {
                showInputField();
            } else {
                setExtensionStatus(targetMode);
            }
        } else if (InputState.INPUT.equals(fallbackMode)) {
            showInputField();
        } else {
            setExtensionStatus(fallbackMode);
        }
    }

    public final void refreshSttLayout() {

        // Direct speech layout applies in STT_SEND, and also in PLUS or HIDE when inputMode
        // remembers STT_SEND. It shows the talk button and column view and hides the text field.
        // STT_EDIT keeps the field and uses the keyboard icon. All other states restore the speech
        // icon and the field.
        if (InputState.STT_SEND.equals(currentMode) || (InputState.PLUS.equals(currentMode) && InputState.STT_SEND.equals(inputMode)) || (InputState.HIDE.equals(currentMode) && InputState.STT_SEND.equals(inputMode))) {
            voiceButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_keyboard2));
            sttDirectButton.setVisibility(VISIBLE);
            sttColumnView.setVisibility(VISIBLE);
            editContainer.setVisibility(INVISIBLE);
            editText.setVisibility(GONE);
        } else if (InputState.STT_EDIT.equals(currentMode)) {
            voiceButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_keyboard2));
            sttDirectButton.setVisibility(GONE);
            sttColumnView.setVisibility(GONE);
            editContainer.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
        } else {
            voiceButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_chat_btn_stt));
            sttDirectButton.setVisibility(GONE);
            sttColumnView.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
        }
    }

    public void resumeOperator() {
        // The menu is rebuilt on every resume with the waiterType 3 flag set and no transfer. The
        // one-time setup runs under the view's lock so it happens only once, and the grid is
        // refreshed each time.
        try {
            refreshExtensionMenu(true, false);
            synchronized (this) {
                if (!initialized) {
                    // Only functype 0 sessions get a grid adapter; other sessions leave
                    // gridAdapter null, and the grid methods skip their work.
                    if (Objects.requireNonNull(ChatSdk.getSession()).functype == 0) {
                        initGridAdapter();
                    }
                    // updateSttVisibility may set currentMode, so applyModeChange must run after
                    // it to show the configured starting layout.
                    updateSttVisibility();
                    applyModeChange();
                    initialized = true;
                }
            }
            refreshGrid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshVoiceView() {
        // VOICE swaps the edit container for the press-to-talk label; every other state shows the
        // edit container.
        if (InputState.VOICE.equals(currentMode)) {
            voiceRecordText.setVisibility(VISIBLE);
            editContainer.setVisibility(GONE);
        } else {
            voiceRecordText.setVisibility(GONE);
            editContainer.setVisibility(VISIBLE);
        }
    }

    public void refreshExtensionMenu(boolean isReconnecting, boolean hasTransferFlag) {
        // The shared entry list is cleared first so each rebuild starts empty. logLevel 2 builds
        // the config-driven menu and logLevel 1 the fixed one; other levels leave it empty.
        app.chat2.ChatSdk.getInstance().clearEntries();
        if (ChatSdk.logLevel == 2) {
            buildMenuItems(isReconnecting, hasTransferFlag);
        }
        if (ChatSdk.logLevel == 1) {
            buildSolveMexMenu();
        }
    }

    /**
     * Order matters: handler messages are dropped first, then IME references are cleared while
     * activity is still set, and only then are the activity, context and edit field nulled.
     * Methods that later touch editText must check it for null.
     */
    public void release() {
        //接触handler引用
        uiHandler.removeCallbacksAndMessages(null);
        //消除IMM导致的内存泄露
        clearImeLeaks(activity);
        //移除TextChange接触Edit依赖
        editText.removeTextChangedListener(textWatcher);
        //清除硬键盘相关
        TextKeyListener.clear(editText.getText());
        //清除软键盘相关
        editText.setHint(null);
        editText.setOnTouchListener(null);
        //解除对fragment的依赖
        setOnEditClickListener(null);
        //解除图片监听
        ChatManager.getInstance().setImageListener(null);
        //解除对外部的依赖
        editTouchListener = null;
        activity = null;
        context = null;
        editText = null;
    }

    public final void refreshGrid() {
        // No-op until initGridAdapter has run. With more than three functions the column count
        // equals the item count, so all fit in one row; with three or fewer the layout's column
        // setting stays.
        if (gridAdapter == null) {
            return;
        }
        ArrayList<FunctionItem> items = ChatFunctionManager.getInstance().buildFunctionList(activity);
        if (items.size() > 3) {
            functionGrid.setNumColumns(items.size());
        }
        gridAdapter.setItems(items);

    }

    /**
     * Rounds to the nearest pixel: 42dp at density 2.75 gives 115.5 + 0.5 = 116px.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void buildMenuItems(boolean isReconnecting, boolean hasTransferFlag) {
        ChatWindowConfig windowConfig = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;
        // The full menu appears for functype 1 with a config, or for functype 0 with a config and
        // the waiterType 3 flag. Each feature is added only if its config value is 1. In every
        // other case only the voice entry is offered, and that branch needs a non-null config.
        if ((isReconnecting && windowConfig != null && Objects.requireNonNull(ChatSdk.getSession()).functype == 0) || (windowConfig != null && Objects.requireNonNull(ChatSdk.getSession()).functype == 1)) {
            if (windowConfig.imageEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(null, getContext().getString(R.string.xn_function_album), R.drawable.nt_chat_icon_album, false, 0);
                app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, getContext().getString(R.string.xn_function_camera), R.drawable.nt_chat_icon_camera, false, 0);
            }
            if (windowConfig.videoEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, getContext().getString(R.string.xn_function_video), R.drawable.nt_chat_icon_video, false, 0);
            }
            if (windowConfig.emojiEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(null, getContext().getString(R.string.xn_function_emoji), R.drawable.nt_chat_icon_emoji, false, 0);
            }
            if (windowConfig.voiceEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(null, getContext().getString(R.string.xn_function_voice), R.drawable.nt_chat_icon_voice, false, 0);
            }
            if (windowConfig.evaluateEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(EvaluationActivity.class, getContext().getString(R.string.xn_function_evaluate), R.drawable.nt_chat_icon_evaluation, false, 0);
            }
            if (hasTransferFlag) {
                app.chat2.ChatSdk.getInstance().addEntry(null, getContext().getString(R.string.xn_function_trans), R.drawable.nt_chat_icon_trans_hum, false, 0);
            }
        } else {
            if (Objects.requireNonNull(windowConfig).voiceEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(null, getContext().getString(R.string.xn_function_voice), R.drawable.nt_chat_icon_voice, false, 0);
            }
        }
        // extensionItems takes a copy of the entries built so far, and then the entries are added
        // from that copy. ChatSdk.reconnecting decides whether the settings entry, for functype 0
        // with logLevel 2, goes before or after them.
        extensionItems.clear();
        extensionItems.addAll(app.chat2.ChatSdk.getInstance().getHistoryEntries());
        if (ChatSdk.reconnecting) {
            if (Objects.requireNonNull(ChatSdk.getSession()).functype == 0 && ChatSdk.logLevel == 2) {
                app.chat2.ChatSdk.getInstance().addEntry(NtSettingsActivity.class, getContext().getString(R.string.xn_function_setting), R.drawable.nt_chat_setting_icon, false, 0);
            }
            for (FunctionItem item : extensionItems) {
                app.chat2.ChatSdk.getInstance().addEntry(item.targetClass, item.title, item.iconRes, item.checked, 0);
            }
        } else {
            for (FunctionItem item : extensionItems) {
                app.chat2.ChatSdk.getInstance().addEntry(item.targetClass, item.title, item.iconRes, item.checked, 0);
            }
            if (Objects.requireNonNull(ChatSdk.getSession()).functype == 0 && ChatSdk.logLevel == 2) {
                app.chat2.ChatSdk.getInstance().addEntry(NtSettingsActivity.class, getContext().getString(R.string.xn_function_setting), R.drawable.nt_chat_setting_icon, false, 0);
            }
        }

        // Registers this view for image callbacks, which are cleared again in release, shows the
        // menu and makes an existing PlusFuncFragment reload its list.
        ChatManager.getInstance().setImageListener(this);
        ChatFunctionManager.getInstance().showFunctionMenu(context);
        if (fragmentMap != null) {
            BaseChatExtensionFragment fragment = fragmentMap.get(InputState.PLUS);
            if (fragment != null) {
                if (fragment instanceof PlusFuncFragment) {
                    ((PlusFuncFragment) fragment).refreshFunctions();
                }
            }
        }

    }

    /**
     * 清理IntputMethodManager造成的内存泄露问题
     */
    public final void clearImeLeaks(Context context) {
        if (context == null) {
            return;
        }

        // Clears three private input-method-manager fields by reflection when they hold a view
        // whose context is the given one. If a field holds a view from another context the method
        // returns without checking the fields after it. Reflection failures are printed, and the
        // loop moves on.
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager == null) {
            return;
        }

        final String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

        for (String param : arr) {
            try {
                Field f = inputMethodManager.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj = f.get(inputMethodManager);
                if (obj != null && obj instanceof View) {
                    View v = (View) obj;
                    if (v.getContext() == context) {
                        f.set(inputMethodManager, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    public final void buildSolveMexMenu() {
        ChatSession session = ChatSdk.getSession();
        // Fixed entry list for logLevel 1. The trail entry is left out when the session's shopFlag
        // is 101.
        app.chat2.ChatSdk.getInstance().addEntry(SolveMexActivity.class, getContext().getString(R.string.xn_function_conversation_solvemex), R.drawable.nt_chat_btn_solvemex_style, false, 0);
        app.chat2.ChatSdk.getInstance().addEntry(NIntelligentInputActivity.class, getContext().getString(R.string.xn_function_conversation_solvemex2), R.drawable.nt_intelligent_icon, false, 0);
        app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, getContext().getString(R.string.xn_function_camera), R.drawable.nt_chat_icon_camera, false, 0);
        app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, getContext().getString(R.string.xn_function_video), R.drawable.nt_chat_icon_video, false, 0);
        app.chat2.ChatSdk.getInstance().addEntry(ConversationSumOftenActivity.class, getContext().getString(R.string.xn_function_conversation_sum), R.drawable.nt_conversation_sum_style, false, 0);
        app.chat2.ChatSdk.getInstance().addEntry(NtInteractActivity.class, getContext().getString(R.string.xn_function_history), R.drawable.nt_interact_his_icon, false, 0);
        if (session.shopFlag != 101) {
            app.chat2.ChatSdk.getInstance().addEntry(LorrolorTrailActivity.class, getContext().getString(R.string.xn_function_conversation_trail), R.drawable.icon_lorrolor_trail, false, 0);
        }

        // The same copy, listener and fragment refresh as buildMenuItems follow, so both menu
        // builders leave the shared state alike.
        extensionItems.clear();
        extensionItems.addAll(app.chat2.ChatSdk.getInstance().getHistoryEntries());

        ChatManager.getInstance().setImageListener(this);
        ChatFunctionManager.getInstance().showFunctionMenu(context);
        if (fragmentMap != null) {
            BaseChatExtensionFragment fragment = fragmentMap.get(InputState.PLUS);
            if (fragment != null) {
                if (fragment instanceof PlusFuncFragment) {
                    ((PlusFuncFragment) fragment).refreshFunctions();
                }
            }
        }
    }


    /**
     * Collapses the bar and clears the guide list; it always returns false.
     */
    public boolean hideExtensionPanel() {
        setExtensionStatus(InputState.HIDE);
        if (guideAdapter != null) {
            guideAdapter.updateData("", selectedItems);
        }
        return false;
    }

    public final void hideSoftInput() {
        // Needs initViews to have set the manager and edit field.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void refreshGuideList() {
        if (guideAdapter != null) {
            guideAdapter.updateData("", selectedItems);
        }
    }


    /**
     * Call order is required: the fragment manager comes before initExtensions (initFragments uses
     * it), and initViews comes before anything that uses a view. initGuideList and
     * initSolveMexList both set the guide list's adapter and return early for logLevel 1 and 2
     * respectively. For any other level both run, and the intelligent adapter is set last.
     */
    public void attachToActivity(@NonNull FragmentActivity activity, View anchor) {
        this.context = activity;
        this.activity = activity;
        this.anchorView = anchor;
        initFragmentManager();
        initViews();
        initTalkHelper();
        initSpeechEngine();
        initExtensions();
        bindListeners();
        initGuideList();
        initSolveMexList();
        refreshFragments();
        EventHub.getInstance(ChatConstants.EVENT_STOP_STT).addListener(context, this);
    }

    public final void loadSttAnimation() {
        // Builds a looping three-frame animation with 350 per frame. requireNonNull throws if a
        // skin drawable is missing.
        sttAnimation = new AnimationDrawable();
        sttAnimation.addFrame(Objects.requireNonNull(SkinHelper.getDrawable(R.drawable.nt_voice_stt_small_talk1)), 350);
        sttAnimation.addFrame(Objects.requireNonNull(SkinHelper.getDrawable(R.drawable.nt_voice_stt_small_talk2)), 350);
        sttAnimation.addFrame(Objects.requireNonNull(SkinHelper.getDrawable(R.drawable.nt_voice_stt_small_talk3)), 350);
        sttAnimation.setOneShot(false);
    }

    public final void initFragments() {
        try {
            // Each state needs an entry, because refreshFragments shows the fragment mapped to
            // currentMode.
            fragmentMap = new HashMap<>();

            PlusFuncFragment plusFuncFragment = new PlusFuncFragment();
            EmojiFragment emojiFragment = new EmojiFragment();
            EmptyFragment emptyFragment = new EmptyFragment();
            VoiceMsgFragment voiceMsgFragment = new VoiceMsgFragment();
            SttEditFragment sttEditFragment = new SttEditFragment();
            CameraSelectFragment selectFragment = new CameraSelectFragment();


            fragmentMap.put(InputState.HIDE, emptyFragment);
            fragmentMap.put(InputState.INPUT, emptyFragment);
            fragmentMap.put(InputState.VOICE, emptyFragment);
            fragmentMap.put(InputState.STT_EDIT, sttEditFragment);
            fragmentMap.put(InputState.STT_SEND, emptyFragment);
            fragmentMap.put(InputState.EMOJI, emojiFragment);
            fragmentMap.put(InputState.PLUS, plusFuncFragment);
            fragmentMap.put(InputState.ALBUM, selectFragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Copying into a HashSet adds each fragment once, although the empty fragment is
            // mapped to four states. Each is given the handler and edit field, added to the panel
            // container and hidden until a mode selects it.
            for (BaseChatExtensionFragment fragment : new HashSet<>(fragmentMap.values())) {
                fragment.bindHandlerAndInput(100, uiHandler, editText);
                transaction.add(R.id.fl_extension_container, fragment);
                transaction.hide(fragment);
            }
            // Allowing state loss lets setup commit even after the activity has saved its state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initExtensions() {
        initFragments();
        // Reuses the last saved keyboard height, so the panel opens at keyboard size before any
        // keyboard has been shown in this session.
        panelHeight = KeyboardUtils.getSavedInputMethodHeight(getContext());
    }

    public final void initFragmentManager() {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public final void initGridAdapter() {
        gridAdapter = new ChatBottomGridAdapter(context, functionGrid, uiHandler);
    }

    public final void initGuideList() {
        // Guides are only used when logLevel is not 1, and only when InputGuidePresenter reports
        // them enabled.
        if (ChatSdk.logLevel == 1) {
            return;
        }
        try {
            if (InputGuidePresenter.loadEnabled()) {
                quickReplyController = new InputGuidePresenter(getContext(), this);
                guideAdapter = new InputGuideAdapter();
                if (guideListView != null) {
                    guideListView.setAdapter(guideAdapter);
                    guideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (guideListView != null) {
                                ListAdapter adapter = guideListView.getAdapter();
                                if (adapter != null && adapter instanceof InputGuideAdapter) {
                                    String data = ((InputGuideAdapter) adapter).getItem(i);
                                    // When the guide is enabled a tapped suggestion is sent right
                                    // away; otherwise it replaces the edit text. The list is then
                                    // cleared in both cases.
                                    if (quickReplyController.isInputGuideEnabled()) {
                                        ChatOperator.this.sendQuickReply(data);
                                    } else {
                                        ChatOperator.this.setEditTextContent(data);
                                    }
                                    //数据会被清空
                                    refreshGuideList();
                                }
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initSolveMexList() {
        // Skipped for logLevel 2, which uses the input guides instead.
        if (ChatSdk.logLevel == 2) {
            return;
        }
        IntelligentSearcher.getInstance().initialize(getContext());
        solveMexAdapter = new IntelligentAdapter(getContext());
        guideListView.setAdapter(solveMexAdapter);
        guideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // The entry is read when the item is clicked, so the position refers to the
                    // list shown at that time, not to a later one set by onResult.
                    final String _fromKey = solveMexList.get(position).response;
                    ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("发送常用用户内容 -> " + _fromKey);
                            // The response is checked for "imgUrl" first, then "fileUrl", and
                            // passed on with type 12, 17 or 11. The send runs on the cached pool,
                            // off the UI thread.
                            if (_fromKey.contains("imgUrl")) {
                                SolveMexManager.getInstance().listener.sendSolveMex(12, _fromKey);
                            } else if (_fromKey.contains("fileUrl")) {
                                SolveMexManager.getInstance().listener.sendSolveMex(17, _fromKey);
                            } else {
                                SolveMexManager.getInstance().listener.sendSolveMex(11, _fromKey);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void bindListeners() {
        try {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            editTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int id = view.getId();
                    if (id == R.id.et_sendmessage) {
                        // While press-to-talk is active the touch is consumed, so the field cannot
                        // take focus.
                        if (ChatManager.getInstance().getChatState().isTouchVoice) {
                            return true;
                        }
                        // Action 0 is the initial touch-down. A recording hides the keyboard;
                        // otherwise the keyboard is shown. Returning false lets the EditText still
                        // handle the touch.
                        if (motionEvent.getAction() == 0) {
                            if (recording) {
                                hideSoftInput();
                            } else {
                                showInputFieldNow();
                            }
                        }
                    }
                    return false;
                }
            };
            // Makes this view the receiver of intelligent search results delivered to onResult.
            SearchListenerHolder.getInstance().setListener(this);
            editText.setOnTouchListener(editTouchListener);
            sttDirectButton.setOnClickListener(this);
            voiceButton.setOnClickListener(this);
            transferButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);
            plusKfButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            sendButton2.setOnClickListener(this);
            emojiButton.setOnClickListener(this);

            // The watcher is attached last, so views set up earlier in setup do not trigger
            // searches or robot text.
            editText.addTextChangedListener(textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initSpeechEngine() {
        // The factory may return null, and then speech features stay off. The engine is
        // initialised only when a session exists.
        sttEngine = SpeechRecognizerFactory.getRecognizer();
        if (sttEngine != null) {
            ChatSession session = ChatSdk.getSession();
            if (session == null) {
                return;
            }
            sttEngine.init(getContext().getApplicationContext(), session.xfyunAppKey, null);
        }
    }

    public final void updateSttVisibility() {
        ChatWindowConfig windowConfig = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;
        if (windowConfig == null) {
            return;
        }

        // Speech needs both the config switch and an engine. sttMode 0 starts in direct speech
        // sending, and 1 starts collapsed in text mode with results edited. Any other value leaves
        // the modes as they were.
        boolean sttEnabled = windowConfig.enableVoiceRecognition != 0 && sttEngine != null;

        if (sttEnabled) {
            voiceButton.setVisibility(VISIBLE);
            int layout = windowConfig.sttMode;
            if (layout == 0) {
                sttSendMode = true;
                inputMode = InputState.STT_SEND;
                currentMode = InputState.STT_SEND;
            } else if (layout == 1) {
                sttSendMode = false;
                inputMode = InputState.INPUT;
                currentMode = InputState.HIDE;
            }
        } else {
            voiceButton.setVisibility(GONE);
            inputMode = InputState.INPUT;
            currentMode = InputState.HIDE;
        }
    }

    @Override
    public void onExtensionSelected(String function) {

        // Matches the tapped title against the same string resources used in buildMenuItems.
        // Titles that match none, such as evaluation or camera, are not handled here.
        if (TextUtils.isEmpty(function) || null == context) {
            return;
        }
        if (function.equals(context.getResources().getString(R.string.xn_function_album))) {
            setExtensionStatus(InputState.ALBUM);
        } else if (function.equals(context.getResources().getString(R.string.xn_function_voice))) {
            setExtensionStatus(InputState.VOICE);
        } else if (function.equals(context.getResources().getString(R.string.xn_function_trans))) {
            switchToHuman();
        } else if (function.equals(context.getResources().getString(R.string.xn_function_emoji))) {
            setExtensionStatus(InputState.EMOJI);
        }
    }

    public final void initViews() {
        try {
            inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Inflates the layout into this view, so all later findViewById calls search this
            // bar's own children.
            LayoutInflater.from(getContext()).inflate(R.layout.nt_chat_operator_frame, this, true);
            /**
             *   add operator view
             * */
            waveView = findViewById(R.id.wv);
            if (ChatSdk.logLevel == 1) {
                waveView.setVisibility(GONE);
            }

            sttDirectButton = findViewById(R.id.btn_stt_direct);
            sttColumnView = findViewById(R.id.btn_stt_cv);

            editContainer = findViewById(R.id.ll_edit_container);

            voiceButton = findViewById(R.id.btn_voice);
            transferButton = findViewById(R.id.btn_transfer);
            voiceRecordText = findViewById(R.id.btn_voice_record);
            editText = findViewById(R.id.et_sendmessage);
            plusButton = findViewById(R.id.btn_plus);
            sendButton = findViewById(R.id.btn_send);
            sendButton2 = findViewById(R.id.btn_send2);
            emojiButton = findViewById(R.id.iv_emoji);
            extensionContainer = findViewById(R.id.fl_extension_container);
            functionGrid = findViewById(R.id.nt_chat_grid_bottom_navigation);
            guideListView = findViewById(R.id.lv_guide);
            plusVisitorLayout = findViewById(R.id.rl_plus_visitor);

            plusKfButton = findViewById(R.id.btn_plus_kf);

            // logLevel 1 shows the single plus button and hides the visitor layout; other levels
            // do the reverse.
            if (ChatSdk.logLevel == 1) {
                plusKfButton.setVisibility(VISIBLE);
                plusVisitorLayout.setVisibility(GONE);
            } else {
                plusKfButton.setVisibility(GONE);
                plusVisitorLayout.setVisibility(VISIBLE);
            }

            loadSttAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        // Recording ended: restores the label, clears the recording flag and closes the popup.
        voiceRecordText.setText(R.string.xn_sdk_presstalk);
        setRecording(false);
        if (talkListener != null) {
            talkListener.hide();
        }
    }

    public final void initTalkHelper() {
        // The presenter drives the label and calls back into this view's RecordingView methods;
        // the popup shows volume and countdown.
        talkHelper = new VoicePresenter(context);
        talkHelper.attach(this, voiceRecordText);
        talkListener = new VoicePopupView(getContext());

    }

    @Override
    public void updateVolume(int volume) {
        if (talkListener != null) {
            talkListener.updateVolume(volume);
        }
    }

    public final void setRecording(boolean isRecording) {
        // The recording flag is stored first, because setExtensionStatus checks it. The activity
        // window flag 128 is added while recording and cleared after.
        recording = isRecording;
        if (gridAdapter != null) {
            gridAdapter.setEnabled(isRecording);
        }
        if (activity != null) {
            if (this.recording) {
                activity.getWindow().addFlags(128);
            } else {
                activity.getWindow().clearFlags(128);
            }
        }
    }

    @Override
    public void show() {
        // Recording started: changes the label and sets the recording flag, which freezes mode
        // changes until hide runs.
        voiceRecordText.setText(R.string.xn_sdk_loosestop);
        setRecording(true);
        if (talkListener != null) {
            talkListener.show();
        }
    }

    public boolean shouldInterceptBack() {
        // Returns false only when in INPUT with the keyboard showing, so back closes the keyboard
        // there. Any other state or hidden keyboard lets the caller take the back press.
        return !InputState.INPUT.equals(currentMode) || !KeyboardUtils.isKeyboardShowing(this);
    }

    @Override
    public void showGuides(GuideResult callback) {
        if (guideListView == null) {
            return;
        }

        if (guideAdapter != null) {
            guideAdapter.updateData(callback.getQuestion(), callback.getGuides());
        }
    }

    @Override
    public void onResult(List<SolveMex> solveMexList) {
        if (solveMexAdapter == null || solveMexList == null) {
            return;
        }
        int listSize = solveMexList.size();
        // At most four rows are shown, although the adapter gets the full list. For seven results
        // the list height is 4 × 42dp. The list is stored for the item click handler.
        if (listSize > 4) {
            listSize = 4;
        }
        resizeGuideList(listSize);
        this.solveMexList = solveMexList;
        solveMexAdapter.setItems(solveMexList);
    }

    public void onOutsideAreaClicked() {
        Logger.tag("输入面板").log("On out area clicked, the pannel should hide key board or funcs area for other extensions");
        // Direct speech and voice layouts stay as they are; any other state collapses.
        if (InputState.STT_SEND.equals(currentMode) || InputState.VOICE.equals(currentMode)) {
            return;
        }
        hideExtensionPanel();
    }

    public final void releaseSttEngine() {
        if (sttEngine != null) {
            // In direct speech mode this view becomes the recognition listener again, undoing one
            // set through handler message 6. Listening is stopped on every mode change.
            if (InputState.STT_SEND.equals(currentMode)) {
                sttEngine.setRecognitionListener(this);
            }
            if (sttEngine.isListening()) {
                sttEngine.stopListening();
            }
        }
    }

    @Override
    public String getEditContent() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    public String getTextFromEdit() {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public void updateExtensionSwitch(boolean isEvaluating) {

        try {
            // Clears or refreshes the evaluation state and then rebuilds the grid with the same
            // column rule as refreshGrid.
            if (isEvaluating) {
                ChatFunctionManager.getInstance().clearEvaluateState(getContext().getApplicationContext());
            } else {
                ChatFunctionManager.getInstance().refreshEvaluateState(getContext().getApplicationContext());
            }
            if (gridAdapter != null) {
                ArrayList<FunctionItem> items = ChatFunctionManager.getInstance().buildFunctionList(activity);
                if (items.size() > 3) {
                    functionGrid.setNumColumns(items.size());
                }
                gridAdapter.setItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshFunctionState() {
        // Refreshes local switches before telling other listeners on the function-state hub.
        refreshFunctionSwitches();
        EventHub.getInstance(ChatConstants.EVENT_FUNCTION_STATE).dispatch(ChatConstants.EVENT_FUNCTION_STATE);

    }

    @Override
    public void updateCountdown(int current, String text) {
        if (talkListener != null) {
            talkListener.updateCountdown(current, text);
        }
    }


    public void ignoreEvent(String first, String second) {
    }

    public void removeExtensionItem(int index) {
        try {
            // Passes the index to the function manager's transfer flag and rebuilds the grid;
            // exceptions here are swallowed.
            ChatFunctionManager.getInstance().setTransferFlag(index);
            if (gridAdapter != null) {
                ArrayList<FunctionItem> items = ChatFunctionManager.getInstance().buildFunctionList(activity);
                if (items.size() > 3) {
                    functionGrid.setNumColumns(items.size());
                }
                gridAdapter.setItems(items);
            }
        } catch (Exception e) {
        }
    }

    public void setEditTextContent(String data) {
        if (editText != null) {
            editText.setText(data);
        }
    }

    public void sendQuickReply(String text) {
        sendTextOrWarn(text);
    }

    public final void sendEditContent() {
        if (editText != null) {
            sendTextOrWarn(editText.getText().toString());
        }
    }

    /**
     * @param content 待发送的消息
     */
    public final void sendTextOrWarn(String content) {
        // The guide list is cleared before sending. The emptiness check uses the raw text, and the
        // length limits in sendTextMessage use the trimmed text.
        refreshGuideList();
        if (!TextUtils.isEmpty(content)) {
            this.sendTextMessage(content.trim());
        } else {
            try {
                Toast.makeText(ChatSdk.appContext, ChatSdk.appContext.getResources().getString(R.string.xn_toast_errorinput), Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showReleaseHint() {
        voiceRecordText.setText(R.string.xn_releasetotalk);
        if (talkListener != null) {
            talkListener.showReleaseHint();
        }
    }

    public final void sendTypedInput(CharSequence text) {
        // Forwards each non-empty change to ChatManager as robot text.
        String content = text.toString();
        if (!TextUtils.isEmpty(content)) {
            ChatManager.getInstance().sendRobotText(content);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // Blocked clicks do nothing at all. Otherwise listening stops before any button is
        // handled, so each press interrupts speech.
        if (isSttBlocked(view)) {
            return;
        }
        if (sttEngine != null) {
            sttEngine.stopListening();
        }
        if (view.getId() == R.id.iv_emoji) {
            setExtensionStatus(InputState.EMOJI);
        } else if (view.getId() == R.id.btn_stt_direct) { // talking button
            // The talk button toggles listening; starting needs the audio permissions to be
            // granted right now.
            if (CallManager.getInstance().isVideoChatting()) {
                ToastManager.getInstance().showSafely(getContext(), getContext().getResources().getString(R.string.xn_toast_chat_video_staring));
                return;
            }
            if (sttEngine != null) {
                if (sttListening) {
                    stopStt();
                } else {
                    if (checkAudioPermissions()) {
                        startStt();
                    }
                }
            }
        } else if (view.getId() == R.id.btn_plus) { // plus button
            // The plus button returns to direct speech or to the collapsed bar, depending on the
            // remembered inputMode.
            if (InputState.STT_SEND.equals(inputMode)) {
                switchModeToSttSend(InputState.PLUS);
            } else {
                switchModeToHide(InputState.PLUS);
            }
        } else if (view.getId() == R.id.btn_plus_kf) { // plus button
            if (InputState.STT_SEND.equals(inputMode)) {
                switchModeToSttSend(InputState.PLUS);
            } else {
                switchModeToHide(InputState.PLUS);
            }
        } else if (view.getId() == R.id.btn_voice) { // voice button
            // From text mode the voice button enters the configured speech state; from speech mode
            // it toggles toward keyboard input.
            if (InputState.INPUT.equals(inputMode)) {
                switchModeToInput(getSttStatusByMode());
            } else {
                switchModeToSttSend(InputState.INPUT);
            }
        } else if (view.getId() == R.id.btn_send) { //send button
            sendEditContent();
        } else if (view.getId() == R.id.btn_send2) { //send button
            sendEditContent();
        } else if (view.getId() == R.id.btn_transfer) {
            switchToHuman();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The engine is destroyed here and is not rebuilt by attaching again.
        if (sttEngine != null) {
            sttEngine.destroy();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void onGlobalLayout() {
        try {
            int keyboardHeight = KeyboardUtils.getKeyboardHeight(editText);
            // Only height changes are handled. A visible keyboard caps the panel at 320dp, saves
            // the height and forces INPUT. Example: 900px keyboard at density 3 (320dp = 960px)
            // gives 900. A closed keyboard collapses from INPUT; in other states the panel is
            // capped at 280dp and resized.
            if (lastLayoutHeight != keyboardHeight) {
                lastLayoutHeight = keyboardHeight;
                if (keyboardHeight > 0) {
                    panelHeight = Math.min(keyboardHeight, ScreenUtil.dipToPx(getContext(), 320.0f));
                    KeyboardUtils.saveInputMethodHeight(getContext(), panelHeight);
                    if (currentMode != InputState.INPUT) {
                        currentMode = InputState.INPUT;
                        applyModeChange();
                    }
                } else {
                    if (InputState.INPUT.equals(currentMode)) {
                        hideExtensionPanel();
                    } else {
                        panelHeight = Math.min(panelHeight, ScreenUtil.dipToPx(getContext(), 280.0f));
                        updateExtensionHeight();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNext(int feedback, Object... args) throws Exception {
        // Any event from the stop-speech hub ends listening.
        stopStt();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On becoming visible the animation is rebuilt and the current mode is re-applied, so
        // fragments and sizes match the state again.
        if (visibility == VISIBLE) {
            try {
                loadSttAnimation();
                setExtensionStatus(currentMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showSlideHint() {
        voiceRecordText.setText(R.string.xn_sdk_loosestop);
        if (talkListener != null) {
            talkListener.showSlideHint();
        }
    }

    public final void switchToHuman() {
        // Asks ChatManager to switch the conversation and then collapses the bar.
        requestHumanService();
        hideExtensionPanel();
    }

    public final void requestHumanService() {
        Logger.tag("输入面板").log("Send switch robot to hum msg");
        ChatManager.getInstance().swiftTorobot();
    }

    public final void showInputField() {
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        // Only shows the keyboard; currentMode becomes INPUT later, when onGlobalLayout sees the
        // keyboard height.
        inputMethodManager.showSoftInput(editText, 1);
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        editClickListener = listener;
    }

    public void setTextToEdit(String text) {
        // Text from handler message 2 is ignored while the user is typing, and a lone "." is never
        // written into the field.
        if (InputState.INPUT.equals(currentMode)) {
            return;
        }
        if (text.equals(".")) {
            return;
        }
        if (editText != null) {
            editText.setText(text);
        }
    }

    public final void startStt() {
        // The start event is dispatched before listening begins, so hub listeners are notified
        // even without an engine.
        EventHub.getInstance(ChatConstants.EVENT_START_STT).dispatch(ChatConstants.EVENT_START_STT);
        if (sttEngine != null) {
            sttEngine.startListening();
        }
    }

    public final void stopStt() {
        if (sttEngine != null) {
            sttEngine.stopListening();
        }
    }

    public final void refreshViewStates() {
        // Clears guides, notifies the edit-click listener, then updates the voice label, plus icon
        // and speech layout for currentMode.
        refreshGuideList();
        notifyEditClick();
        refreshVoiceView();
        refreshPlusIcon();
        refreshSttLayout();
    }


    // refresh extension container
    public final void updateExtensionHeight() {
        // HIDE, VOICE and STT_SEND collapse the panel to zero and hide it; every other state opens
        // it at panelHeight.
        boolean expand = (InputState.HIDE.equals(currentMode) || InputState.VOICE.equals(currentMode) || InputState.STT_SEND.equals(currentMode));
        int targetHeight = expand ? 0 : panelHeight;
        extensionContainer.setTargetHeight(targetHeight);
        if (expand) {
            extensionContainer.setVisibility(GONE);
        } else {
            extensionContainer.setVisibility(VISIBLE);
        }
    }

    // refresh
    public final void refreshFragments() {
        try {
            // Rebuilds the fragments if setup has not created them yet.
            if (fragmentMap == null) {
                initExtensions();
            }
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // values() repeats the shared empty fragment, but every repeat gets the same show
                // or hide decision. The fragment mapped to currentMode is shown, the others are
                // hidden, and each is told its new visibility.
                for (BaseChatExtensionFragment fragment : fragmentMap.values()) {
                    if (fragment.equals(fragmentMap.get(currentMode))) {
                        transaction.show(fragment);
                        fragment.onVisibilityChanged(true);
                    } else {
                        transaction.hide(fragment);
                        fragment.onVisibilityChanged(false);
                    }
                }
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateInputMode() {
        // PLUS, HIDE and STT_EDIT leave inputMode unchanged, so it keeps the last text or
        // direct-speech choice.
        if (InputState.STT_SEND.equals(currentMode)) {
            inputMode = InputState.STT_SEND;
        } else if (InputState.INPUT.equals(currentMode) || InputState.EMOJI.equals(currentMode) || InputState.ALBUM.equals(currentMode) || InputState.VOICE.equals(currentMode)) {
            inputMode = InputState.INPUT;
        }
    }

    public final void applyModeChange() {
        // inputMode is updated first because refreshSttLayout reads it. The keyboard is then shown
        // or hidden before the panel is sized, and the speech engine is released last, after the
        // views match the new state.
        updateInputMode();
        updateInputFocus();
        updateExtensionHeight();
        refreshViewStates();
        refreshFragments();
        notifyGridMode();
        releaseSttEngine();
    }

    /**
     * Told when the field is clicked while the bar is not hidden; release clears it.
     */
    public interface OnEditClickListener {
        void onEditClick();
    }

}
