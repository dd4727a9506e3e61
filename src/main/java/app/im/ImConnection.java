/*
 * Keeps one IM session alive over an MQTT long connection (app.im2.ImConnection) and an HTTP short
 * connection, chosen by config.getConnectionType(): 0 tries long and falls back to short, 1 uses
 * short only, 2 uses long only with the short path switched off through enabled. Every connection
 * outcome goes through the synchronized handleConnectResult, which sets the longConnected and
 * httpConnected flags, starts the MessageManager, heartbeat timer and keep-alive, and notifies the
 * ConnectionListener. Sends go to the long link while it is up and otherwise through sendByShort;
 * a failed long send or MQTT state 2 moves traffic to the short link. After disconnect(0),
 * connectLong and handleConnectResult do nothing until connect is called again.
 */
package app.im;

import android.text.TextUtils;

import util.network.JsonCallback;
import model.NimClientConfig;
import app.connection.ConnectionCallback;
import app.connection.ShortConnection;
import app.event.BusEvent;
import app.event.TaskScheduler;
import heartbeat.HeartbeatTimer;
import heartbeat.KeepAliveSender;
import logging.Logger;
import app.message4.MessageManager;
import app.message4.NIMMessage;
import messages.SessionProto;
import app.im2.ImListener;
import org.json.JSONObject;
import app.util.Md5Util;

/**
 * IM 连接管理类
 * <p>
 * <p>
 * 1、调用{@link ImConnection#connect()}进行连接
 * 2、调用{@link ImConnection#sendMessage(NIMMessage)} 进行消息发送
 * 3、调用{@link ImConnection#disconnect(int)} 进行 IM 断开连接
 * <p>
 * <p>
 * 长连接不可用时，使用短连接进行消息发送
 */
public class ImConnection implements ConnectionCallback, ImListener {

    public ConnectionListener listener;


    /**
     * These values are compared with config.getConnectionType() and passed as connectType to
     * handleConnectResult; the long-only type 2 is written as a literal.
     */
    private static final int LONG_CONNECTION = 0;
    private static final int SHORT_CONNECTION = 1;

    public NimClientConfig config;
    public MessageManager messageManager;
    public app.im2.ImConnection longConnection;
    public ShortConnection shortConnection;

    /**
     * keepAlive runs only while the short link stands in under type 0; heartbeatTimer starts only
     * after a successful handshake that carries data.
     */
    public KeepAliveSender keepAlive;
    public HeartbeatTimer heartbeatTimer;

    /**
     * 长连接是否已建立的标识
     */
    public boolean longConnected;
    /**
     * 短连接是否已建立的标识
     */
    public boolean httpConnected;

    /**
     * 长连接状态
     */
    public int mqttState;
    /**
     * 用户是否主动断开
     */
    public boolean userDisconnected;

    /**
     * IM 是否在连接中
     */
    public boolean connecting;

    /**
     * Used by handleConnectResult to log the total time from connect to outcome.
     */
    public long lastConnectTime;

    /**
     * shortRetryCount limits long-connection retries to one before falling back to short;
     * longRetryCount counts short handshake failures up to 100.
     */
    public int shortRetryCount;
    public int longRetryCount;
    public String clientId;

    /**
     * Set to false for type 2, which makes connectShort and sendByShort do nothing.
     */
    public boolean enabled = true;
    public boolean longConnecting;
    public boolean shortConnecting;
    /**
     * 0 while a connect is pending, 20 after success or teardown, 11 once short retries run out;
     * connectLong's timeout check reports a failure only while it is still 0.
     */
    public int reconnectState;

    public void retryMessage(NIMMessage message) {
        messageManager.sendMessage(message);
    }


    public ImConnection(NimClientConfig config, ConnectionListener listener) {
        this.listener = listener;
        this.config = config;
        httpConnected = false;
        longConnected = false;
        connecting = false;
        reconnectState = 0;
        // The same clientId is reused each time the long connection is rebuilt, so the MQTT
        // identity stays stable for one device, user and version.
        clientId = "android" + Md5Util.md5(config.getDevice().id + config.getUserId()) + config.getVersion();
        messageManager = new MessageManager(config, this);
        shortConnection = new ShortConnection(config, this);
        longConnection = new app.im2.ImConnection(config, clientId, this);
        keepAlive = new KeepAliveSender(this);
        heartbeatTimer = new HeartbeatTimer(this);
    }

    /**
     * Clears the flag first so that sends made while the link is torn down take the short path.
     */
    public final void resetLongConnection() {
        longConnected = false;
        longConnection.disconnect();
        longConnection.lastState = 3;
    }



    /**
     * The handshake blocks. It is skipped when disabled or when either link is already up. Failure
     * is reported as a short-connection failure to handleConnectResult.
     */
    public final void connectShort() {

        // Stops a second blocking handshake from starting while one is in flight.
        if (shortConnecting) {
            return;
        }

        if (shortConnection == null) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (longConnected || httpConnected) {
            return;
        }
        shortConnecting = true;
        Logger.tag("IMCC-连接").info("短连接开始...");

        // A handshake is a short-link payload with message type 0 and no message.
        JSONObject json = this.messageManager.connection.toJson(0, null);
        int result = this.shortConnection.handshake(json);
        // Cleared before failure handling so the retry inside handleConnectResult can call
        // connectShort again.
        shortConnecting = false;
        // Only logged here; the success state is applied when onHandshakeResult passes the result
        // to handleConnectResult.
        if (result == 2) {
            Logger.tag("IMCC-连接-短").info("短连接 连接成功...");
        } else {
            // Each failure sleeps 3 s in handleConnectResult and calls connectShort again,
            // recursing until longRetryCount reaches 100.
            handleConnectResult(false, SHORT_CONNECTION,false, null, 3);

        }

    }

    public void connect() {
        // Cleared at the end of handleConnectResult, so a second connect before any outcome is
        // ignored.
        if (connecting) {
            return;
        }
        lastConnectTime = System.currentTimeMillis();
        userDisconnected = false;
        // Resumes the message manager that disconnect(0) paused.
        messageManager.setPaused(false);
        connecting = true;
        // Resetting to 0 lets connectLong's 5 s wait report a missing response as a failure.
        reconnectState = 0;
        if (this.config.getConnectionType() == LONG_CONNECTION) {
            connectLong(false);
        } else if (this.config.getConnectionType() == SHORT_CONNECTION) {
            connectShort();
        } else if (this.config.getConnectionType() == 2) {
            // Switches off the short path before connecting, so long failures are never retried
            // over HTTP.
            this.enabled = false;
            connectLong(false);
        }


    }

    /**
     * 断开 IM 连接
     * reason 为 0 代表用户主动断开； -1 代表创建新连接前，断掉上一次的连接；为 1 时不通知 onDisconnect
     *
     * @param reason 断开原因
     */
    public void disconnect(int reason) {
        if (reason == 0) {
            userDisconnected = true;
            messageManager.setPaused(true);
            Logger.tag("IMCC-连接").warn("用户主动断开连接!!!");
        } else if (-1 == reason) {
            Logger.tag("IMCC-连接").warn("创建新连接前,释放上一次不可用连接!!!");
        }
        // 通知连接已断开
        if (1 != reason) {
            listener.onDisconnect(config.getAppKey(), 20);
        }

        // Called for every reason, including 1, which only skips onDisconnect.
        listener.onReset();

        // 20 makes a pending connectLong wait return without reporting a failure.
        reconnectState = 20;
        longConnected = false;
        httpConnected = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
        if (keepAlive != null) {
            keepAlive.setActive(false);
        }


        if (longConnection != null) {
            longConnection.disconnect();
        }
        if (messageManager != null) {
            messageManager.stop();
        }
        Logger.tag("IMCC-连接").warn("用户断开连接成功... ");
    }

    /**
     * IM 长连接连接方式（MQTT）
     */
    public final void connectLong(final boolean skipRetry) {

        // After a user disconnect no long reconnect is attempted, including retries from
        // handleConnectResult.
        if(userDisconnected) {
            return;
        }
        // Cleared by the MQTT callbacks or after the wait below.
        if (longConnecting) {
            return;
        }

        longConnecting = true;

        if (longConnection != null) {
            try {
                Logger.tag("IMCC-连接").info("长连接开始..." + skipRetry);
                longConnection.connect(new JsonCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        Logger.tag("IMCC-连接").info("长连接连接成功...");
                        longConnected = true;
                        longConnecting = false;
                        // Success reports connectType 0 from position 0 and then posts a bus
                        // event.
                        handleConnectResult(true, 0, skipRetry,object, 0);
                        TaskScheduler.getInstance().post(new BusEvent(), 24);
                    }

                    @Override
                    public void onFailure() {
                        Logger.tag("IMCC-连接-长").warn("长连接连接失败...");
                        longConnecting = false;
                        // Failure goes to handleConnectResult, which retries once or falls back to
                        // short.
                        handleConnectResult(false, 0, skipRetry,null, 1);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 等待长连接响应，无响应视为本次连接失败
        try {
            // Blocks the caller for 5 s whatever the outcome; a callback may arrive during the
            // sleep and set longConnected or reconnectState, which the check below then sees.
            Thread.sleep(5000L);
            longConnecting = false;
            if (this.longConnected || this.reconnectState != 0 || httpConnected) {
                return;
            }
            Logger.tag("IMCC-连接").info("长连接 8s 无响应... 判定为本次连接失败");
            // No link is up and nothing has settled reconnectState, so the silence is reported as
            // a long failure from position 2, with retries allowed.
            handleConnectResult(false, 0, false,null, 2);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when MQTT reports state 2: it marks the client disconnected, resets it, and starts
     * the short handshake if HTTP is not already up.
     */
    public final void fallbackToShort() {
        longConnection.setConnected(false);
        resetLongConnection();
        if (!httpConnected) {
            Logger.tag("IMCC-连接").warn("长连接有问题,使用短连接");
            connectShort();
        }
    }

    /**
     * All connection outcomes are applied here. from names the caller: 0 MQTT success, 1 MQTT
     * failure, 2 connectLong timeout, 3 short handshake failure, 4 onHandshakeResult. connecting
     * is cleared on every return.
     */
    public final synchronized void handleConnectResult(boolean success, int connectType,boolean skipRetry, JSONObject object, final int from) {
        // synchronized makes outcomes from the MQTT callbacks, the connectLong timeout and the
        // short handshake apply one at a time.
        Logger.tag("IMCC-连接").info("isUserDisconnect: " + userDisconnected);

        // An outcome arriving after a user disconnect is dropped, and only connecting is cleared.
        if (userDisconnected) {
            connecting = false;
            return;
        }
        long start_time = System.currentTimeMillis();

        // Failure outcomes pass a null object, so the handshake log line throws; the catch keeps
        // that from stopping the handling below.
        try {
            long costTime = start_time - lastConnectTime;
            Logger.tag("请求时间").info("IM 连接总耗时: " + costTime);
            Logger.tag("IMCC-连接").info("IM连接结果：%s; 连接类型：%s ; 连接位置：%d", success, connectType, from);
            Logger.tag("IMCC-连接").info("IM握手消息：%s;", object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (success) {

            if (connectType == LONG_CONNECTION) {
                this.longConnected = true;
                this.httpConnected = false;
                // Resets the counter so the next long failure gets its one retry again.
                this.shortRetryCount = 0;
                longConnection.setConnected(true);
                // MQTT carries its own ping (see sendKeepAlive), so the short keep-alive loop is
                // stopped.
                keepAlive.setActive(false);
            } else if (SHORT_CONNECTION == connectType) {
                this.longConnected = false;
                this.httpConnected = true;
                // Keep-alive is switched on only under type 0, where the short link is a fallback.
                if (this.config.getConnectionType() == 0) {
                    keepAlive.setActive(true);
                }
            }

            // Session startup needs the handshake payload; a success with a null object only
            // updates the flags above.
            if (object != null) {

                long serverTime = object.optLong("serverTime");

                listener.onServerTime(serverTime);

                if (object.has("messageSwitch")) {
                    try {
                        String messageSwitch = object.optString("messageSwitch");
                        // messageSwitch is a JSON string nested inside the payload and is parsed
                        // on its own; a switch is on only for the exact value "on".
                        JSONObject switchObj = new JSONObject(messageSwitch);
                        if (switchObj.has("orderSwitch")) {
                             boolean orderSwitch = "on".equals(switchObj.optString("orderSwitch"));
                        }
                        if (switchObj.has("typingSwitch")) {
                            boolean typingSwitch = "on".equals(switchObj.optString("typingSwitch"));
                            listener.onTypingSwitch(typingSwitch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long versionId = object.optLong("versionid", 0L);
                // A missing versionid starts the message manager from 0.
                messageManager.start(versionId);
                heartbeatTimer.start();
                // Marks the connect as settled, so a pending connectLong timeout returns quietly.
                reconnectState = 20;
                boolean isRealTime = longConnected || httpConnected;

                listener.onConnectStateChanged(isRealTime);

                if (object.has("messagestat") && object.has("freq")) {
                    boolean enable = object.optInt("messagestat") == 1;
                    // freq comes in seconds and is converted to milliseconds: a freq of 30 gives
                    // 30000.
                    int frequency = object.optInt("freq") * 1000;
                    TaskScheduler.getInstance().setMessageStat(enable, frequency, serverTime);
                }

                // A long success posts one event and a short success posts two.
                if (connectType == 0) {
                    TaskScheduler.getInstance().post(new BusEvent(), 13);
                } else {

                    TaskScheduler.getInstance().post(new BusEvent(), 14);
                    TaskScheduler.getInstance().post(new BusEvent(), 25);
                }
            }
        } else {

                if (connectType == LONG_CONNECTION) {

                    // The long client is reset and the thread waits 3 s before deciding between a
                    // retry and the fallback.
                    resetLongConnection();
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: first failure, 0 < 1, so the counter becomes 1 and the connection
                    // is rebuilt; second failure, 1 < 1 fails, so the counter goes back to 0 and
                    // the short path is tried. skipRetry goes straight to the fallback.
                    if (this.shortRetryCount++ < 1 && !skipRetry) {
                        Logger.tag("IM-连接").info("长连接重试");
                        rebuildLongConnection();
                    } else {
                        shortRetryCount = 0;

                        // Under type 2 the short path is off, so the current link state is
                        // reported instead.
                        if (this.enabled) {
                            connectShort();
                        } else {
                            listener.onConnectStateChanged(longConnected || httpConnected);
                        }
                    }
                } else if (SHORT_CONNECTION == connectType) {

                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Counts every short handshake failure; the 100th clears both flags, sets
                    // reconnectState to 11 and reports no connection instead of retrying.
                    ++longRetryCount;
                    if (longRetryCount < 100) {
                        connectShort();
                    } else {
                        longRetryCount = 0;
                        longConnected = false;
                        httpConnected = false;
                        reconnectState = 11;
                        listener.onConnectStateChanged(longConnected || httpConnected);
                    }
                }
        }

        // Reached on every path except the user-disconnect return, which clears it itself.
        connecting = false;
    }

    /**
     * Throws away the MQTT client and builds a new one with the same clientId before connecting,
     * which again blocks 5 s inside connectLong.
     */
    public final void rebuildLongConnection() {
        if (this.config != null && this.longConnection != null) {
            this.longConnection.disconnect();
            this.longConnection.release();
            this.longConnection = null;
            this.longConnection = new app.im2.ImConnection(config, clientId, this);
            connectLong(false);
        }
    }

    /**
     * 重建长连接并重新连接
     */
    public void recover(boolean skipRetry) {
        // Unlike rebuildLongConnection, passes skipRetry, so with true a failure goes straight to
        // the short fallback; without config it only stops the keep-alive.
        resetLongConnection();
        if (this.config != null) {
            Logger.tag("IMCC-恢复").info("恢复长连接执行中...11111");
            this.longConnection.disconnect();
            this.longConnection.release();
            this.longConnection = null;
            this.longConnection = new app.im2.ImConnection(config, clientId, this);
            this.connectLong(skipRetry);
        } else {
            Logger.tag("IMCC-恢复").info("恢复长连接执行中...参数为空");
            this.keepAlive.setActive(false);
        }

    }

    /**
     * The long link takes precedence; when neither link is up nothing is sent.
     */
    public void sendKeepAlive() {
        if (userDisconnected) {
            return;
        }
        try {
            if (longConnected) {
                Logger.tag("IMCC-keepalive").info("long connection send keepalive!!!");
                longConnection.sendPing();
            } else if (httpConnected) {
                Logger.tag("IMCC-keepalive").info("short connection send send  kalive ... ");
                sendShortKeepAlive();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void sendShortKeepAlive() {
        // A keep-alive is a short send with type 1 and no message, which gives it a
        // timestamp-based id in sendByShort.
        sendByShort(SHORT_CONNECTION, null);
    }

    public void sendMessage(NIMMessage message) {
        try {
            if (config == null) {
                Logger.tag("IMCC-消息").warn("发消息error, config为空！");
                return;
            }
            // Type 0 uses long while it is up and otherwise short; type 1 may run a blocking
            // handshake first and sends nothing if it fails; type 2 always uses long.
            if (this.config.getConnectionType() == 0) {
                if (longConnected) {
                    Logger.tag("IMCC-消息").info("......长连接发送消息......");
                    longConnection.sendMessage(message);
                } else {
                    Logger.tag("IMCC-消息").info("......短连接发送消息01......");
                    sendByShort(message.getMessageType(), message);
                }
            } else if (this.config.getConnectionType() == SHORT_CONNECTION) {
                if (this.httpConnected) {
                    Logger.tag("IMCC-消息").info("......短连接发送消息02......");
                    sendByShort(message.getMessageType(), message);
                } else {
                    connectShort();
                    if (this.httpConnected) {
                        Logger.tag("IMCC-消息").info("......短连接发送消息03......");
                        sendByShort(message.getMessageType(), message);
                    }
                }
            } else if (this.config.getConnectionType() == 2) {
                Logger.tag("IMCC-消息").info("......长连接发送消息......");
                longConnection.sendMessage(message);
            } else {
                Logger.tag("IMCC-消息").warn("发消息error,config.getConnectionType=" + this.config.getConnectionType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Under type 0 a non-zero flag forces the short path even when long is up; any type other than
     * 0 and 2 behaves like type 1 in sendMessage.
     */
    public void sendMessageWithFlag(NIMMessage message, int flag) {
        if (this.config.getConnectionType() == 0) {
            if (longConnected && flag == 0) {
                Logger.tag("IMCC-消息").info("......长连接发送消息......");
                longConnection.sendMessage(message);
            } else {
                Logger.tag("IMCC-消息").info("......短连接发送消息......");
                sendByShort(message.getMessageType(), message);
            }
        } else if (this.config.getConnectionType() == 2) {
            Logger.tag("IMCC-消息").info("......长连接发送消息......");
            longConnection.sendMessage(message);
        } else if (httpConnected) {
            sendByShort(message.getMessageType(), message);
        } else {
            connectShort();
            if (httpConnected) {
                sendByShort(message.getMessageType(), message);
            }
        }
    }


    public final void sendByShort(int messageType, NIMMessage message) {
        if (!enabled) {
            return;
        }
        if (longConnected) {
            // Once a short send happens, later sends also go short until a long success sets the
            // flag again.
            longConnected = false;
        }
        if (shortConnection != null) {
            JSONObject json = messageManager.connection.toJson(messageType, message);
            String messageId;
            if (message == null)
                messageId = System.currentTimeMillis() + "android_keepalive";
            else
                messageId = message.getMessageId();
            shortConnection.sendMessage(messageType, messageId, json);
        }
        if (this.config.getConnectionType() == 0) {
            // Marks a pending short round trip, cleared when a message is received or a send
            // succeeds.
            keepAlive.setWaiting(true);
        }
    }


    @Override
    public void onFailure() {
    }

    @Override
    public void onMessageReceived(NIMMessage message) {
        // Any incoming message counts as the answer to a pending short send.
        keepAlive.setWaiting(false);
        messageManager.addToPool(message);
    }

    @Override
    public void onSendSucceeded(NIMMessage message) {
        if (heartbeatTimer != null) {
            // Refreshes the heartbeat's last-activity time so a recent send counts as activity.
            heartbeatTimer.setLastTime(System.currentTimeMillis());
        }
        keepAlive.setWaiting(false);
        // 含 sequId 的消息上报事件
        try {
            String content = message.getContentString();
            if (!TextUtils.isEmpty(content) && content.contains("sequId")) {
                TaskScheduler.getInstance().post(new BusEvent(), 22);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFailed(NIMMessage message) {
        Logger.tag("IMCC-消息").warn("长连接发送消息失败, 尝试短连接发送 " + " 消息内容: %s", message.toString());
        // The long link is treated as down, so this send and later ones go short.
        longConnected = false;
        if (!userDisconnected) {
            // After a user disconnect the failed message is not resent.
            sendByShort(message.getMessageType(), message);
        }

        // 含 sequId 的消息上报事件
        try {
            String content = message.getContentString();
            if (content.contains("sequId")) {
                TaskScheduler.getInstance().post(new BusEvent(), 21);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        listener.onClosed();
    }

    @Override
    public void onNetworkStatusChanged(int status) {
        Logger.tag("IMCC-MQTT").info("MQTT 当前状态 : " + (status == 1 ? "已连接" : "未连接") + "  isUserDisconnect: " + userDisconnected + "  httpConnectSuccess: " + httpConnected);
        // Repeated statuses are ignored; only a change to 2 triggers the fallback.
        if (this.mqttState == status) {
            return;
        }
        mqttState = status;
        if ((mqttState == 2) && !userDisconnected) {
            longConnected = false;
            fallbackToShort();
            // Turned on after the fallback, because resetLongConnection does not touch it.
            keepAlive.setActive(true);
        }
    }

    @Override
    public void onMessageSent(NIMMessage message) {
        if (heartbeatTimer != null) {
            heartbeatTimer.setLastTime(System.currentTimeMillis());
        }
        // Sent messages go into the same pool as received ones.
        messageManager.addToPool(message);
        messageManager.heartbeat.setState(0);
    }

    @Override
    public void onRetrySend(int type, String messageId, JSONObject message) {
        if (!enabled) {
            return;
        }

        // Tears the session down much as disconnect does, but without listener calls or closing
        // the long client, then resends the raw JSON only if the new handshake succeeded and the
        // id is non-empty.
        longConnected = false;
        httpConnected = false;
        reconnectState = 20;

        this.messageManager.stop();

        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.stop();
        }

        if (this.keepAlive != null) {
            this.keepAlive.setActive(false);
        }

        connectShort();
        if (!httpConnected || TextUtils.isEmpty(messageId)) {

        } else {
            shortConnection.sendMessage(type, messageId, message);
        }
    }

    @Override
    public SessionProto.Envelope buildProtoMessage(NIMMessage message) {
        // Returns null when the message manager or its connection is absent; parseProtoMessage
        // below does the same.
        SessionProto.Envelope send = null;
        if (messageManager != null && messageManager.connection != null) {
            send = messageManager.connection.toProtobuf(message);
        }

        return send;
    }

    @Override
    public NIMMessage parseProtoMessage(SessionProto.Envelope message) {
        NIMMessage msg = null;
        if (messageManager != null && messageManager.connection != null) {
            msg = messageManager.connection.fromProtobuf(message);
        }
        return msg;
    }

    @Override
    public void onRejected() {
        listener.onClosed();
    }

    @Override
    public void onHandshakeResult(JSONObject result) {
        // Success reported by the short handshake, applied as connectType 1 from position 4.
        handleConnectResult(true, 1, false, result, 4);
    }
}
