/*
 * Coordinates one app-wide chat session with a customer-service backend and is reached through
 * getInstance. Outbound requests become NIMMessage packets in buildPacket, are sent from a cached
 * thread pool through ImController, and chat messages are held in pendingMessages while
 * isConnected or sessionReady is false. Downlink JSON enters onDownlinkMessage, is routed by its
 * "m" code to the registered MessageListener, and conversation info ends in onConversationReady,
 * which flushes the queue. Conversation records are kept per platform key (ChatSdk.sdkKeyPrefix)
 * in conversationInfoMaps, and a scheduled SessionTimeoutTask leaves idle ones. Login data goes
 * through AccountCenter and the PrefsHelper file "ntloginuserinfo".
 */
package im.conversation;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.account.AccountCenter;
import call.CallManager;
import app.callback.ConnectionListener;
import app.callback.ExtraCallback;
import app.callback.MessageListener;
import app.callback.StatusListener;
import app.chat.ChatInitParams;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.db.ChatMessageDao;
import app.chat.db.ChatDbManager;
import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;
import app.chat.payload.MessageIds;
import app.chatsettings.ServiceLocator;
import app.conversation.ConversationRepo;
import app.event.BusEvent;
import app.lifecycle.ActivityTracker;
import app.lifecycle.NetworkMonitor;
import app.lifecycle.PrefsHelper;
import app.lifecycle2.AppLifecycleManager;
import app.lifecycle2.LifecycleUtils;
import login.LoginListener;
import app.message2.JsonHolderA;
import app.message2.JsonHolderB;
import app.message2.JsonHolderC;
import app.message2.JsonHolderD;
import app.message2.JsonHolderE;
import app.message2.JsonHolderF;
import app.message2.JsonHolderG;
import app.message2.JsonHolderH;
import app.message2.JsonHolderI;
import app.message2.JsonHolderJ;
import app.message2.JsonHolderK;
import app.message2.JsonHolderL;
import app.message2.JsonHolderM;
import app.message2.JsonHolderN;
import app.message2.JsonHolderP;
import app.message2.JsonHolderQ;
import app.message2.JsonHolderR;
import app.message2.MessageParser;
import app.message2.SimpleMessageParser;
import app.message3.CooperateMessage;
import app.message3.CodeMessage;
import app.message3.EvaluationMessage;
import app.message3.FlagMessage;
import app.message3.HintMessage;
import app.message3.IndexMessage;
import app.message3.ItemsMessage;
import app.message3.LabelMessage;
import app.message3.OptionMessage;
import app.message3.RankMessage;
import app.message3.ReceivedMessage;
import app.message3.ResultMessage;
import app.message3.StatusMessage;
import app.message3.SummaryMessage;
import app.message3.TemplateMessage;
import app.message3.TextMessage;
import app.message3.TypedMessage;
import app.message4.NIMMessage;
import app.network.ThreadPoolManager;
import app.push.PushCallback;
import app.push.PushManager;
import app.server.ServerAddressCache;
import app.upload.FileUploader;
import app.util.ScreenUtil;
import im.control.ImController;
import conversation.ConversationRecord;
import model.WaiterInfo;
import product.detail.ProductDetailFetcher;
import trail.TrailEvent;
import trail.TrailManager;
import trail.TrailUploadType;
import logging.Logger;
import util.network.TaskScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImSessionManager implements StatusListener {
    /**
     * Stays null until getConversationInfoStore first runs and creates it. It is keyed by platform
     * id, with one store per ChatSdk.sdkKeyPrefix value, and getUnreadTotal adds up the unread
     * counts of every store in it.
     */
    public Map<String, im.session.ChatSession> conversationInfoMaps = null; //会话信息
    public static ImSessionManager instance;
    /**
     * Target of almost every downlink event. onDownlinkMessage returns before parsing when this is
     * null, so without a UI callback no downlink message is dispatched or saved to the database.
     */
    public MessageListener uiCallback = null;
    /**
     * Holds the ntid from the last successful loginInternal, not a conversation id. The next login
     * with checkSwitch set compares it with the new ntid to detect an account switch.
     */
    public String converId;
    public ConnectionListener connectionListener;
    /**
     * Requests held back while the IM link or the session is not usable. Every access synchronizes
     * on this list, and addPendingMessage skips any request whose messageId is already queued.
     * onConversationReady or leaveConversation drains it.
     */
    public final List<ChatRequestBuilder> pendingMessages = new ArrayList<>();
    /**
     * Written by onChanged, which sets and clears it, and cleared by logout. sendChatMessage and
     * the timeout checker read it.
     */
    public boolean isConnected = false;
    public boolean sessionReady = false; //会话是否构建成功，发消息前根据这个判断
    /**
     * One reusable task. sendPreInputMessage overwrites its content before scheduling it, so when
     * it runs it sends whatever text was set last.
     */
    public final PreInputTask preInputTask = new PreInputTask();
    public boolean preInputEnabled = true;
    /**
     * Updated only when the member in a cmdMemberStatus downlink has type 1 or 3. onServiceReply
     * reads it when ChatSdk.logLevel is 2.
     */
    public int memberChatStatus; // chatstatus of the member in the last 5006

    /**
     * Passes itself to AppLifecycleManager as a StatusListener, so onChanged receives the state
     * changes. pendingEnterMessages is final and is assigned here.
     */
    public ImSessionManager() {
        new ConcurrentHashMap<>();
        pendingEnterMessages = new HashMap<>();
        AppLifecycleManager.getInstance().addListener(this);
    }

    /**
     * Double-checked locking: the first caller creates the single instance inside the class lock,
     * and later calls return it without locking.
     */
    public static ImSessionManager getInstance() {
        if (instance == null) {
            synchronized (ImSessionManager.class) {
                if (instance == null) {
                    instance = new ImSessionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onChanged(boolean status, int type) {
        //网络、前后台状态改变回调
        if (uiCallback != null) {
            uiCallback.onSessionState(status, type);
        }
        if (this.connectionListener != null) {
            this.connectionListener.onStateChanged(status, type);
        }

        if (status) {
            isConnected = true;
            if (this.pendingLoginReconnect) {
                this.pendingLoginReconnect = false;
                requestCustomerService(8);
            }
        } else {
            isConnected = false;
            sessionReady = false; // 断网后，会话状态清除
            getConversationInfoStore().conversationInfoMap.clear();
        }
    }

    public void setUiCallback(MessageListener uiCallback) {
        Logger.debug("设置UI的callback: %s", uiCallback == null ? null : uiCallback.getClass().getName());
        // A null argument is only logged, so the previously set callback stays in place.
        if (uiCallback != null) {
            this.uiCallback = uiCallback;
        } else {
            Logger.debug("设置UI的callback为空");
        }
    }

    public String translateText(String text, FileUploader.FileType type) {
        return FileUploader.getInstance().upload(text, type);
    }

    /**
     * Goes out through sendMessage with a fresh id regardless of isConnected or sessionReady. It
     * is never queued the way sendChatMessage queues.
     */
    public void sendTypingMessage(String converId) {
        OptionMessage cm = new OptionMessage(converId);
        sendMessage(cm);
    }

    public void onDestroy() {
        if (connectionListener != null) {
            connectionListener.onConnected();
        }

        if (uiCallback != null) {
            uiCallback.onConnected();
        }
    }

    public void onTypingStart(String converId) {
        if (uiCallback != null) {
            uiCallback.onHyperEvent(converId);
        }
    }

    public void onTypingStop(String content) {
        if (uiCallback != null) {
            uiCallback.onUrlClick(content);
        }
    }

    /**
     * Operation 2 skips the lifecycle event, the same as the cmdVideoRecall branch of
     * onDownlinkMessage.
     */
    public void sendVideoTaskRequest(String converId, int operation, String taskDescription) {
        // Returns quietly when ChatSdk has no session. The task id sent is session.videoTaskId,
        // which the video invitation, video recall and user notify downlinks overwrite.
        ChatSession session = ChatSdk.getSession();
        if (session == null) return;

        sendMessage(new StatusMessage(converId, session.videoTaskId, operation, taskDescription));
        if (operation != 2) {
            AppLifecycleManager.getInstance().dispatchEvent(10);
        }
    }


    /**
     * 发送会话评价内容
     */
    public void sendRatingMessage(String converid, String content) {
        // The message id is generated on a pool thread, and sendPacket then schedules a second
        // pool task to build and send the packet.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                String msgId = MessageIds.generateMessageId();
                LabelMessage message = new LabelMessage(converid, msgId, content);
                sendPacket(message, msgId);
            }
        });
    }

    public void sendLeaveMessage(String converid) {
        Logger.tag("发送消息-留言").log(converid);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                getServiceLocator().getMessageRegistry().submitLeaveMsg(converid);
            }
        });
    }

    /**
     * A result of 0 forces a new conversation instead of reusing a cached one. In mode 2 the
     * request is made only while memberChatStatus (5006) is 1. Always returns 0.
     */
    public int onServiceReply(int isResult) {
        // forceNewSession is reset on every call and set only when isResult is 0. It keeps that
        // value until the next onServiceReply, so every requestCustomerService call until then
        // skips reuse of a cached conversation. For example, isResult 0 leads
        // requestCustomerService(3) straight to onNoConversation.
        forceNewSession = false;
        if (0 == isResult) {
            forceNewSession = true;
        }
        if (ChatSdk.logLevel == 2) {
            if (memberChatStatus == 1) {
                Logger.tag("请求客服").info("请求客服 444444");
                requestCustomerService(3);
            }
        } else {
            requestCustomerService(3);
        }

        return 0;
    }

    public void sendReadReceipt(final String converid) {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                // uiCallback is read when the task runs, not when this method is called.
                getServiceLocator().getMessageRegistry().loadSettings(converid, uiCallback);
            }
        });
    }

    public void sendOperationMessage(String converId, int operation,
                                     String taskId, int taskType, String taskDescription) {
        Logger.tag("发送消息").info("converid: " + converId + "; opetation: "
                + operation + "; taskid: " + taskId + "; cooptype: " + taskType + "; description: " + taskDescription);
        TypedMessage msg = new TypedMessage(converId, operation, taskId, taskType, taskDescription);
        sendMessage(msg);
    }

    public void sendSummaryMessage(String converid, List<SummaryMessage.SummaryEntry> summarys, String targetUserId) {
        Logger.tag("发送消息").info("converid: " + converid + "; summary: " + summarys.toString());
        sendMessage(new SummaryMessage(converid, summarys, targetUserId));
    }

    /**
     * 发送聊天消息，IM或会话不可用时暂存
     */
    public void sendChatMessage(int msgtype, int subtype, int mgrtype, String message, int offlineMsgs,
                                String messageId, String dest, String userId, boolean saveLocal) {
        // With no ChatSdk session the message is dropped without a callback. Otherwise the
        // connection and session checks run later on a pool thread against the flags current at
        // that moment.
        ChatSession session = ChatSdk.getSession();
        if (session == null) return;
        ReceivedMessage chatMessage = new ReceivedMessage(msgtype, subtype, dest, mgrtype, message, offlineMsgs, messageId);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Logger.tag("发送消息").info("IM连接状态: %s; 待客云状态: %s", isConnected, sessionReady);
                // Link down: pendingLoginReconnect makes the next onChanged(true) request customer
                // service, event 13 is dispatched, and the message falls through to the queue
                // below.
                if (!isConnected) {
                    pendingLoginReconnect = true;
                    AppLifecycleManager.getInstance().dispatchEvent(13);
                }
                // Link up but no usable session: customer service is requested and the message is
                // queued. onConversationReady will later rewrite its converId and send it.
                if (isConnected && !sessionReady) {
                    Logger.tag("发送消息").info("待客云状态不可用, 准备请求客服");
                    requestCustomerService(1);
                }
                if (isConnected && sessionReady) {
                    String cacheJson = chatMessage.cacheMessageJson();
                    sendPacket(chatMessage, messageId);
                    // The local copy is saved only when the cache JSON is non-empty, the sender id
                    // equals the current ntid and saveLocal is true.
                    if (!TextUtils.isEmpty(cacheJson) && getCurrentUserId().equals(userId) && saveLocal) {
                        saveMessageAsync(cacheJson);
                    }
                    // When ChatSdk.logLevel is 2 and the session has a converid, the record's
                    // active time is refreshed and the timeout checker is made sure to be
                    // scheduled.
                    if (ChatSdk.logLevel == 2 && !TextUtils.isEmpty(session.converId)) {
                        ConversationRecord record = getConversationInfoStore().getConversationInfo(session.converId);
                        if (record != null) {
                            record.updateActiveTime(System.currentTimeMillis());
                            startTimeoutCheck();
                        }
                    }
                } else {
                    addPendingMessage(chatMessage);
                }
            }
        });
    }

    public void clearSessionState() {
        sessionReady = false;
    }

    /**
     * Reopens the record so that a later leaveConversation in mode 2 will send a leave again. The
     * "enter" suffix on the id makes onMessageReceipt route this receipt to pendingEnterMessages
     * instead of to the UI.
     */
    public final String enterConversation(String converId) {
        Logger.tag("加入会话").info("加入会话请求的  converId = " + converId);
        getConversationInfoStore().getConversationInfo(converId).setClosed(false);
        CodeMessage enterMessage = new CodeMessage(converId);
        String messageId = MessageIds.generateMessageId() + "enter";
        sendPacket(enterMessage, messageId);
        return messageId;
    }

    /**
     * 初始化Sdk
     */
    public int initSdk(Application context, ChatInitParams params, LoginListener listener) {
        try {
            // A null context or params returns 10009 after reporting 10003. A failing ChatSdk.init
            // also returns 10009, after reporting 10002. Any other path, including a caught
            // exception, returns 10008 while the background work below may still be running.
            if (context == null || params == null) {
                if (null != listener)
                    listener.onError(10003);
                return 10009;
            }
            // These ChatSdk fields are set first because readStoredValue and PrefsHelper take
            // ChatSdk.appContext.
            ChatSdk.platformType = 2;
            ChatSdk.appContext = context;

            ActivityTracker.getInstance().register(context);

            if (!ChatSdk.init(params)) {
                if (listener != null) {
                    listener.onError(10002);
                }
                return 10009;
            }
            ImController.getInstance().requested = false;
            AccountCenter.getInstance().resetIds();
            NetworkMonitor.addListener(AppLifecycleManager.getInstance().networkListener);
            ChatSdk.loginRequired = true;

            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    getServiceLocator().getMessageRegistry().refreshSettings();
                    ChatSession session = ChatSdk.getSession();
                    if (session == null) return;
                    // ChatSdk.logLevel becomes 2 only inside this task, so the mode-2 branches
                    // elsewhere in this class apply once the task has passed this line.
                    ChatSdk.logLevel = 2;
                    session.createFileDirs(session.picdir, session.picthumbdir, session.audiodir, session.filedir, session.videodir);

                    //自动登录
                    JSONObject userInfo = readLoginUserInfo(ChatSdk.sdkKeyPrefix);
                    if (userInfo != null) {
                        Logger.tag("sdk初始化").info("获取已存账号信息 : %s", userInfo);
                        String userName = userInfo.optString("uname");
                        String userId = userInfo.optString("userId");
                        Map<String, String> map = getSdkParams("sdk初始化");
                        // Auto-login goes on only when ServerAddressCache returns a non-empty map.
                        // A null or empty map reports 10005 and ends the task.
                        if (map != null && map.size() > 0) {
                        } else {
                            if (listener != null) {
                                listener.onError(10005);
                            }
                            return;
                        }
                        // checkSwitch is false here, so loginInternal skips the conversation
                        // clearing and push rebinding it does for an account switch.
                        loginInternal(userId, userName, listener, false);
                    } else {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }
            });

            BusEvent busEvent = new BusEvent();
            busEvent.setSiteId(ChatSdk.siteId);
            busEvent.setType(1);
            app.event.TaskScheduler.getInstance().post(busEvent, 0);
            app.event.TaskScheduler.getInstance().post(busEvent, 3);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 10008;
    }

    /**
     * 登录并指定用户等级
     */
    public int loginWithLevel(String userId, String userName, int ntclientlevel, LoginListener listener) {
        // ulevel is set before the login so that saveLoginInfo persists it. A non-empty userId is
        // also posted as a BusEvent. The return value is loginInternal's code.
        ChatSession session = ChatSdk.getSession();
        if (session != null) {
            session.ulevel = ntclientlevel;
        }

        if (!TextUtils.isEmpty(userId)) {
            BusEvent busEvent = new BusEvent();
            busEvent.setUserId(userId);
            app.event.TaskScheduler.getInstance().post(busEvent, 1);
        }
        return loginInternal(userId, userName, listener, true);
    }

    public int loginInternal(final String userId, final String userName, final LoginListener listener, final boolean checkSwitch) {
        // Synchronous results: 10004 when there is no session, 10006 when the network check fails,
        // otherwise 20005 right away. The real outcome reaches the listener from the pool task.
        // The session's converid is cleared before the checks.
        final ChatSession session = ChatSdk.getSession();
        if (session == null) return 10004;
        session.converId = "";
        //检测网络
        if (!session.checkNetState()) {
            if (listener != null) listener.onError(10006);
            return 10006;
        }

        // A null userId becomes an empty account so that the equals calls below cannot fail on it.
        final String account = userId != null ? userId : "";

        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Every login attempt drops readiness, so sends queue until a conversation is
                // established again.
                sessionReady = false;
                long start = System.currentTimeMillis();
                if (!AccountCenter.getInstance().switchUser(account, userName)) {
                    if (null != listener) {
                        listener.onError(20003);
                    }
                    AccountCenter.getInstance().setLoggedIn(false);
                    return;
                }

                // Picks which id opens the user database. A synced account or account mode 0 uses
                // the ntid, and otherwise the cached userId is used.
                if (!AccountCenter.getInstance().isAccountSync()) {
                    if (AccountCenter.getInstance().getAccountMode() == 0) {
                        logToStorage(getCurrentUserId());
                    } else {
                        logToStorage(getCachedUserId());
                    }
                } else {
                    logToStorage(getCurrentUserId());
                }

                String userid = AccountCenter.getInstance().getNtid();
                String token = AccountCenter.getInstance().getToken();

                if (TextUtils.isEmpty(token)) {
                    if (null != listener)
                        listener.onError(30002);
                }
                if (TextUtils.isEmpty(userid)) {
                    if (null != listener)
                        listener.onError(30001);
                }

                // A new account is logged as a trail and remembered. Repeating the previous
                // account reports 10007 to a non-null listener, and the method then continues with
                // the checks below.
                if (!account.equals(loginAccount)) {
                    sendDefaultTrail("登录账号" + account);
                    loginAccount = account;
                } else {
                    if (null != listener) {
                        listener.onError(10007);
                        AccountCenter.getInstance().setLoggedIn(false);
                    }
                }

                // A missing ntid or token, or a token equal to the machine id, ends with
                // initSuccess false. With a listener, a missing ntid or token is reported and
                // logged-in is cleared. A null listener just falls through to the timing log.
                if (TextUtils.isEmpty(userid) ||
                    TextUtils.isEmpty(token) ||
                    token.equals(session.getMachineId())) {
                    if (listener != null) {
                        if (TextUtils.isEmpty(userid)) {
                            listener.onError(30001);
                            AccountCenter.getInstance().setLoggedIn(false);
                            return;
                        }

                        if (TextUtils.isEmpty(token)) {
                            listener.onError(30002);
                            AccountCenter.getInstance().setLoggedIn(false);
                            return;
                        }
                    }
                    session.initSuccess = false;
                } else {
                    getCachedUserId();
                    // The stored encryption flag is read as a string with default "0" and parsed
                    // as an int. Any non-zero value reopens the database under the ntid.
                    int encryptType = Integer.parseInt((String) getInstance().readStoredValue(ChatSdk.sdkKeyPrefix + "encryption", "0", "sdkParamData"));
                    if (encryptType != 0) {
                        logToStorage(userid);
                    }

                    PushCallback pushManager = PushManager.getPushCallback();
                    if (pushManager != null) {
                        pushManager.startOfflinePush(ChatSdk.appContext);
                    }
                    //自动登录不需要判断切换账号
                    if (checkSwitch) {
                        // 切换账号：清除本地会话缓存并重置连接
                        if (!TextUtils.isEmpty(converId)) {
                            if (!converId.equals(userid)) {
                                getConversationInfoStore().clearConversationInfo();
                                ImController.getInstance().resetConnection();
                            }
                        }

                        //切换账号重新绑定
                        if (pushManager!= null) {
                            if (!TextUtils.isEmpty(converId)  && !userid.equals(converId) && ChatSdk.logEnabled) {
                                pushManager.onUserLogout(converId, ChatSdk.sdkKeyPrefix);
                                pushManager.onPushTypeReport(1);
                                ActivityTracker.getInstance().dispatchForegroundChange();
                            }
                        }
                    }

                    session.initSuccess = true;
                    saveLoginInfo(ChatSdk.sdkKeyPrefix, account, userName, session.ulevel);
                    AccountCenter.getInstance().setLoggedIn(true);
                    if (listener != null)
                        listener.onSuccess();

                    // Covers logout's call with "", "" and no listener: the success path first
                    // sets logged-in and this line clears it again.
                    if (TextUtils.isEmpty(account) && TextUtils.isEmpty(userName) && listener == null) {
                        AccountCenter.getInstance().setLoggedIn(false);
                    }

                    // Remembers this ntid for the switch check of the next login.
                    converId = userid;
                }

                Logger.debug("登录操作耗时耗时: " + (System.currentTimeMillis() - start));
            }
        });
        return 20005;
    }

    public String loginAccount = null;
    /**
     * 注销
     */
    public int logout() {
        Logger.tag("登录").info("用户调用 logout！");
        // Returns -3 with no session, 1 with no network, otherwise 0 at once. The pool task
        // dispatches event 12, clears both flags and, when ChatSdk.logLevel is 2, logs in again
        // with an empty account.
        ChatSession session = ChatSdk.getSession();
        if (session == null) return -3;

        //检测网络
        if (!session.checkNetState()) {
            return 1;
        }

        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                AppLifecycleManager.getInstance().dispatchEvent(12);

                sessionReady = false;
                isConnected = false;
                if (ChatSdk.logLevel == 2) {
                    loginInternal("", "", null, true);
                }
            }
        });

        return 0;
    }

    // 消息回执
    public void onMessageReceipt(String msgId, boolean firstinroom, long roomid) {
        Logger.tag("消息回执").info("发送消息回执msgId: %s", msgId);
        // Receipts for enterConversation packets carry the "enter" suffix. When conversation info
        // was cached under that id, the cached conversation becomes ready with isFist false and
        // the in-flight request flag is released. Every other id goes to onSendResult, including
        // the failure receipts that onConversationReady and leaveConversation issue for queued
        // messages.
        if (msgId.contains("enter")) {
            if (pendingEnterMessages.containsKey(msgId)) {
                onConversationReady(ChatSdk.siteId, pendingEnterMessages.get(msgId), false);
                LifecycleUtils.setEnabled(true);
                isRequestingService = false;
                Logger.tag("发送消息").info("请求客服,返回上一次会话信息");
            }
        } else {
            if (uiCallback != null) {
                uiCallback.onSendResult(msgId, firstinroom, roomid);
            }
        }
        msgId.contains("leave");
    }

    public void sendPreInputMessage(String content) {
        // Only while connected, ready and enabled. The text is stored on the shared task, which is
        // scheduled 3000 ms ahead.
        if (isConnected && sessionReady && preInputEnabled) {
            preInputTask.setContent(content);
            TaskScheduler.schedule(preInputTask, 3000);
        }
    }

    // 在线程池中组包并发送消息
    public final void sendPacket(ChatRequestBuilder instance, String messageId) {
        // The parameter named instance shadows the static field. The packet is built on a pool
        // thread, and a null packet from buildPacket is dropped without notice.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                if (ChatSdk.getSession() == null) {
                    return;
                }
                NIMMessage packet = buildPacket(instance, messageId);
                if (packet != null) {
                    Logger.tag("发送消息").info("发送消息的内容：%s", packet);
                    ImController.getInstance().sendWithRetry(packet);
                }
            }
        });
    }

    public static long lastCheckTime;

    /**
     * Returns false and records the time when more than 100 ms have passed since the last
     * unthrottled call, otherwise true. Calls at T, T+50 and T+120 return false, true and false,
     * since the throttled call does not move the timestamp.
     */
    public static synchronized boolean isThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > 100) {
            lastCheckTime = now;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Throttled, and does nothing without a session or network. When ChatSdk.logLevel is 2 it
     * first restores the account, logs in if AccountCenter is not logged in, then connects. In
     * other modes it only connects.
     */
    public void autoLogin(int type) {
        if (ImSessionManager.isThrottled()) {
            return;
        }
        Logger.tag("自动登录").info("autoLoginIM,location:" + type);
        ChatSession session = ChatSdk.getSession();
        if (session == null) {
            return;
        }
        if (!session.checkNetState()) return;

        if (ChatSdk.logLevel == 2) {
            String userId = getCachedUserId();
            String uname = getCachedUserName();
            Logger.tag("自动登录").info("autoLoginIM 内存 获取,uname: %s; userId: %s ", uname, userId);
            // The in-memory ids win. The stored login info is the fallback, and only that path
            // restores ulevel. With nothing stored, logged-in is cleared and the empty ids lead to
            // a login without an account.
            if (TextUtils.isEmpty(userId)) {
                JSONObject userInfo = readLoginUserInfo(ChatSdk.sdkKeyPrefix);
                if (userInfo != null) {
                    uname = userInfo.optString("uname");
                    userId = userInfo.optString("userId");
                    session.ulevel = userInfo.optInt("ulevel");
                    Logger.tag("自动登录").info("autoLoginIM,uname: %s; userId: %s ", uname, userId);
                } else {
                    AccountCenter.getInstance().setLoggedIn(false);
                    Logger.tag("自动登录").info("autoLoginIM,获取本地用户信息失败  登录游客");
                }
            }

            // 如果用户已经退出登录了的话
            if (!AccountCenter.getInstance().isLoggedIn()) {
                Logger.tag("自动登录").info("AutoLogin 进行登录 login()");
                loginInternal(userId, uname, null, false);
            }
            // On the main thread connect is handed to the pool. On any other thread it runs
            // directly.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImController.getInstance().connect();
                    }
                });
            } else {
                ImController.getInstance().connect();
            }
            Logger.tag("自动登录").info("AutoLogin 连接了 IM");
        } else {
            ImController.getInstance().connect();
        }
    }

    public void setSessionStartTime(long startTime) {
        this.sessionStartTime = startTime;
        this.sessionElapsed = 0;
    }

    // 生成消息id并发送
    public final void sendMessage(ChatRequestBuilder instance) {
        // A fresh id every time and no queueing. Only sendPacket's session check and buildPacket
        // can stop the send.
        String messageId = MessageIds.generateMessageId();
        sendPacket(instance, messageId);
    }

    public void sendMessageWithOptions(String converid, int score, String remark, EvaluationMessage.EvaluationItem... eval) {
        sendMessage(new EvaluationMessage(converid, score, remark, eval));
    }

    public void sendCooperationMessage(String converid, String taskId, String account, int taskType, String taskDescription, CooperateMessage.CooperateTargets... recipients) {
        Logger.tag("发送消息-协同会话").info("converid: " + converid +
                "; taskid: " + taskId +
                "; vistorname: " + account +
                "; cooptype: " + taskType +
                "; description: " + taskDescription +
                "; targets: " + Arrays.toString(recipients));
        CooperateMessage cm = new CooperateMessage(converid, taskId, account, taskType, taskDescription, recipients);
        sendMessage(cm);
    }

    // 组装发送的消息包
    public final NIMMessage buildPacket(ChatRequestBuilder data, String msgId) {
        // Every packet uses message type 6, subtype 11, an empty sender and the receiver
        // sdkKeyPrefix + ":NDolphin". The session's converid overrides the request's own, and the
        // request's converId is used only when the session has none. Any exception returns null.
        try {
            ChatSession session = ChatSdk.getSession();
            if (session == null) return null;
            NIMMessage payload = new NIMMessage();
            payload.setSubType(11);
            payload.setMessageType(6);
            payload.setFromUser("");
            payload.setToUser(ChatSdk.sdkKeyPrefix + ":NDolphin");
            payload.setMessageId(msgId);
            if (!TextUtils.isEmpty(session.converId)) {
                payload.setToConversation(session.converId);
            } else {
                payload.setToConversation(data.converId);
            }
            payload.setContentString(data.buildSendMessageJson());
            return payload;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearPending() {
        // Empties the queue without issuing failure receipts, unlike leaveConversation, and also
        // clears the parser's received sequence ids.
        MessageParser.receivedSequenceIds.clear();
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
    }
    /**
     * 下行消息入口
     *
     * @param siteid             站点
     * @param result             消息体
     * @param connectionType     连接类型
     */
    public void onDownlinkMessage(String siteid, String result, int connectionType) {
        // Dispatches on the top-level "m" code. Any exception is caught and printed, so a
        // malformed message is dropped without affecting later ones. When ChatSdk.logLevel is 1,
        // the raw text also reaches connectionListener before the uiCallback check.
        Logger.tag("core层接收到的消息").info("下行消息 siteid: " + siteid + "  connectionType = " + connectionType);
        Logger.tag("core层接收到的消息").info("下行消息 content: " + result);

        if (null == ChatSdk.getSession())
            return;

        if (ChatSdk.logLevel == 1) {
            if (connectionListener != null)
                connectionListener.onText(result);
        }

        if (uiCallback == null) return;
        try {
            JSONObject root = new JSONObject(result);
            int cmd = root.optInt("m", -1);

            if (cmd == CommandCodes.cmdAgentMessage) {
                // An empty parse result is dropped. Statuses 1, 2 and 5 are shown to the UI but
                // are not saved to the database and do not start the timeout checker.
                MessageParser instance = new MessageParser(root, false, "");
                String agentMsgStr = instance.parseBody();
                if (TextUtils.isEmpty(agentMsgStr)) {
                    return;
                }
                if (uiCallback != null) {
                    uiCallback.onRoomUpdate(siteid, agentMsgStr);
                }
                if (instance.status == 1 || instance.status == 2 || instance.status == 5) {
                    return;
                }
                ChatMessageDao database = ChatDbManager.getInstance().waitForCurrentDb();
                if (database != null) {
                    database.saveMessage(agentMsgStr);
                }
                startTimeoutCheck();
            } else if (cmd == CommandCodes.cmdConversationInfo) {
                //接收到5001消息
                long serverResult = System.currentTimeMillis();
                Logger.tag("请求时间").info("网络获取到5001消息的时间（从requestchat开始）：" + (serverResult - requestStartTime));

                // Conversation info (5001) re-enables LifecycleUtils and goes to
                // onConversationReady with isFist true, which flushes any queued messages.
                LifecycleUtils.setEnabled(true);
                String json = new JsonHolderA(root).toJsonString();
                Logger.tag("发送消息").info("请求客服,下行了会话信息 5001，str=" + json);
                onConversationReady(siteid, json, true);

            } else if (cmd == CommandCodes.cmdGroupList) {
                String groupMsgStr = new JsonHolderB(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onGroupList(siteid, groupMsgStr);
                }
            } else if (cmd == CommandCodes.cmdMemberStatus) {
                // Member status is processed only when a UI callback exists. A member of type 1 or
                // 3 updates memberChatStatus. In mode 2 its chatstatus also decides readiness; for
                // example, status 0 for the current converid removes the record, clears the
                // session converid and ends the UI conversation. A type 2 member can only clear
                // readiness, and in mode 1 only type 1 sets it.
                String json = new JsonHolderC(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onMemberStatus(siteid, json);
                    JSONObject root1 = new JSONObject(json);
                    JSONObject body = root1.getJSONObject("body");
                    String converId1 = body.optString("converid", "");
                    String localconverId = ChatSdk.getSession().converId;
                    JSONObject memberinfo = body.getJSONObject("member");
                    int status = memberinfo.optInt("chatstatus");
                    int memberType = memberinfo.optInt("type");
                    if (memberType == 1 || memberType == 3) {
                        memberChatStatus = status;
                    }

                    if (ChatSdk.logLevel == 2 && (memberType == 1 || memberType == 3)) {
                        sessionReady = status == 1;
                        if (!sessionReady) {
                            getConversationInfoStore().removeConversationByConverId(converId1);
                            if (!TextUtils.isEmpty(localconverId) && converId1.equals(localconverId)) {
                                ChatSdk.getSession().converId = null;
                                if (uiCallback != null) {
                                    uiCallback.onConversationEnd();
                                }
                            }
                        }
                    } else if (ChatSdk.logLevel == 2 && memberType == 2) {
                        if (status != 1) {
                            sessionReady = false;
                        }
                    }

                    if (ChatSdk.logLevel == 1) {
                        if (memberType == 1) {
                            sessionReady = status == 1;
                        }
                    }
                }
            } else if (cmd == CommandCodes.cmdConversationEnd) {
                // A conversation end always drops readiness and the session converid, and then
                // removes the record named in the body. A body parse failure leaves the record in
                // place.
                String json = new JsonHolderD(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onConversationTerminated(siteid, json);
                    uiCallback.onConversationEnd();
                }
                sessionReady = false;
                ChatSdk.getSession().converId = null;

                try {
                    JSONObject root2 = new JSONObject(json);
                    JSONObject jstr = root2.getJSONObject("body");
                    String converId1 = jstr.optString("converid", "");
                    //清理离开会话
                    getConversationInfoStore().removeConversationByConverId(converId1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (cmd == CommandCodes.cmdNoticeRequest) {
                String json = new JsonHolderJ(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onQueueUpdate(siteid, json);
                }
            } else if (cmd == CommandCodes.cmdLineStatus) {
                String json = new JsonHolderL(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onLineStatus(siteid, json);
                }
            } else if (cmd == CommandCodes.cmdConfigResult) {
                // When ChatSdk.logLevel is 2 and the type is 1, readiness follows status == 1. A
                // missing status defaults to -1, which clears readiness and the session converid.
                // A missing type defaults to 1.
                String json = new JsonHolderR(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.notifyMessageRead(siteid, json);
                    JSONObject root3 = new JSONObject(json);
                    JSONObject body3 = root3.getJSONObject("body");
                    int isJoined5011 = body3.optInt("status", -1);
                    int chatType5011 = body3.optInt("type", 1);
                    if (ChatSdk.logLevel == 2 && chatType5011 == 1) {
                        sessionReady = isJoined5011 == 1;
                        if (!sessionReady) {
                            ChatSdk.getSession().converId = null;
                        }
                    }
                }
            } else if (cmd == CommandCodes.cmdEvaluationInvitation) {
                String json = new JsonHolderI(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onEvaluationInvitation(siteid, json);
                }
            } else if (cmd == CommandCodes.cmdChatSync) {
                String json = new JsonHolderP(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.onRetryResult(siteid, json);
                }

            } else if (cmd == CommandCodes.cmdSyncRequest) {
                String json = new JsonHolderQ(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.onFriendRequest(siteid, json);
                }

            } else if (cmd == CommandCodes.cmdChatStart) {
                String json = new JsonHolderG(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.onCoopRequest(siteid, json);
                }

            } else if (cmd == CommandCodes.cmdChatEnd) {
                String json = new JsonHolderH(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.handleCloseCoop(siteid, json);
                }

            } else if (cmd == CommandCodes.cmdTaskOperation) {
                String s = new JsonHolderE(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.sendMessageResult(siteid, s);
                }

            } else if (cmd == CommandCodes.cmdTaskStatus) {
                String json = new JsonHolderF(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.notifyAgentJoin(siteid, json);
                }

            } else if (cmd == CommandCodes.cmdChatStatus) {
                String status29 = new JsonHolderK(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.notifyAgentJoin(siteid, status29);
                }

            } else if (cmd == CommandCodes.cmdTaskCreate) {
                String s = new JsonHolderN(root).toJsonString();

                if (uiCallback != null) {
                    uiCallback.onTransferResult(siteid, s);
                }

            } else if (cmd == CommandCodes.cmdVideoInvitation) {

                // The task id is stored on the session for later sendVideoTaskRequest calls, and
                // event 9 is dispatched before the UI is told.
                JSONObject body = root.getJSONObject("body");
                String description = body.optString("description");
                int tasktype = body.optInt("tasktype");

                ChatSdk.getSession().videoTaskId = body.optString("taskid");
                AppLifecycleManager.getInstance().dispatchEvent(9);

                if (uiCallback != null) {
                    uiCallback.onVideoInvitation(siteid, tasktype, description);
                }

            } else if (cmd == CommandCodes.cmdVideoRecall) {

                // Operation 2 skips the lifecycle event dispatch, and every operation is passed to
                // the UI.
                JSONObject body = root.getJSONObject("body");
                String description = body.optString("description");
                ChatSdk.getSession().videoTaskId = body.optString("taskid");
                int operation = body.optInt("operation");

                if (operation != 2) {
                    AppLifecycleManager.getInstance().dispatchEvent(10);
                }

                if (uiCallback != null) {
                    uiCallback.onVideoRecall(siteid, operation, description);
                }

            } else if (cmd == CommandCodes.cmdUserNotify) {

                // This notification also overwrites the session's video task id.
                JSONObject body = root.getJSONObject("body");
                String description = body.optString("description");
                String userId = body.optString("userid");
                ChatSdk.getSession().videoTaskId = body.optString("taskid");
                body.optInt("operation");

                if (uiCallback != null) {
                    uiCallback.onSystemEvent(siteid, userId, description);
                }

            } else if (cmd == 5050) {
                if (uiCallback != null) {
                    uiCallback.onSystemNotice(siteid, root.getJSONObject("body"));
                }
            } else if (cmd == CommandCodes.cmdQueueResult) {

                String queueInfo = new JsonHolderM(root).toJsonString();
                if (uiCallback != null) {
                    uiCallback.onMessageNotify(queueInfo);
                }

            } else if (cmd != CommandCodes.cmdTaskUpdate) {
                if (cmd == 5015) {
                    // 用户状态
                    if (ChatSdk.logLevel == 1) {
                        JSONObject body = root.getJSONObject("body");
                        String userId = body.optString("userid");

                        if (!TextUtils.isEmpty(userId) && userId.equals(getCurrentUserId())) {
                            int status32 = body.optInt("status", 0);
                            sendUserStatusChange(status32);
                        }
                    }
                } else {
                    JSONObject head = new JSONObject(result);
                    if (!head.has("head")) {
                        return;
                    }
                    JSONObject jstr = head.optJSONObject("head");
                    if (jstr == null) {
                        return;
                    }
                    int innerCmd = jstr.optInt("m");
                    if (innerCmd == CommandCodes.cmdChatMessage) {
                        //直接解析body
                        JSONObject headobjects = head.optJSONObject("body");
                        // A nested chat message is shown and saved like an agent message, but
                        // without the status filter and without starting the timeout checker.
                        String contentStr = new SimpleMessageParser().parseSimpleMessage(headobjects);

                        if (uiCallback != null) {
                            uiCallback.onRoomUpdate(siteid, contentStr);
                        }
                        ChatMessageDao database = ChatDbManager.getInstance().waitForCurrentDb();
                        if (database != null) {
                            database.saveMessage(contentStr);
                        }
                    } else if (innerCmd == CommandCodes.cmdTransfer) {
                        JSONObject body = head.optJSONObject("body");

                        if (uiCallback != null) {
                            uiCallback.handlePacket(body);
                        }
                    } else if (innerCmd == CommandCodes.cmdTransferOperation) {
                        JSONObject body = head.optJSONObject("body");

                        if (uiCallback != null) {
                            uiCallback.handleConfig(body);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收消息含会话信息 标示会话成功
     */
    public final void onConversationReady(String siteid, String pContent, boolean isFist) {
        // Called for a new conversation (5001, isFist true) or for a cached one replayed by an
        // enter receipt (isFist false). It releases the in-flight request flag and, when
        // ChatSdk.logLevel is 2, starts the timeout checker.
        ChatSession session = ChatSdk.getSession();
        if (session == null) return;

        if (uiCallback != null) {
            uiCallback.onConversationInfo(siteid, pContent, isFist);
        }

        isRequestingService = false;

        if (ChatSdk.logLevel == 2) {
            startTimeoutCheck();
        }

        //发送待发送消息

        synchronized (pendingMessages) {
        // The queue is flushed only while sessionReady is still false. If the session has no
        // converid, every queued request gets a failure receipt instead of being sent.
        if (pendingMessages.size() != 0 && !sessionReady) {
            for (ChatRequestBuilder chatMessageInput : pendingMessages) {
                if (TextUtils.isEmpty(session.converId)) {
                    onMessageReceipt(chatMessageInput.messageId, false, chatMessageInput.createdTimeMillis);
                    continue;
                }
                // Either way the queued request ends up addressed to the session's converid. Its
                // createTime is refreshed and it is cached locally before being sent with its
                // original id, so receipts still match.
                if (TextUtils.isEmpty(chatMessageInput.converId)) {
                    chatMessageInput.converId = session.converId;
                } else if (!chatMessageInput.converId.equals(session.converId)) {
                    chatMessageInput.converId = session.converId;
                }
                chatMessageInput.createTime = MessageIds.correctedTimeMillis();
                saveMessageAsync(chatMessageInput.cacheMessageJson());
                sendPacket(chatMessageInput, chatMessageInput.messageId);
            }
            pendingMessages.clear();
        }
        }

        //转人工类型消息暂存，会话加载成功后再发送
        Logger.debug("会话超时断开以后, 如果发送的是转人工,需要重新发送 " + transferPending);
        // A transfer request that sendTransferToAgent deferred is sent once here, using the
        // session's converid and templateId and a new message id.
        if (transferPending) {
            transferPending = false;
            sendTransferToAgent(session.converId, getCurrentUserId(), session.templateId, "转人工", MessageIds.generateMessageId());
        }

        // Readiness is set here only when ActivityTracker reports the chat as visible.
        if (getStatusHelper().isChatVisible()) {
            sessionReady = true;
        }
    }

    /**
     * Set when sendTransferToAgent cannot send, and cleared by onConversationReady just before it
     * retries the transfer.
     */
    public boolean transferPending = false;

    /**
     * 记录Trail日志
     */
    public int recordTrail(TrailUploadType trailType, TrailEvent... trailCollectors) {
        // Hands the events to TrailManager and returns 0 whatever the upload does.
        Logger.tag("轨迹").info("trailType: %s; trailCollectors: %s", trailType, Arrays.toString(trailCollectors));
        TrailManager.getInstance().upload(trailType, trailCollectors);
        return 0;
    }

    public void sendQueueExit(int templateid) {
        ChatSession session = ChatSdk.getSession();
        if (session == null) return;
        // The log shows the session's templateId, while the RankMessage carries the templateid
        // argument.
        Logger.tag("发送消息").info("用户退出排队,templateid: " + session.templateId + "   headto = " + templateid);
        sendMessage(new RankMessage(templateid));
    }

    public void sendTransferToAgent(String converId, String touserid, String template, String msg, String messageId) {
        Logger.tag("发送消息-转人工").info("发送转人工请求converId：%s；访客Id：%s；templateId：%s",
                converId, touserid, template);
        // Without a ready session or a converid the transfer is deferred through transferPending
        // and service is requested. Otherwise a local record (mgrtype 11, sys 0, sendstatus 1,
        // template as server id) is stored and the TemplateMessage is sent, both under the
        // caller's messageId.
        boolean type = sessionReady;
        if (!type || TextUtils.isEmpty(converId)) {
            //会话不可用时暂存转人工请求，并请求客服
            transferPending = true;
            requestCustomerService(2);

        } else {
            TemplateMessage cm = new TemplateMessage(converId, touserid, template);

            JSONObject data = new JSONObject();
            try {
                data.put("createTime", System.currentTimeMillis());
                data.put("sys", 0);
                data.put("message", msg);
                data.put("sendstatus", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImSessionManager.getInstance().storeMessage(0, 0, 11, data.toString(),
                    1, messageId, converId, template);

            sendPacket(cm, messageId);
        }
    }

    public void sendDefaultTrail(String content) {
        Logger.tag("轨迹").info("发送默认轨迹: %s", content);
        // Skipped when the content is empty or no ntid is known. The event carries type "1" and
        // this class's simple name as its source.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(getCurrentUserId()))
            return;

        TrailEvent collector = new TrailEvent();
        collector.content = content;
        collector.type = "1";
        collector.source = ImSessionManager.class.getSimpleName();
        recordTrail(TrailUploadType.none, collector);

    }

    public final void startTimeoutCheck() {
        Logger.debug("启动检查会话超时线程");
        // Keeps at most one checker. SessionTimeoutTask sets timeoutChecker back to null when it
        // unschedules itself, which lets the next call schedule a new one at 2000 ms.
        if (timeoutChecker != null) return;
        timeoutChecker = new SessionTimeoutTask();
        TaskScheduler.schedule(timeoutChecker, 2000);

    }

    public long requestStartTime;
    public long lastRequestTime;
    public boolean forceNewSession;
    public boolean pendingLoginReconnect = false;
    public final void requestCustomerService(int location) {
        // 如果服务暂停
        if (ChatSdk.sessionPaused) {
            sessionReady = true;
            return;
        }

        ChatSession session = ChatSdk.getSession();
        if (session == null) return;

        if (!session.checkNetState()) {
            isRequestingService = false;
            return;
        }

        long nowTime = System.currentTimeMillis();
        // The in-flight flag blocks duplicate requests but expires after 2 s. With calls at t=0,
        // t=1500 and t=2500 ms, the second does nothing and the third clears the flag and
        // proceeds.
        if (nowTime - lastRequestTime > 2 * 1000) {
            isRequestingService = false;
        }
        Logger.tag("发送消息").info("请求客服,是否有正在请求客服 " + isRequestingService);
        if (!isRequestingService) {
            isRequestingService = true;
            lastRequestTime = nowTime;
            try {
                // Unless forceNewSession is set, a cached conversation is reused by sending an
                // enter packet and keeping its info under the enter id, so onMessageReceipt can
                // replay it. Mode 2 searches records by templateId, and mode 1 uses the stored
                // info keyed toUser + "_" + templateId.
                if (!forceNewSession) {
                    if (ChatSdk.logLevel == 2) {

                        //判断现有会话，是否有 3min内可用  converid
                        String converId = getConversationInfoStore().conversationIsExistByTemplateId(session.templateId);
                        if (!TextUtils.isEmpty(converId)) {
                            ConversationRecord record = getConversationInfoStore().conversationInfoMap.get(converId);
                            if (null != record && !TextUtils.isEmpty(record.getConversationInfo())) {
                                //会话超过 3min ，才重新请求
                                long startTime = record.getStartTime();
                                boolean overtime = false;
                                // A start time of 0 never counts as expired. Otherwise a
                                // conversation started 2 minutes ago is reused, while one started
                                // 4 minutes ago falls through to a new request.
                                if (startTime != 0 && nowTime - startTime > 3 * 60 * 1000) {
                                    overtime = true;
                                }
                                if (!overtime) {
                                    Logger.tag("发送消息").info("请求客服,存在可用会话,并且会话未超时,直接发送3005");
                                    String newmessageId = enterConversation(converId);
                                    pendingEnterMessages.put(newmessageId, record.getConversationInfo());
                                    return;
                                }
                            }
                        }
                    } else if (1 == ChatSdk.logLevel) {
                        String conversationInfo = getConversationInfoStore().getKFConversationInfo(session.toUser + "_" + session.templateId);
                        if (!TextUtils.isEmpty(conversationInfo)) {
                            JSONObject jsonObject = new JSONObject(conversationInfo);
                            long startTime = jsonObject.optLong("startTime");
                            //会话是否在超时时间内
                            if (nowTime - startTime < 3 * 60 * 1000) {
                                Logger.tag("发送消息").info("客服加入会话, 直接发送3005");
                                String newmessageId = enterConversation(session.converId);
                                pendingEnterMessages.put(newmessageId, jsonObject.optString("conversationinfo"));
                                return;
                            }
                        }
                    }
                }

                // Reached when there is nothing to reuse, when the cached conversation is too old,
                // or when the lookup throws.
                onNoConversation(location);
            } catch (Exception e) {
                onNoConversation(location);
            }
        }
    }

    //请求客服 + 没有可用会话（3min）  才走
    public final void onNoConversation(int location) {
        Logger.tag("发送消息").info(", 会话不存在,发送3003");
        Logger.tag("请求客服").info("请求客服requestChat，location：%s", location);
        sendMessage(new FlagMessage());
    }

    /**
     * Maps enter-message ids to the conversation info to replay when their receipt arrives.
     */
    public final Map<String, String> pendingEnterMessages; //进入会话消息缓存
    /**
     * Stays null unless a caller assigns it. clearCaches calls it without a check.
     */
    public ExtraCallback extraCallback = null;
    /**
     * Guards requestCustomerService against duplicate requests. It is released by conversation
     * info, by a matching enter receipt, by leaveConversation, by a failed network check, or after
     * 2 s.
     */
    public boolean isRequestingService;
    public long sessionStartTime;
    public long sessionElapsed;
    public SessionTimeoutTask timeoutChecker;

    public ServiceLocator getServiceLocator() {
        return ServiceLocator.getInstance();
    }

    public ActivityTracker getStatusHelper() {
        return ActivityTracker.getInstance();
    }

    public String fetchRemoteData(String siteId) {
        ChatSession session = ChatSdk.getSession();

        // Returns an empty string without a session or network. Otherwise it returns what
        // ProductDetailFetcher gives for the site.
        if (session == null) {
            return "";
        }

        if (!session.checkNetState()) {
            return "";
        }
        return ProductDetailFetcher.getInstance().fetchDetail(siteId);
    }

    public im.session.ChatSession getConversationInfoStore() {
        // When sdkKeyPrefix is empty it is reloaded from the "PLATFORMID" preferences and copied
        // to ScreenUtil.lastLabel. If it is still empty the method returns null, and a caught
        // NullPointerException also gives null. The map and the per-platform store are created on
        // first use.
        try {
            String platformId = ChatSdk.sdkKeyPrefix;
            if (TextUtils.isEmpty(platformId)) {
                PrefsHelper spUtil = new PrefsHelper(ChatSdk.appContext, "PLATFORMID");
                ChatSdk.sdkKeyPrefix = spUtil.getString("PLATFORMID");
                ScreenUtil.lastLabel = ChatSdk.sdkKeyPrefix;
                if (TextUtils.isEmpty(ChatSdk.sdkKeyPrefix)) {
                    return null;
                }
                platformId = ChatSdk.sdkKeyPrefix;
            }
            if (conversationInfoMaps == null) {
                conversationInfoMaps = new ConcurrentHashMap<>();
            }
            im.session.ChatSession store = conversationInfoMaps.get(platformId);
            if (store == null) {
                store = new im.session.ChatSession();
                conversationInfoMaps.put(platformId, store);
            }
            return store;

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void leaveConversation(String converId) {
        //未发送的暂存消息回执为失败
        synchronized (pendingMessages) {
            if (pendingMessages.size() != 0) {
                for (ChatRequestBuilder instance : pendingMessages) {
                    onMessageReceipt(instance.messageId, false, instance.createdTimeMillis);
                }
                pendingMessages.clear();
            }
        }
        isRequestingService = false;

        if (TextUtils.isEmpty(converId)) return;

        // In mode 1 a leave packet is sent on every call. Otherwise the closed flag lets it go out
        // only once per conversation until enterConversation reopens it, the end time is stamped,
        // and leaving the current conversation drops readiness and notifies the UI.
        if (ChatSdk.logLevel == 1) {
            sendMessage(new TextMessage(converId));
        } else {
            if (getConversationInfoStore().getConversationInfo(converId).isClosed()) {
                return;
            }
            getConversationInfoStore().getConversationInfo(converId).setClosed(true); //设置离开状态
            Logger.tag("离开会话").info("离开会话converId: %s", converId);
            sendMessage(new TextMessage(converId));

            if (getConversationInfoStore().conversationInfoMap.containsKey(converId)) {
                ConversationRecord record = getConversationInfoStore().conversationInfoMap.get(converId);
                if (null != record) {
                    record.setEndTime(System.currentTimeMillis());
                }
            }

            ChatSession cs = ChatSdk.getSession();
            if (cs != null) {
                if (!TextUtils.isEmpty(converId) && converId.equals(cs.converId)) {
                    sessionReady = false; //结束完清除会话
                    if (uiCallback != null) {
                        uiCallback.onConversationEnd();
                    }
                }
            }
        }
    }

    public void sendVideoTaskUpdate(String converId, int operation, String taskDescription) {
        ChatSession session = ChatSdk.getSession();
        if (session == null) return;
        // Does nothing unless connected and ready, and nothing is queued. The task id comes from
        // the session for this operation, is stored back on it, and event 9 is dispatched after
        // sending.
        if (isConnected && sessionReady) {
            session.videoTaskId = session.getVideoTaskId(operation);
            sendMessage(new ResultMessage(converId, session.videoTaskId, operation, taskDescription));
            AppLifecycleManager.getInstance().dispatchEvent(9);
        }
    }

    public final JSONArray queryHistoryArray(String siteid, String userId) {
        JSONArray array = ConversationRepo.getInstance().fetchConversations(siteid, userId);
        return array;
    }

    /**
     * 获取历史消息条数
     */
    public int recordCount(String varlocation) {
        return countHistoryMessages(varlocation, null);
    }


    public int countHistoryMessages(String varlocation, String userid) {
        // Returns 0 when ChatSdk.showTimestamp is off, varlocation is empty, there is no session,
        // the list is empty or anything throws. Each conversation entry containing varlocation is
        // read in pages of 30 until a short page arrives; pages of 30, 30 and 12 make three
        // fetches and 72 counted messages.
        if (!ChatSdk.showTimestamp) {
            return 0;
        }

        if (TextUtils.isEmpty(varlocation)) {
            return 0;
        }

        ChatSession session = ChatSdk.getSession();
        if (session == null) return 0;

        List<String> countlist = new ArrayList<>();
        JSONArray mListArray;
        String siteid = ChatSdk.siteId;
        String touserid = "";
        int recordCount;
        // Mode 1 counts against the session's toUser unless a userid is given, mode 2 against the
        // current ntid, and any other mode against an empty id.
        if (ChatSdk.logLevel == 1) {
            touserid = session.toUser;
            if (!TextUtils.isEmpty(userid)) {
                touserid = userid;
            }
        } else if (ChatSdk.logLevel == 2) {
            touserid = getInstance().getCurrentUserId();
        }

        try {
            mListArray = queryHistoryArray(siteid, touserid);
            if (mListArray == null || mListArray.length() == 0) return 0;
            recordCount = mListArray.length();
            for (int i = 0; i < recordCount; i++) {
                String useIdAndConverId = mListArray.getString(i);

                if (useIdAndConverId.contains(varlocation)) {
                    boolean isMore;
                    int currentPage = 1;
                    // 分批获取所有需要的消息 每页最多30条
                    do {
                        List<String> history = ConversationRepo.getInstance().fetchHistory(ChatSdk.siteId,
                                useIdAndConverId, currentPage, 30, 0, userid);
                        countlist.addAll(history);
                        isMore = history.size() == 30;
                        currentPage++;
                    } while (isMore);
                }
            }
        } catch (Exception e) {
            return 0;
        }

        // If the last fetched message has an empty toUsers or one equal to the current ntid, the
        // result is 0 whatever the count.
        if (countlist.size() > 0) {
            try {
                String msg = countlist.get(countlist.size() - 1);
                JSONObject jsonObject = new JSONObject(msg);
                String toUsers = jsonObject.optString("toUsers");

                if (TextUtils.isEmpty(toUsers) || toUsers.equals(getInstance().getCurrentUserId())) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countlist.size();
    }


    public final void logToStorage(String userId) {
        // Opens the per-user chat database for this id through ChatDbManager.
        ChatDbManager.getInstance().openUserDb(userId);
    }

    public void saveMessageRecord(String msgId, int status, long channel) {
        try {
            // Updates the stored send status of the message. A missing database or a failed update
            // is caught and printed.
            ChatDbManager.getInstance().waitForCurrentDb().updateSendStatus(msgId, status, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过key:value方式将数据保存到SharedPreferences
     */
    public void writeStoredValue(String key, Object value, String fileName) {
        // A null value is ignored, and so is any value that is not a String, Integer or Boolean.
        if (value == null) return;

        PrefsHelper spUtil = new PrefsHelper(ChatSdk.appContext, fileName);

        if (value instanceof String) {
            spUtil.putString(key, value.toString());
        } else if (value instanceof Integer) {
            spUtil.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            spUtil.putBoolean(key, (Boolean) value);
        }
    }

    /**
     * The default value's class picks which getter runs, and any other default type returns null.
     * The unchecked cast happens at the call site, so a wrong T fails there with
     * ClassCastException.
     */
    public <T> T readStoredValue(String key, Object defValue, String fileName) {
        PrefsHelper spUtil = new PrefsHelper(ChatSdk.appContext, fileName);

        Object object = null;

        if (defValue instanceof String) {
            object = spUtil.getStringOrDefault(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            object = spUtil.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            object = spUtil.getBoolean(key, (Boolean) defValue);
        }

        return (T) object;

    }

    /**
     * Read-modify-write of the JSON kept under sdkKeyPrefix in "ntloginuserinfo". Other fields
     * survive, and an empty entry starts a new object.
     */
    public void setLoginState(boolean login) {
        try {
            String str = (String) readStoredValue(ChatSdk.sdkKeyPrefix, "", "ntloginuserinfo");
            JSONObject userInfo;
            if (!TextUtils.isEmpty(str)) {
                userInfo = new JSONObject(str);
            } else {
                userInfo = new JSONObject();
            }
            userInfo.put("login", login);
            writeStoredValue(ChatSdk.sdkKeyPrefix, userInfo.toString(), "ntloginuserinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void saveLoginInfo(String platformId, String userId, String userName, int ulevel) {
        saveLoginInfoWithToken(platformId, userId, userName, ulevel, "");
    }

    /**
     * Merges into the existing stored JSON the same way. saveLoginInfo passes "", so it overwrites
     * any stored token with an empty one.
     */
    public final void saveLoginInfoWithToken(String platformId, String userId, String userName, int ulevel, String token) {
        try {
            String str = (String) readStoredValue(platformId, "", "ntloginuserinfo");
            JSONObject userInfo;
            if (!TextUtils.isEmpty(str)) {
                userInfo = new JSONObject(str);
            } else {
                userInfo = new JSONObject();
            }
            userInfo.put("userId", userId);
            userInfo.put("uname", userName);
            userInfo.put("ulevel", ulevel);
            userInfo.put("token", token);
            writeStoredValue(platformId, userInfo.toString(), "ntloginuserinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onProgressUpdate(String converId, int status, String percent) {
        if (uiCallback != null) {
            uiCallback.onFileProgress(converId, status, percent);
        }
    }

    public void sendArrayMessage(String converId, JSONArray array) {
        // Dropped without queueing when the session is not ready. Readiness is checked on the
        // caller's thread, before the pool task runs.
        if (!this.sessionReady) return;
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                String messageId = MessageIds.generateMessageId();
                ItemsMessage cm = new ItemsMessage(converId, array);
                sendPacket(cm, messageId);
            }
        });
    }

    public void sendUserStatusChange(int status) {
        Logger.debug("用户改变状态 : " + status);
        sendMessage(new IndexMessage(status));
    }

    /**
     * 将消息保存到本地数据库
     */
    public void storeMessage(int msgtype, int subtype, int mgrtype, String message,
                             int offlineMsgs, String messageId, String dest, String serverid) {
        // Saved only when the request produces non-empty cache JSON. The write itself happens in
        // saveMessageAsync.
        ReceivedMessage cacheMessage = new ReceivedMessage(msgtype, subtype, dest, mgrtype, message,
                offlineMsgs, messageId, serverid);
        String str = cacheMessage.cacheMessageJson();

        if (!TextUtils.isEmpty(str)) {
            saveMessageAsync(str);
        }
    }

    public void storeMessageIfCurrentUser(int msgtype, int subtype, int mgrtype, String message,
                                          int offlineMsgs, String messageId, String dest, String serverid, String curId) {
        // When ChatSdk.logLevel is 2, the cached AccountCenter userId, not the ntid, must equal
        // curId. Other modes always store.
        if (ChatSdk.logLevel == 2 && !getCachedUserId().equals(curId)) {
            Logger.debug("不是当前用户不保存消息!");
            return;
        }
        storeMessage(msgtype, subtype, mgrtype, message,
                offlineMsgs, messageId, dest, serverid);

    }

    /**
     * 开启子线程保存消息
     */
    public final void saveMessageAsync(String str) {
        // No task is queued when there is no current database. The task fetches the database again
        // when it runs, so the write goes to whichever database is current at that moment.
        if (null != ChatDbManager.getInstance().waitForCurrentDb()) {
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

                @Override
                public void run() {
                    ChatDbManager.getInstance().waitForCurrentDb().saveMessage(str);
                }
            });
        }
    }

    // IM或会话不可用时暂存消息，按消息id去重
    public final void addPendingMessage(ChatRequestBuilder message) {
        Logger.tag("数据库存消息").info("IM或者待客云不能用,保存消息 = " + message.messageId);
        synchronized (pendingMessages) {
            // Deduplication is a linear scan by messageId, so re-adding an already queued request
            // is a no-op.
            if (pendingMessages.size() != 0) {
                for (ChatRequestBuilder pending : pendingMessages) {
                    if (pending.messageId.equals(message.messageId)) {
                        return;
                    }
                }
            }
            pendingMessages.add(message);
        }
    }

    public JSONObject readLoginUserInfo(String platformid) {
        // Returns null for an empty platform id, a missing entry or unparsable JSON.
        if (TextUtils.isEmpty(platformid)) return null;

        String str = (String) readStoredValue(platformid, "", "ntloginuserinfo");
        if (!TextUtils.isEmpty(str)) {
            try {
                return new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    public Map<String, String> getSdkParams(String deviceid) {
        // Returns whatever ServerAddressCache holds for the argument. initSdk passes a label
        // string here and treats a null or empty map as failure.
        return ServerAddressCache.getInstance().getServers(deviceid);
    }

    /**
     * getCurrentUserId returns the AccountCenter ntid, while getCachedUserId returns the
     * AccountCenter userId. Methods in this class compare against one or the other, so they are
     * not interchangeable.
     */
    public String getCurrentUserId() {
        return AccountCenter.getInstance().getNtid();
    }

    public String getLoginToken() {
        return AccountCenter.getInstance().getToken();
    }

    public String getCachedUserId() {
        return AccountCenter.getInstance().getUserId();
    }

    public String getCachedUserName() {
        return AccountCenter.getInstance().getUserName();
    }

    /**
     * The login token (sent as the "token" header and the "action" parameter).
     */
    public String getCachedToken() {
        return AccountCenter.getInstance().getToken();
    }

    /**
     * Replaces the waiter (agent) list of the current platform with the JSON array given:
     * [{userid, showname, portrait, chatstatus, signature}, ...].
     */
    public void updateWaiterList(String json) {
        im.session.ChatSession store = getConversationInfoStore();
        // A missing store or empty JSON leaves the list untouched. Non-object entries are skipped,
        // missing fields take optString and optInt defaults, and a parse error keeps the previous
        // list.
        if (store == null || TextUtils.isEmpty(json)) return;
        try {
            JSONArray array = new JSONArray(json);
            List<WaiterInfo> waiters = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) continue;
                WaiterInfo waiter = new WaiterInfo();
                waiter.setUserId(item.optString("userid"));
                waiter.setShowName(item.optString("showname"));
                waiter.setPortrait(item.optString("portrait"));
                waiter.setChatStatus(item.optInt("chatstatus"));
                waiter.setSignature(item.optString("signature"));
                waiters.add(waiter);
            }
            store.waiterList = waiters;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unread messages of every platform's conversations.
     */
    public int getUnreadTotal() {
        // Returns 0 before any store exists.
        int total = 0;
        if (conversationInfoMaps != null) {
            for (im.session.ChatSession store : conversationInfoMaps.values()) {
                total += store.unReadMsgNum;
            }
        }
        return total;
    }

    public void clearCaches() {
        // Fails with NullPointerException unless extraCallback was assigned first.
        extraCallback.clear();
    }

    // 定时检查会话是否超时，超时则离开会话
    public class SessionTimeoutTask implements Runnable {
        @Override
        public void run() {
            // For each record whose non-zero update time is over 600000 ms (10 minutes) old while
            // no call is active, a record without a converid is only removed. Any other record is
            // left through leaveConversation and then removed. An update time 11 minutes old with
            // no call leads to a leave.
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ConversationRecord> entry : getConversationInfoStore().conversationInfoMap.entrySet()) {
                long updateTime = entry.getValue().getUpdateTime();
                if (updateTime != 0 && now - updateTime > 600000 && !CallManager.getInstance().isInCall()) {
                    if (TextUtils.isEmpty(entry.getValue().getConverId())) {
                        try {
                            getConversationInfoStore().conversationInfoMap.remove(entry.getKey());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.warn("会话 Converid 为 null 移除!");
                        continue;
                    }
                    leaveConversation(entry.getValue().getConverId());
                    // Removes by the record's converid rather than by the entry key.
                    getConversationInfoStore().conversationInfoMap.remove(entry.getValue().getConverId());
                    Logger.warn("检查会话已过期 !");
                }
            }
            // Stops rescheduling when no records remain or the link is down, and clears
            // timeoutChecker so startTimeoutCheck can schedule a new task.
            if (getConversationInfoStore().conversationInfoMap.size() == 0) {
                TaskScheduler.unschedule(this);
                timeoutChecker = null;
            }
            if (!isConnected) {
                TaskScheduler.unschedule(this);
                timeoutChecker = null;
            }
        }
    }

    // 延迟发送预输入内容
    public class PreInputTask implements Runnable {
        public String content;

        public final void setContent(String content) {
            this.content = content;
        }

        @Override
        public void run() {
            // Sends the stored text under an id ending in "pre", then unschedules itself, so one
            // send happens per scheduling.
            HintMessage hintMessage = new HintMessage(content);
            sendPacket(hintMessage, MessageIds.generateMessageId() + "pre");
            TaskScheduler.unschedule(preInputTask);
        }
    }
}
