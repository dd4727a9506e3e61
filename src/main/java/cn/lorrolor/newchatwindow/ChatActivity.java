package cn.lorrolor.newchatwindow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.adapter.MessageAdapter;
import app.chat.input.InputState;
import app.message.ChatWindowPresenter;
import app.message.GoodsInfo;
import app.network.ThreadPoolManager;
import app.webview.ChatWebViewHelper;

import chat.ui.ChatManager;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.chatoperator.ChatOperator;
import cn.lorrolor.evaluation.EvaluationActivity;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.security.api.webview.SafeWebView;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;

import im.conversation.ImSessionManager;

import logging.Logger;

import message.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import ui.phone.EventHub;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat window: the message list (NListView with MessageAdapter, whose ChatMessageHelper draws
 * the rows), the input bar (ChatOperator) and the bars above the list (title with the agent's
 * name, network, queue/transfer and video tips). ChatWindowPresenter runs the conversation and
 * calls back here on the UI thread.
 * <p>
 * Started by ChatSdk.launchChat (through the class name in R.string.nt_chatactivity) or by
 * NtPushActivity, with the extras GOODS_ID, goodsDetailURL, templateId, templateName and touser.
 * <p>
 * Listens on the message hub for 1002 (a hyper-media row has loaded), 1005 (a row reported its
 * size) and 1006 (a failed message is being resent), and on the status hub for 1000/1001
 * (connected / disconnected) and 1002 (the agent's preview row refreshed); on the chat update hub
 * for 1003 (a skin was chosen in the window settings).
 */
public class ChatActivity extends NBaseActivity implements View.OnClickListener, EventHub.NextListener,
        NListView.OnRefreshListener, NBaseActivity.NetworkCallback {

    /**
     * Request code of the evaluation screen opened before the window closes.
     */
    public static final int REQUEST_EVALUATE = 0x2001;
    /**
     * Rows loaded per pull on the list's header.
     */
    public static final int HISTORY_PAGE_SIZE = 10;

    public ChatWindowPresenter presenter;
    public NListView messageListView;
    public MessageAdapter messageAdapter;
    public ChatOperator chatOperator;
    public TextView titleText;
    public TextView subtitleText;
    public TextView networkTipText;
    public TextView tipText;
    public TextView videoHintText;
    public TextView typingText;
    public SafeWebView bottomHyperView;
    public ImageView backButton;
    public ImageView closeButton;

    public String goodsId;
    public String templateId;
    public String templateName;
    public String goodsDetailUrl;
    public String toUser;
    /**
     * The company name from the window settings; the title falls back to it while no agent serves.
     */
    public String companyName;
    /**
     * Row count before the last refresh, used to keep the reading position when history is added
     * above.
     */
    public int lastCount;
    public boolean closing;

    /**
     * Status hub listener: kept separately because the status and message hubs both use 1002.
     */
    public final EventHub.NextListener statusListener = new EventHub.NextListener() {
        @Override
        public void onNext(final int code, Object... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 1000) {
                        networkTipText.setVisibility(View.GONE);
                    } else if (code == 1001) {
                        networkTipText.setVisibility(View.VISIBLE);
                    } else if (code == 1002) {
                        scrollToBottom();
                    }
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_newchatwindow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent());
        initViews();
        initList();
        initOperator();
        EventHub.getInstance(ChatConstants.MESSAGE_HUB).addListener(this, this);
        EventHub.getInstance(ChatConstants.STATUS_EVENT).addListener(this, statusListener);
        EventHub.getInstance(ChatConstants.CHAT_UPDATE).addListener(this, this);
        registerNetworkListener(this);

        presenter = new ChatWindowPresenter(this);
        presenter.onGoodsConfigReceived(new GoodsInfo(goodsId, templateId));
    }

    /**
     * Takes the launch extras and puts them into the session before the presenter reads it.
     */
    public final void readExtras(Intent intent) {
        goodsId = intent.getStringExtra("GOODS_ID");
        goodsDetailUrl = intent.getStringExtra("goodsDetailURL");
        templateId = intent.getStringExtra("templateId");
        templateName = intent.getStringExtra("templateName");
        toUser = intent.getStringExtra("touser");
        ChatSession session = ChatSdk.getSession();
        if (session != null) {
            if (!TextUtils.isEmpty(templateName)) {
                session.templateName = templateName;
            }
            if (!TextUtils.isEmpty(goodsDetailUrl)) {
                session.goodsDetailUrl = goodsDetailUrl;
            }
            if (!TextUtils.isEmpty(toUser)) {
                session.toUser = toUser;
            }
        }
    }

    public final void initViews() {
        titleText = findView(R.id.tv_chat_title);
        subtitleText = findView(R.id.tv_chat_subtitle);
        networkTipText = findView(R.id.tv_chat_network_tip);
        tipText = findView(R.id.tv_chat_tip);
        videoHintText = findView(R.id.tv_chat_video_hint);
        typingText = findView(R.id.tv_chat_typing);
        bottomHyperView = findView(R.id.swv_chat_bottom_hyper);
        backButton = findView(R.id.iv_chat_back);
        closeButton = findView(R.id.iv_chat_close);
        messageListView = findView(R.id.lv_chat_message);
        chatOperator = findView(R.id.chat_operator);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        titleText.setText(TextUtils.isEmpty(templateName) ? getString(R.string.xn_chat_default_title) : templateName);
    }

    public final void initList() {
        messageAdapter = new MessageAdapter(this);
        messageListView.setAdapter(messageAdapter);
        messageAdapter.setListView(messageListView);
        messageListView.setonRefreshListener(this);
        // Touching the list closes the keyboard or the open panel of the input bar.
        messageListView.setOnScollListener(new NListView.ScrollStateListener() {
            @Override
            public void onScrollActiveChanged(boolean isScrolling) {
            }

            @Override
            public void onTouchDown() {
                if (chatOperator != null) {
                    chatOperator.onOutsideAreaClicked();
                }
            }
        });
    }

    public final void initOperator() {
        chatOperator.attachToActivity(this, messageListView);
        chatOperator.setOnEditClickListener(new ChatOperator.OnEditClickListener() {
            @Override
            public void onEditClick() {
                scrollToBottom();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onForegroundChanged(true);
        }
        if (chatOperator != null) {
            chatOperator.resumeOperator();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onForegroundChanged(false);
            presenter.saveHistory();
        }
        if (messageAdapter != null) {
            messageAdapter.itemHelper.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        EventHub.getInstance(ChatConstants.MESSAGE_HUB).removeListeners(this);
        EventHub.getInstance(ChatConstants.STATUS_EVENT).removeListeners(this);
        EventHub.getInstance(ChatConstants.CHAT_UPDATE).removeListeners(this);
        // The input bar and the rows' helper registered on these hubs with this activity.
        EventHub.getInstance(ChatConstants.EVENT_STOP_STT).removeListeners(this);
        EventHub.getInstance(ChatConstants.PLAYBACK_HUB).removeListeners(this);
        if (chatOperator != null) {
            chatOperator.release();
        }
        if (presenter != null) {
            presenter.release();
        }
        if (messageAdapter != null) {
            messageAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EVALUATE && presenter != null) {
            // Whatever the visitor did on the evaluation screen, the window closes afterwards.
            presenter.finishChat(false);
        }
    }

    /**
     * Back first closes the keyboard or an open panel of the input bar; only then does it leave
     * the chat, through the evaluation check.
     */
    @Override
    public void onBackPressed() {
        if (chatOperator != null && chatOperator.shouldInterceptBack()
                && !InputState.HIDE.equals(chatOperator.currentMode)) {
            chatOperator.hideExtensionPanel();
            return;
        }
        leaveChat();
    }

    /**
     * A visitor waiting in line is asked whether to give up the queue. Otherwise, with logLevel 1
     * or 2 the presenter decides (evaluation first or close); else the window closes right away.
     */
    public final void leaveChat() {
        if (presenter == null) {
            finish();
            return;
        }
        if (presenter.queueStatus == 1) {
            presenter.onSessionEnd(templateId, ChatManager.getInstance().getChatState().waiterId);
        } else if (ChatSdk.logLevel == 1 || ChatSdk.logLevel == 2) {
            presenter.checkEvaluation();
        } else {
            presenter.finishChat(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_chat_close) {
            leaveChat();
        }
    }

    // ---------------------------------------------------------------- list

    public final void scrollToBottom() {
        if (messageListView == null) {
            return;
        }
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(messageListView.getCount() - 1);
            }
        });
    }

    public final boolean isLastMessage(Object msgId) {
        int count = messageAdapter.getCount();
        return count > 0 && msgId != null && msgId.equals(messageAdapter.messages.get(count - 1).msgID);
    }

    /**
     * Redraws the list with the presenter's rows. location 1 follows the newest row; 3 (history
     * added above, or a history tip) keeps the row that was at the top in place.
     */
    public void vOnNotifyFreshListview(List<ChatMessage> sessions, ChatMessage msg, int location) {
        if (sessions == null) {
            return;
        }
        int before = messageAdapter.getCount();
        messageAdapter.setMessages(sessions);
        int added = messageAdapter.getCount() - before;
        if (location == 3 && added > 0 && msg == null) {
            messageListView.setSelectionFromTop(added + messageListView.getHeaderViewsCount(), 0);
        } else {
            scrollToBottom();
        }
        lastCount = messageAdapter.getCount();
    }

    /**
     * Shows the agent's preview row (what the agent is typing) at the end of the list; null takes it
     * away again.
     */
    public void vOnNotifyFreshOneItem(ChatMessage msg) {
        List<ChatMessage> rows = new ArrayList<>(messageAdapter.messages);
        int last = rows.size() - 1;
        if (last >= 0 && "msgPredict".equals(rows.get(last).msgID)) {
            rows.remove(last);
        }
        if (msg == null) {
            typingText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(msg.msgContent)) {
            typingText.setText(R.string.xn_chat_kf_typing);
            typingText.setVisibility(View.VISIBLE);
        } else {
            typingText.setVisibility(View.GONE);
            rows.add(msg);
        }
        if (rows.size() != messageAdapter.getCount() || msg != null) {
            messageAdapter.setMessages(rows);
            if (msg != null) {
                scrollToBottom();
            }
        }
    }

    public void vOnNotifyFreshHistoryMsg() {
        messageListView.finishRefresh();
    }

    public void refreshList() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Pulling the header loads earlier messages; the presenter's list refresh (location 3) then
     * ends the pull, or it ends here when there is nothing more.
     */
    @Override
    public void onRefresh() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    loaded = ChatManager.getInstance().loadMoreHistory(HISTORY_PAGE_SIZE, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!loaded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageListView.finishRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Message hub events (see the class comment); the rows dispatch them from any thread.
     */
    @Override
    public void onNext(final int code, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object first = args != null && args.length > 0 ? args[0] : null;
                switch (code) {
                    case 1002:
                        // A hyper-media row finished its layout: keep the newest row in view.
                        if (Boolean.TRUE.equals(first) || isLastMessage(first)) {
                            scrollToBottom();
                        }
                        break;
                    case 1005:
                        // A row changed size; if it is the newest one, show it whole.
                        if (isLastMessage(first)) {
                            scrollToBottom();
                        }
                        break;
                    case 1006:
                        // A failed message (e.g. a video) is resent: redraw its row and follow it.
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                        break;
                    case 1003:
                        // A skin was chosen: the input bar takes its icons from it again.
                        chatOperator.refreshViewStates();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // ---------------------------------------------------------------- title and bars

    public void notifySettingsInfo(String companyName) {
        this.companyName = companyName;
        if (!TextUtils.isEmpty(companyName)) {
            titleText.setText(companyName);
        }
    }

    /**
     * The serving agent changed: its name goes into the title.
     */
    public void vOnNotifyKefuStatus(String name, int level) {
        if (!TextUtils.isEmpty(name)) {
            titleText.setText(name);
        }
        tipText.setVisibility(View.GONE);
    }

    /**
     * The agent's details changed: the title follows the agent's name, and the input bar's
     * functions follow whether a robot or a person serves.
     */
    public void notifyKFInfo() {
        im.session.ChatSession state = ChatManager.getInstance().getChatState();
        if (state != null && !TextUtils.isEmpty(state.waitername)) {
            titleText.setText(state.waitername);
        } else if (!TextUtils.isEmpty(companyName)) {
            titleText.setText(companyName);
        }
        chatOperator.refreshFunctionState();
    }

    /**
     * true while a robot serves (waiterType 3): the input bar then offers the switch to a human
     * agent; false when a person serves.
     */
    public void isShowSnap(boolean robotServing) {
        chatOperator.refreshFunctionState();
    }

    public void notifyAverage(long seconds) {
        if (seconds > 0) {
            subtitleText.setText(getString(R.string.xn_chat_average_reply, (int) seconds));
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * The visitor's input status (agent side): 1 while the visitor types.
     */
    public void vOnNotifyVisitorStatus(int status) {
        if (status == 1) {
            typingText.setText(R.string.xn_chat_visitor_typing);
            typingText.setVisibility(View.VISIBLE);
        } else {
            typingText.setVisibility(View.GONE);
        }
    }

    /**
     * A note from the agent shown above the list: "nick: text"; quit 1 removes it.
     */
    public void initBottomWebView(String text, String nick, int quit) {
        if (quit == 1 || TextUtils.isEmpty(text)) {
            tipText.setVisibility(View.GONE);
            return;
        }
        tipText.setText(TextUtils.isEmpty(nick) ? text : nick + ": " + text);
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * The hyper-media panel under the list: shown when both the page address and its html are
     * given, hidden otherwise.
     */
    public void vOnNotifyRefreshBottomHyperMedia(String url, String html) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(html)) {
            new ChatWebViewHelper(bottomHyperView, url, html);
            bottomHyperView.setVisibility(View.VISIBLE);
        } else {
            bottomHyperView.setVisibility(View.GONE);
        }
    }

    public void vOnNotifyQueuingKFName(String inviteMsg) {
        if (!TextUtils.isEmpty(inviteMsg)) {
            tipText.setText(inviteMsg);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    public void onTransferTip(boolean show) {
        if (show) {
            tipText.setText(R.string.xn_chat_transfer_tip);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    public void transferRefuse() {
        tipText.setVisibility(View.GONE);
    }

    public void showVideoHint(String hint) {
        videoHintText.setText(hint);
        videoHintText.setVisibility(View.VISIBLE);
    }

    public void hideVideoHint() {
        videoHintText.setVisibility(View.GONE);
    }

    /**
     * The visitor's blacklist state was refreshed (session.forbiddend 1 = blacklisted): the input
     * field is closed to a blacklisted visitor.
     */
    public void notifyEnterBlack(boolean refreshed) {
        ChatSession session = ChatSdk.getSession();
        boolean blacklisted = session != null && session.forbiddend == 1;
        if (chatOperator.editText != null) {
            chatOperator.editText.setEnabled(!blacklisted);
        }
        if (blacklisted) {
            tipText.setText(R.string.xn_chat_blacklisted);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- evaluation and other screens

    /**
     * The evaluation result: its notice is shown as a system row, and the evaluate function of the
     * input bar is updated.
     */
    public void vOnNotifyEvaluatedResult(int startOffLine, String systemTip, long timestamp) {
        if (!TextUtils.isEmpty(systemTip)) {
            ChatManager.getInstance().sendSystemMessage("evaluate", systemTip, timestamp);
        }
        chatOperator.updateExtensionSwitch(startOffLine == 1);
    }

    /**
     * The agent invites the visitor to rate the conversation.
     */
    public void vOnNotifyInviteEvaluate() {
        startScreen(new Intent(this, EvaluationActivity.class));
    }

    /**
     * Evaluation before leaving: the window closes when the evaluation screen returns.
     */
    public void goValuation() {
        try {
            startActivityForResult(new Intent(this, EvaluationActivity.class), REQUEST_EVALUATE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            presenter.finishChat(false);
        }
    }

    /**
     * The leave-message screen, named by R.string.nt_leaveactivity.
     */
    public void vNotifyEnterLeaveMsg() {
        Intent intent = new Intent();
        intent.setClassName(this, getString(R.string.nt_leaveactivity));
        startScreen(intent);
    }

    /**
     * Pop-up screens started by action ("<package>.popHyper", "<package>.popOriginalHyper").
     */
    public void openPopHyper(Intent intent) {
        startScreen(intent);
    }

    public void vOnNotifyOpenHyperPage(Intent intent) {
        startScreen(intent);
    }

    public final void startScreen(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("没有找到页面: " + intent);
        }
    }

    // ---------------------------------------------------------------- closing

    /**
     * Asked while queuing: leaving gives up the queue and closes the window.
     */
    public void showGiveUpQueneTip() {
        final XNGeneralDialog dialog = new XNGeneralDialog(this, R.style.XNDialog);
        dialog.builder(dialog, getString(R.string.xn_chat_giveup_queue), getString(R.string.xn_confirm),
                getString(R.string.xn_cancel), new XNGeneralDialog.CustomDialogListener() {
                    @Override
                    public void confirm(String str) {
                        ImSessionManager.getInstance().sendQueueExit(0);
                        closeChatWindow();
                    }

                    @Override
                    public void onCancel(String str) {
                    }
                }).show();
    }

    /**
     * Closes the conversation (the "give up" link of the queue notice, or the queue dialog).
     */
    public void closeChatWindow() {
        if (presenter != null) {
            presenter.finishChat(false);
        } else {
            closeWindow();
        }
    }

    public void closeWindow() {
        if (closing) {
            return;
        }
        closing = true;
        finish();
    }

    /**
     * What the host hears when the window closes (MessageNotifier adds the last message to it).
     */
    public JSONObject getCloseChatWindowJson() {
        JSONObject json = new JSONObject();
        try {
            ChatSession session = ChatSdk.getSession();
            json.put("siteid", ChatSdk.siteId);
            if (session != null) {
                json.put("templateid", session.templateId);
                json.put("templatename", session.templateName);
                json.put("converid", session.converId);
                json.put("touser", session.toUser);
            }
            im.session.ChatSession state = ChatManager.getInstance().getChatState();
            if (state != null) {
                json.put("waiterid", state.waiterId);
                json.put("waitername", state.waitername);
            }
            json.put("goodsid", goodsId);
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // ---------------------------------------------------------------- network

    @Override
    public void onWIFI() {
        networkTipText.setVisibility(View.GONE);
    }

    @Override
    public void onMOBILE() {
        networkTipText.setVisibility(View.GONE);
    }

    @Override
    public void onERROR() {
        networkTipText.setVisibility(View.VISIBLE);
    }
}
