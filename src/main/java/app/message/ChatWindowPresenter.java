/*
 * Connects a chat screen activity to the singleton ChatManager. The manager, the event hubs and
 * the transfer monitor call this presenter's callbacks. It passes screen updates to the activity
 * by posting Runnables to a Handler tied to the constructing thread, and runs network or storage
 * work on a cached thread pool. The constructor registers the presenter with the chat manager, the
 * transfer monitor and the video event hub. onGoodsConfigReceived resets the session and connects;
 * loaded settings then send logo and goods rows and start the history load. Fields such as
 * queueStatus, historyLoading, lastMessage and goodsInfoPending are shared between these
 * callbacks. Closing runs through checkEvaluation or onSessionEnd into finishChat, and release
 * undoes the registrations.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.MessageIds;
import app.lifecycle.ActivityTracker;
import app.network.ThreadPoolManager;
import app.util.CountdownScheduler;
import app.util.TimeFormatter;
import app.util.ToastManager;

import call.CallManager;

import chat.transfer.TransferBean;
import chat.transfer.TransferTimeoutMonitor;
import chat.ui.ChatManager;
import chat.ui.ChatViewCallback;

import cn.lorrolor.chatvideo.VideoWaitingActivity;
import cn.lorrolor.newchatwindow.ChatActivity;

import com.lorrolor.xnchatui.R;

import im.conversation.ImSessionManager;

import logging.Logger;

import constant.ChatConstants;
import message.ChatMessage;

import app.listener.EventObserver;

import app.messagecache.ReadReceiptCache;

import conversation.ConversationRecord;

import config.ChatWindowConfig;

import tracker.SessionTracker;

import ui.phone.EventHub;
import ui.phone.PhoneStateMonitor;

import java.util.List;

/**
 * 聊窗逻辑控制器
 * 负责处理聊窗页面的业务逻辑，与ChatActivity进行通信
 */
public class ChatWindowPresenter implements ChatViewCallback, EventObserver, EventHub.NextListener, ChatManager.ConnectionListener,
        TransferTimeoutMonitor.TransferListener {

    /**
     * Extra messages fetched on top of the unread count. For example, 4 unread messages lead to
     * loadMoreHistory(14, ...), and loadRemoteHistory also fetches this many first on its own.
     */
    private static final int UNREAD_CACHE_SIZE = 10;
    /**
     * Default idle limit of 180000 ms (three minutes). A return to the foreground after a longer
     * absence reloads unread history.
     */
    private static final int ACTIVITY_TIMEOUT = 180000;

    /**
     * The constructor's context cast to ChatActivity, so any other Context type throws
     * ClassCastException there.
     */
    public final ChatActivity chatActivity;
    /**
     * Gates handleGoodsId. resetSession and finishChat set it to true, and sending the goods
     * request clears it, so each reset allows one request.
     */
    public boolean historyLoading = false;
    public boolean sessionStarted;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the presenter. runOnUi posts every UI Runnable here.
     */
    public final Handler mainHandler;
    /**
     * Used when the window closes: it reports the group, notifies the last message and sends the
     * close-window event.
     */
    public final MessageNotifier historyManager;
    /**
     * Set by showSessionList, skipping historytip and logo rows where possible. saveHistory and
     * the close upload in finishChat read it.
     */
    public ChatMessage lastMessage;
    public String goodsId;
    public String goodsInfo;
    /**
     * Filled from the goods config. It is copied into chatConfig and used as the id for unread
     * counts and history loads.
     */
    public String templateId;
    /**
     * Session captured from ChatSdk.getSession() at construction and possibly null. Its netStatus
     * decides whether new list rows are marked with sendStatus 2.
     */
    public ChatSession chatConfig;
    /**
     * Chat state fetched again on each resetSession, which blanks its agent icon and signature.
     */
    public im.session.ChatSession waiterInfo;
    public String logoUrl;
    /**
     * Last visitor status passed on. setVisitorStatus drops repeats of the same value.
     */
    public int visitorStatus;
    /**
     * unregisterPhoneListener acts only when this is non-null.
     */
    public TelephonyManager telephonyManager;
    /**
     * Stays -1 until first set. setLoading stores 1 or 0, and showQueue stores the queue
     * ordering. onSessionEnd treats exactly 1 as queuing, so an ordering of 1 also shows the
     * give-up-queue tip.
     */
    public int queueStatus = -1;
    /**
     * Set by setTitle. In connectMode 0, setAgentStatus then resends the title and clears this
     * flag.
     */
    public boolean goodsInfoPending;
    /**
     * Time the screen last went to the background. Zero means it never left, so the first return
     * to the foreground triggers no reload.
     */
    public long leaveTimeMillis;
    public int idleTimeoutMillis = ACTIVITY_TIMEOUT;
    public int unReadCount;
    /**
     * Countdown that clears the agent row 6000 ms after showAgent. showSessionList calls reset()
     * on it with every list refresh.
     */
    public final CountdownScheduler taskScheduler;
    /**
     * List size after the previous refresh. Growth of exactly one, for example from 9 to 10, lets
     * the new message be flagged as new.
     */
    public int lastListSize;
    /**
     * Edge-triggered flags: onForegroundChanged and onConnectionChanged ignore calls that repeat
     * the stored value.
     */
    public boolean inForeground;
    public boolean connected;

    /**
     * Both text callbacks are empty, so messages and errors passed through them never reach the
     * screen.
     */
    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void loadRecentHistory() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Fetches the captured unread count plus 10, for example 5 + 10 = 15, with the
                // flag false. loadRemoteHistory passes true instead.
                ChatManager.getInstance().loadMoreHistory(getUnReadCount(ChatWindowPresenter.this) + UNREAD_CACHE_SIZE, false);
            }
        });
    }

    @Override
    public void enterLeaveMessage() {
        // Sends prompt 1 before the screen switches to the leave-message view. finishChat uses
        // prompt 0.
        ChatManager.getInstance().sendPrompt(1);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vNotifyEnterLeaveMsg();
            }
        });
    }

    @Override
    public void onSettingsLoaded() {
        Logger.tag("请求客服").log("请求客服 初始化设置");
        // Captured as a final local so the posted Runnable can read the company name after this
        // method returns.
        final ChatWindowConfig info = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;
        Logger.tag("请求客服").log("请求客服 初始化设置: " + sessionStarted + "  连接模式: " + ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.connectMode);
        Logger.tag("聊窗设置-企业logo").log("企业名：%s；企业logo: %s", info.companyName, logoUrl);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.notifySettingsInfo(info.companyName);
            }
        });
        // Re-registers this presenter as the connection listener and connects once the settings
        // arrive.
        connectServer();
        Logger.tag("请求客服").log("获取设置成功后-------请求客服00-------");
        // In connectMode 0, logo and goods are handled here. In other modes, setAgentStatus
        // handles them once an agent is assigned.
        if (ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.connectMode == 0) {
            if (!TextUtils.isEmpty(logoUrl)) {
                // Dated 300 ms before the corrected current time; for example, 1,000,000 gives
                // 999,700.
                ChatManager.getInstance().sendSystemMessage("logo", logoUrl, MessageIds.correctedTimeMillis() - 300L);
            }
            if (!TextUtils.isEmpty(goodsId)) {
                handleGoodsId(goodsId);
            }
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Goes through reportSession, which sends the default trail for
                // chatConfig.templateId only when chatConfig is non-null.
                trackSession(ChatWindowPresenter.this);
            }
        });
        // Passing 0 makes isLocal false in loadHistoryOnStart, so this start always takes the
        // remote history path.
        loadHistoryOnStart(0);
    }

    @Override
    public void addSystemMessage(final int start_off_line, final String system_tip, final long timestamp) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyEvaluatedResult(start_off_line, system_tip, timestamp);
            }
        });
    }

    @Override
    public void setDuration(final long duration) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (chatActivity != null) {
                    // Converts milliseconds to whole seconds by integer division, so 2500 becomes
                    // 2.
                    chatActivity.notifyAverage(duration / 1000L);
                }
            }
        });
    }

    @Override
    public void setAgentStatus(final String name, final int level, final int session_id) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (chatActivity == null) {
                    return;
                }
                chatActivity.vOnNotifyKefuStatus(name, level);
                // An assigned agent sets queueStatus to 0, so onSessionEnd finishes the chat
                // instead of offering the give-up-queue tip.
                setQueueStatus(ChatWindowPresenter.this, 0);

                // Only waiter type 3 shows the snap control; every other type hides it.
                if (ChatManager.getInstance().getChatState().waiterType == 3) {
                    chatActivity.isShowSnap(true);
                } else {
                    chatActivity.isShowSnap(false);
                }

            }
        });
        int mode = ChatSdk.logLevel;
        // The logo row is sent only when ChatSdk.logLevel is 2, a logo is set and session_id is 1.
        if (mode == 2 && !TextUtils.isEmpty(logoUrl) && session_id == 1) {
            Logger.tag("聊窗设置-企业logo").log("企业logo: %s; 时间戳：%s", logoUrl, MessageIds.correctedTimeMillis());
            long timeUncertainty = 0L;
            try {
                long waiterTime = ChatManager.getInstance().getCurrentConversation().getStartTime();
                // The row is dated 300 ms before the conversation start, or 300 ms before now when
                // the start is 0. If the lookup throws, the timestamp stays 0 and the row is still
                // sent.
                if (waiterTime != 0L) {
                    timeUncertainty = waiterTime - 300L;
                } else {
                    timeUncertainty = MessageIds.correctedTimeMillis() - 300L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ChatManager.getInstance().sendSystemMessage("logo", logoUrl, timeUncertainty);
            // Clearing the URL means a later agent status cannot send the logo again until logoUrl
            // is set anew.
            logoUrl = "";
        }
        // In connectMode 0 the goods id is handled in onSettingsLoaded instead. handleGoodsId requests
        // it at most once either way.
        if (!TextUtils.isEmpty(goodsId) && !(ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.connectMode == 0)) {
            handleGoodsId(goodsId);
        }

        try {
            // setTitle sets goodsInfoPending back to true, and the next line clears it again, so
            // the title is resent once per pending request.
            if (goodsInfoPending && ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.connectMode == 0) {
                setTitle(goodsInfo);
                goodsInfoPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTrailOpenTip() {
        // The raw event with the site id goes out first. The default tip string is then resolved
        // on the calling thread and sent to the waiter on the pool.
        ChatManager.getInstance().sendRawEvent(ChatSdk.siteId);

        final String tip = chatActivity.getResources().getString(R.string.xn_sdk_defaulttrailopenwin);

        runInBackground(new Runnable() {
            @Override
            public void run() {
                ChatManager.getInstance().sendTextToWaiter(tip);
            }
        });
    }

    @Override
    public void setTitle(final String title) {
        // The goods row is dated 200 ms before the later of now and the conversation start. For
        // example, now 5000 and start 6000 give 5800. If the lookup throws, the date is 0.
        long l = MessageIds.correctedTimeMillis();
        long timestamp = 0L;
        try {
            long waiterTime = ChatManager.getInstance().getCurrentConversation().getStartTime();
            if (l > waiterTime) {
                timestamp = l - 200L;
            } else {
                timestamp = waiterTime - 200L;
            }
        } catch (Exception e) {
        }
        goodsInfo = title;
        goodsInfoPending = true;
        ChatManager.getInstance().sendSystemMessage("goodsinfo", title, timestamp);
    }

    @Override
    public void addMessage(final String url, final String html, final int position) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.initBottomWebView(url, html, position);
            }
        });
    }

    @Override
    public void setConnected(final boolean session_s) {
        // Dispatches status code 1000 for connected and 1001 for disconnected on the status hub.
        EventHub.getInstance(ChatConstants.STATUS_EVENT).dispatch(session_s ? 1000 : 1001);
    }

    @Override
    public void onVideoWaiting(final int type, final String str) {

        // The answer screen opens only while a global session exists, using its conversation id
        // and the given string.
        if (ChatSdk.getSession() != null) {

            VideoWaitingActivity.startActivity(chatActivity, VideoWaitingActivity.ACTIVITY_TYPE_ANSWER, ChatSdk.getSession().converId, str);
        }
    }


    @Override
    public void setVisitorStatus(final int status) {
        // Skips unchanged values. The posted Runnable reads the field when it runs, so fast
        // changes show the latest status.
        if (visitorStatus == status) {
            return;
        }
        visitorStatus = status;

        runOnUi(new Runnable() {
            @Override
            public void run() {

                chatActivity.vOnNotifyVisitorStatus(getVisitorStatus(ChatWindowPresenter.this));
            }
        });
    }

    @Override
    public void showAgent(final ChatMessage chatMessage) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyFreshOneItem(chatMessage);
                if (chatMessage != null) {
                    // Status code 1002 is dispatched only for a non-null agent message. The
                    // timeout below runs either way.
                    EventHub.getInstance(ChatConstants.STATUS_EVENT).dispatch(1002);
                }

                // After 6000 ms, the agent row is refreshed with null.
                getTaskScheduler(ChatWindowPresenter.this).startTimeout(6000, new CountdownScheduler.TimeoutListener() {
                    @Override
                    public void onTimeout() {

                        chatActivity.vOnNotifyFreshOneItem(null);
                    }
                });
            }
        });
    }

    @Override
    public void showBottomHyperMedia(final String url, final String html) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyRefreshBottomHyperMedia(url, html);
            }
        });
    }

    @Override
    public void dismissDialog() {
        if (chatActivity != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    chatActivity.notifyKFInfo();
                }
            });
        }
    }

    @Override
    public void launchIntent(final Intent intent) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.openPopHyper(intent);
            }
        });
    }

    @Override
    public void openIntent(final Intent intent) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyOpenHyperPage(intent);
            }
        });
    }

    @Override
    public void onNext(final int key, final Object... arg1) {
        if (chatActivity == null) {
            return;
        }
        switch (key) {
            // 视频倒计时提示
            case 2: {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument must be an Integer, or the cast throws inside the
                        // posted Runnable. The hint shows only for counts above zero.
                        Integer i = (Integer) arg1[0];
                        String videoHintStr = TimeFormatter.formatDuration(i) + chatActivity.getString(R.string.xn_video_starting);
                        if (i > 0) {

                            chatActivity.showVideoHint(videoHintStr);
                        }
                    }
                });
                break;
            }
            // 视频倒计时结束
            case 3: {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        chatActivity.hideVideoHint();
                    }
                });
                break;
            }
        }
    }


    @Override
    public void setLoading(boolean loading) {

        queueStatus = (loading ? 1 : 0);
    }


    @Override
    public void sendSurveyEvent(int action, String value) {
        // Actions 1, 3 and 4 all dispatch survey code 4, action 2 dispatches code 1, and any other
        // action sends nothing.
        switch (action) {
            case 1:
                EventHub.getInstance(ChatConstants.SURVEY_EVENT).dispatch(4, value);
                break;

            case 2:
                EventHub.getInstance(ChatConstants.SURVEY_EVENT).dispatch(1, value);
                break;

            case 3:
            case 4:
                EventHub.getInstance(ChatConstants.SURVEY_EVENT).dispatch(4, value);
                break;
        }
    }


    @Override
    public void showQueue(final String shop_id, final int kfId, final int ordering, final int waitnum, final String kfName, final String inviteMsg) {
        queueStatus = ordering;

        // Offline rows are removed before the queue notice is added.
        ChatManager.getInstance().removeMessages("offline");
        // Fields are joined with "@@", for example "s1@@7@@2@@5@@name" for shop s1, agent 7,
        // ordering 2 and 5 waiting.
        ChatManager.getInstance().sendSystemNotice("queen", shop_id + "@@" + kfId + "@@" + ordering + "@@" + waitnum + "@@" + kfName);

        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyQueuingKFName(inviteMsg);
            }
        });
    }

    @Override
    public void onQueueChanged(final int action, final String reason) {

        ChatSession session = ChatSdk.getSession();
        if (session != null && !TextUtils.isEmpty(session.converId)) {
            // Any queue change drops the pending transfer watch for the current conversation id,
            // when one exists.
            TransferTimeoutMonitor.getInstance().removeTransfer(session.converId);
        }

        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Action 2 shows the transfer tip and 1 hides it. Action 3 adds a fixed refusal
                // notice and 4 adds the given reason, both followed by transferRefuse. Other
                // values do nothing.
                if (2 == action) {
                    chatActivity.onTransferTip(true);
                } else if (1 == action) {
                    chatActivity.onTransferTip(false);

                } else if (3 == action) {
                    ChatManager.getInstance().sendSystemNotice("transferCancel", "对方已拒绝会话转接");
                    chatActivity.transferRefuse();
                } else if (4 == action) {
                    ChatManager.getInstance().sendSystemNotice("transferCancel", reason);
                    chatActivity.transferRefuse();
                }
            }
        });
    }


    /**
     * The transfer watch: a transfer under way shows the transfer tip, a cancelled one hides it, and one not taken
     * up in time shows as a system row.
     */
    @Override
    public void onStartTransfer(TransferBean bean) {
        showTransferTip(true);
    }

    @Override
    public void transferCancel(TransferBean bean) {
        showTransferTip(false);
    }

    /**
     * Every transfer tip change goes through the main-thread post.
     */
    public final void showTransferTip(final boolean show) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.onTransferTip(show);
            }
        });
    }

    @Override
    public void sendTransferTimeout(TransferBean bean) {
        // Both timeout notices take their text from the activity's string resources on the calling
        // thread.
        ChatManager.getInstance().sendSystemNotice("sendTransferTimeout", chatActivity.getString(R.string.xn_transfer_send_timeout));
    }

    @Override
    public void receiveTransferTimeout(TransferBean bean) {
        ChatManager.getInstance().sendSystemNotice("receiveTransferTimeout", chatActivity.getString(R.string.xn_transfer_receive_timeout));
    }

    @Override
    public void onNotifyTransferOption(TransferBean bean, int ratify) {
    }

    @Override
    public void inviteEvaluation() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.vOnNotifyInviteEvaluate();
            }
        });
    }

    /**
     * Synchronized, so overlapping refreshes on this presenter run one at a time while they update
     * lastListSize and lastMessage.
     */
    @Override
    public synchronized void showSessionList(final List<ChatMessage> sessions, ChatMessage message, final ChatMessage subType,
                                int moveMode) {
        if (null == chatActivity) {
            return;
        }
        Logger.debug("onNotifyFreshListview1,iMsg.toString,loaction=" + moveMode);

        if (message != null) {
            boolean first = false;
            if (lastListSize + 1 == sessions.size()) {
                first = true;
            }
            if (ChatSdk.getSession() == null) {
                Logger.error("刷新列表onNotifyFreshListview方法，getGlobalUtil为空。");
            } else if (ChatSdk.getSession().initListFinish && ActivityTracker.getInstance().isAppForeground() && first) {
                message.isNewMsg = true;
            }
            // Logo rows, or any row when moveMode is 1, are appended if the list does not already
            // contain them by equals.
            if (message.msgID.equals("logo") || moveMode == 1) {
                if (!sessions.contains(message)) {
                    sessions.add(message);
                }

            }
            if (!TextUtils.isEmpty(message.msgContent)) {
                if (message.msgContent.equals(chatActivity.getResources().getString(
                        R.string.xn_swifttorobot))) {

                }
            }
        }
        // Recorded after any append above, so the next call compares against the list as shown.
        lastListSize = sessions.size();
        boolean move = false;
        if (message != null && message.msgID.equals("historytip")) {
            move = true;
        }
        // A historytip row or a null message switches to mode 3. When ChatSdk.debugMode is false,
        // the next check forces mode 1 in every case.
        if (move || message == null) {
            moveMode = 3;
        }
        if (!ChatSdk.debugMode) {
            moveMode = 1;
        }

        // A typed message other than historytip or logo becomes lastMessage. Otherwise the list's
        // tail is used, stepping back one place when the tail is a historytip row.
        if (message != null && message.superMsgType != 0 && !message.msgID.equals("historytip") && !message.msgID.equals("logo")) {
            this.lastMessage = message;
        } else if (sessions.size() > 0) {
            this.lastMessage = sessions.get(sessions.size() - 1);
            if (this.lastMessage.msgID.equals("historytip") && sessions.size() > 1) {
                this.lastMessage = sessions.get(sessions.size() - 2);
            }

        }
        Logger.debug("最后一条消息tempLastMsg=" + lastMessage);

        taskScheduler.reset();
        // Network status 0 marks the incoming message with sendStatus 2 before it is shown.
        if (message != null && chatConfig != null) {
            if (chatConfig.netStatus == 0) {
                message.sendStatus = 2;
            }
        }
        final ChatMessage msg = message;
        final int loc = moveMode;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the list or history refresh are caught and printed, so the
                // posted Runnable does not rethrow them.
                try {
                    chatActivity.vOnNotifyFreshListview(sessions, msg, loc);
                    refreshHistoryView(ChatWindowPresenter.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void launchLink(final String type, final String link) {
        // Stops the call manager first, then toasts the link text using the stored application
        // context.
        CallManager.getInstance().stop();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().showText(ChatSdk.appContext, link);
            }
        });
    }

    public ChatWindowPresenter(Context context) {
        chatActivity = (ChatActivity) context;

        mainHandler = new Handler();
        historyManager = new MessageNotifier();
        taskScheduler = new CountdownScheduler();
        chatConfig = ChatSdk.getSession();
        // Stores the application context, not the activity, in the static ChatSdk field.
        ChatSdk.appContext = context.getApplicationContext();

        SessionTracker.getInstance().reset();
        im.session.ChatSession session = ChatManager.getInstance().getChatState();

        // Chat state may be null here, and then unReadCount stays 0.
        if (session != null) {
            // The unread count is captured only once, here. Later calls to loadRecentHistory reuse this
            // value.
            unReadCount = session.unReadMsgNum;
        }

        initActivity(chatActivity);
        registerListener();
        // Keyed by the context. release removes listeners by chatActivity, which is the same
        // object.
        EventHub.getInstance(ChatConstants.VIDEO_EVENT).addListener(context, ChatWindowPresenter.this);
        ChatManager.getInstance().setHistoryTimeout(System.currentTimeMillis());
    }

    public final void initActivity(ChatActivity context) {

    }

    /**
     * Receives goods data. An empty or missing template id is stored in chatConfig as "", and
     * resetSession then runs.
     */
    public void onGoodsConfigReceived(GoodsInfo goods) {
        goodsId = goods.getGoodsId();
        templateId = goods.getTemplateId();

        if (chatConfig != null) {
            if (!TextUtils.isEmpty(templateId)) {
                chatConfig.templateId = templateId;

            } else {
                chatConfig.templateId = "";
            }
        }

        resetSession();
    }

    /**
     * 重置聊窗
     */
    public final void resetSession() {
        // Setting historyLoading to true re-arms the one-time goods request. Messages are cleared
        // before the connection restarts.
        sessionStarted = false;
        historyLoading = true;
        waiterInfo = ChatManager.getInstance().getChatState();

        if (waiterInfo != null) {
            // 清空坐席信息
            waiterInfo.waiterIconUrl = "";

            waiterInfo.waiterType = 1;
            waiterInfo.waiterSignature = "";
        }

        ChatManager.getInstance().clearMessages();

        initConnection();
    }

    public final void initConnection() {
        // Becomes the UI callback. ChatSdk.logLevel 2 sends the trail-open tip, and any other
        // level connects straight away.
        ChatManager.getInstance().setUiCallback(ChatWindowPresenter.this);

        int mode = ChatSdk.logLevel;

        if (mode == 2) {
            sendTrailOpenTip();
        } else {
            connectServer();
        }
    }

    /**
     * 功能：注册聊窗监听
     */
    public void registerListener() {

        // Registers as the chat view and transfer listener. release removes only the transfer
        // listener; finishChat detaches the chat view at log level 2.
        ChatManager.getInstance().setChatView(ChatWindowPresenter.this);
        TransferTimeoutMonitor.getInstance().addListener(ChatWindowPresenter.this);
    }

    /**
     * 功能：反注册
     */
    public void release() {
        EventHub.getInstance(ChatConstants.VIDEO_EVENT).removeListeners(chatActivity);
        TransferTimeoutMonitor.getInstance().listeners.remove(ChatWindowPresenter.this);
        unregisterPhoneListener();
    }

    /**
     * 取消手机状态监听
     */
    public final void unregisterPhoneListener() {
        if (telephonyManager != null) {
            // Listens with a new PhoneStateMonitor and event mask 0, which is LISTEN_NONE for
            // TelephonyManager.listen.
            telephonyManager.listen(new PhoneStateMonitor(null), 0);
        }
    }

    public void onForegroundChanged(final boolean isForeground) {

        // Example: leaving at 100000 and returning at 300000 is 200000 ms, which is over 180000.
        // With 3 unread, this loads 13; with 0 unread, it loads nothing.
        if (inForeground == isForeground) {
            return;
        }
        inForeground = isForeground;

        if (inForeground) {
            long currentTimeMillis = System.currentTimeMillis();
            if (leaveTimeMillis != 0) {
                if ((currentTimeMillis - leaveTimeMillis) > idleTimeoutMillis) {
                    int unReadMsgCount = ChatManager.getInstance().getUnreadCount(templateId);

                    if (unReadMsgCount > 0) {
                        ChatManager.getInstance().loadMoreHistory(unReadMsgCount + UNREAD_CACHE_SIZE, false);
                    }
                }
            }

        } else {

            leaveTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only an actual change is handled, and a change to connected leads to setDefaultMode,
        // which requests location 3.
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;

        if (connected) {
            Logger.tag("请求客服").log("请求客服 初始化连接 " + "成功  设置: " + sessionStarted);
            int mode = ChatSdk.logLevel;

            if (mode == 2) {
                Logger.tag("请求客服").log("-------获取到设置成功之后0--------");
                setDefaultMode();
            } else {
                setDefaultMode();
            }
        }
    }

    public final void reportSession() {
        if (chatConfig != null) {
            ImSessionManager.getInstance().sendDefaultTrail(chatConfig.templateId);
        }
    }

    /**
     * 商品详情：仅在历史模式下请求一次
     */
    public final void handleGoodsId(String id) {
        Logger.tag("商品详情").log("GOODS_ID: %s", id);
        // Requires ChatSdk.logLevel 2, historyLoading true and a non-empty id. Clearing
        // historyLoading turns later calls into no-ops until resetSession or finishChat sets it
        // again.
        if (ChatSdk.logLevel == 2 && historyLoading && !TextUtils.isEmpty(id)) {
            historyLoading = false;
            ChatManager.getInstance().requestRemoteData(id);
        }
    }

    /**
     * 请求坐席服务
     */
    public final void connectServer() {
        // The listener is set before connect() so a change reported during the connect attempt
        // reaches this presenter.
        ChatManager.getInstance().setConnectionListener(ChatWindowPresenter.this);
        Logger.tag("请求客服").log("请求客服 初始化连接");
        ChatManager.getInstance().connect();
    }

    @Override
    public void setInputEnabled(final boolean enabled) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (chatActivity != null) {
                    chatActivity.notifyEnterBlack(enabled);
                }
            }
        });
    }

    @Override
    public void onReconnect() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.refreshList();
            }
        });

    }

    public final void setDefaultMode() {
        ChatManager.getInstance().requestLocation(3);
    }

    /**
     * 加载历史消息
     */
    public void loadRemoteHistory(final String id) {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Always loads 10 first. A non-zero unread count for the id then loads unread +
                // 10, for example 4 unread gives a second load of 14.
                ChatManager.getInstance().loadMoreHistory(UNREAD_CACHE_SIZE, true);
                int unReadMsgCount = ChatManager.getInstance().getUnreadCount(id);

                if (unReadMsgCount != 0) {
                    ChatManager.getInstance().loadMoreHistory(unReadMsgCount + UNREAD_CACHE_SIZE, true);
                }
            }
        });
    }

    /**
     * 加载离线消息
     */
    public void loadLocalHistory(final String id) {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                ChatManager.getInstance().getUnreadCount(id);
            }
        });
    }

    /**
     * 页面第一次加载历史消息
     */
    public void loadHistoryOnStart(int msg) {

        ChatSession globalUtil = ChatSdk.getSession();
        if (globalUtil == null) {
            return;
        }


        boolean isLocal;

        // 聊窗是否开启本地历史
        if (globalUtil.getHistoryDataMode() == 0 && 1 == msg) {
            isLocal = true;
        } else {
            isLocal = false;
        }

        if (ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.connectMode == 1 && isLocal) {

            loadLocalHistory(templateId);
            return;
        }
        loadRemoteHistory(templateId);
    }

    /**
     * 关闭聊窗前的评价检查
     */
    public void checkEvaluation() {
        // At log level 2, the evaluation screen opens only for a current conversation with
        // evaluate status 0, evaluation enabled and a passing network check; any other case
        // finishes without init. Level 1 finishes with init, and other levels do nothing.
        int mode = ChatSdk.logLevel;
        if (mode == 2) {
            ConversationRecord record = ChatManager.getInstance().getCurrentConversation();

            if (record != null) {
                if (record.getEvaluateStatus() == 0 && record.isEvaluateEnabled() && chatConfig.checkNetState()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            chatActivity.goValuation();
                        }
                    });
                } else {
                    finishChat(false);
                }

            } else {
                finishChat(false);
            }
        } else if (mode == 1) {
            finishChat(true);
        }

    }

    /**
     * 发送消息，关闭聊窗
     */
    public void finishChat(final boolean auto_init_win) {
        // Re-arms the goods request for the next session before the teardown runs.
        historyLoading = true;

        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Inserts a historytip row dated now only when local history exists.
                if (ChatManager.getInstance().hasLocalHistory()) {
                    ChatManager.getInstance().sendSystemMessage(
                            "historytip", "以下是最新消息", MessageIds.correctedTimeMillis());
                }
                int option = ChatSdk.logLevel;
                if (option == 2) {
                    ChatManager.getInstance().setChatView(null);
                }

                ChatManager.getInstance().cobrowseCallback = null;
                ChatManager.getInstance().formCallback = null;
                ChatManager.getInstance().releaseSessionCallback();
                ChatManager.getInstance().releaseUrlCallback();
                ChatManager.getInstance().releaseEvaluate();
                ChatManager.getInstance().releaseVideoListener();
                // At log level 1, the close message built from lastMessage is uploaded with
                // auto_init_win as the only-upload flag. Other levels send prompt 0.
                if (ChatSdk.logLevel == 1) {
                    forwardCloseMessage(ChatWindowPresenter.this, getLastMessage(ChatWindowPresenter.this), auto_init_win);
                } else {
                    ChatManager.getInstance().sendPrompt(0);
                }
                ChatManager.getInstance().clearConversationId();
                // The conversation id is cleared first, then read receipts are flushed to the
                // session's toUser and templateId.
                ReadReceiptCache.getInstance().flushMessagesTo(getChatConfig(ChatWindowPresenter.this).toUser, getChatConfig(ChatWindowPresenter.this).templateId);
            }
        });
        // Posted right away, so the window can close before the background teardown has finished.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                chatActivity.closeWindow();
            }
        });
    }

    /**
     * 聊窗关闭事件：排队中则提示放弃排队，否则关闭聊窗
     */
    public void onSessionEnd(String id, String waiterId) {
        historyManager.reportGroup(id, waiterId);

        if (ChatManager.getInstance().cobrowseCallback != null) {
            ChatManager.getInstance().cobrowseCallback.close();
        }
        // queueStatus equal to 1 (from setLoading(true) or a queue ordering of 1) offers the
        // give-up-queue tip; any other value finishes without init.
        if (queueStatus == 1) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    chatActivity.showGiveUpQueneTip();
                }
            });
        } else {
            finishChat(false);
        }
    }

    public void saveHistory() {
        historyManager.notifyNewMessage(chatConfig, lastMessage);
    }

    /**
     * 调用上传方法保存聊窗
     */
    public final void saveCloseMessage(ChatMessage message, boolean onlyUpload) {
        // Sends the activity's close-window JSON with the message, which may be null, and the flag
        // to the notifier.
        if (message == null || message.msgID.equals("historytip") || message.msgID.equals("logo")) {
            historyManager.sendMessageEvent(chatActivity.getCloseChatWindowJson(), message, onlyUpload);
        } else {
            historyManager.sendMessageEvent(chatActivity.getCloseChatWindowJson(), message, onlyUpload);
        }

    }

    /**
     * 向子线程执行任务
     */
    public final void runInBackground(Runnable r) {
        // Null Runnables are ignored; all others run on the shared cached pool.
        if (r == null) {
            return;
        }
        ThreadPoolManager.getInstance().getCachedPool().execute(r);
    }

    /**
     * 在主线程执行任务
     */
    public final void runOnUi(Runnable r) {
        // Nothing is posted when the runnable or the activity is null.
        if (r == null || chatActivity == null) {
            return;
        }
        mainHandler.post(r);
    }

    /**
     * These static helpers wrap instance members; the posted Runnables above call them with
     * ChatWindowPresenter.this.
     */
    public static void trackSession(ChatWindowPresenter presenter) {
        presenter.reportSession();
    }

    public static ChatMessage getLastMessage(ChatWindowPresenter presenter) {
        return presenter.lastMessage;
    }

    public static void forwardCloseMessage(ChatWindowPresenter presenter, ChatMessage message, boolean onlyUpload) {
        presenter.saveCloseMessage(message, onlyUpload);
    }

    public static ChatSession getChatConfig(ChatWindowPresenter presenter) {
        return presenter.chatConfig;
    }

    public static void refreshHistoryView(ChatWindowPresenter presenter) {
        presenter.notifyHistoryRefresh();
    }

    public static CountdownScheduler getTaskScheduler(ChatWindowPresenter presenter) {
        return presenter.taskScheduler;
    }

    /**
     * Writes queueStatus and returns the same value.
     */
    public static int setQueueStatus(ChatWindowPresenter presenter, int status) {
        presenter.queueStatus = status;
        return status;
    }

    public static ChatActivity getChatActivity(ChatWindowPresenter presenter) {
        return presenter.chatActivity;
    }

    public static int getVisitorStatus(ChatWindowPresenter presenter) {
        return presenter.visitorStatus;
    }

    public static int getUnReadCount(ChatWindowPresenter presenter) {
        return presenter.unReadCount;
    }

    /**
     * 刷新聊窗历史记录
     */
    public final void notifyHistoryRefresh() {
        // Reached through refreshHistoryView from the Runnable posted by showSessionList.
        chatActivity.vOnNotifyFreshHistoryMsg();
    }
}
