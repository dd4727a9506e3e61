/*
 * Tracks outgoing chat messages until the server confirms them, and routes incoming ones. The
 * constructor builds a converter, a worker, a queue and a heartbeat timer, each holding a
 * reference back to this manager; start launches them and stop halts the heartbeat and drops
 * pending state. storeAndSend sends a message through the connection, records it in
 * pendingMessages and schedules a TimeoutChecker. A type 5 receipt arriving through
 * onMessageReceived removes the message via onSendResult, while the checker resends unconfirmed
 * messages and reports failure after 60 seconds. The paused flag blocks sending and scheduling,
 * and makes the next check drop everything pending.
 */
package app.message4;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.event.BusEvent;
import heartbeat.HeartbeatTimer2;
import app.im.ImConnection;
import logging.Logger;
import model.NimClientConfig;
import app.lifecycle2.TaskScheduler;

public class MessageManager {

    /**
     * Connection used to send messages and to reach the listener that gets incoming messages and
     * send results.
     */
    public ImConnection config;

    public MessageConverter connection;
    public MessageWorker sender;
    public MessageQueue pool;

    // heartbeat
    public HeartbeatTimer2 heartbeat;

    // 记录发送及回复信息的表
    public Map<String, NIMMessage> pendingMessages = new ConcurrentHashMap<String, NIMMessage>();

    /**
     * The one checker reused by scheduleTimeoutCheck; null means no check is active, and both
     * clearPending and the checker itself reset it to null.
     */
    public TimeoutChecker timeoutTask;

    /**
     * When true, sendMessage and storeAndSend drop messages, no check is scheduled, and a running
     * check clears all pending messages.
     */
    public boolean paused;

    public MessageManager(NimClientConfig chatinfo, ImConnection config) {
        this.config = config;

        String clientId = config.clientId;
        connection = new MessageConverter(this, clientId, chatinfo);
        sender = new MessageWorker(this);
        pool = new MessageQueue(this);
        heartbeat = new HeartbeatTimer2(chatinfo, clientId, config, this);
    }

    public void stop() {
        if (heartbeat != null) {
            heartbeat.stop();
        }
        clearPending();
    }

    /**
     * Time of the latest received message, since onMessageReceived stamps the heartbeat on each
     * arrival.
     */
    public long getLastActivity() {
        return heartbeat.getLastReceiveTime();
    }

    public void onMessageReceived(final NIMMessage message) {
        heartbeat.setLastReceiveTime(System.currentTimeMillis());

        Logger.tag("IMCC-消息").log("接收消息,消息内容: %s", message.toString());
        // Type 5 is a receipt whose target id names the sent message it confirms, and type 6 goes
        // to the listener; every type, these two included, still passes through the ack step
        // below.
        if (message.getMessageType() == 5) {

            // 收到消息回执，视为发送成功
            onSendResult(message.getTargetId(), message.getServerMsgTime());
        } else if (message.getMessageType() == 6) {

            config.listener.onMessage(message);
        }

        // 如果需要回ack，就回响应
        acknowledgeIfNeeded(message);
    }

    public void addToPool(NIMMessage message) {

        Logger.tag("IMCC-消息").log("接收消息, 加入缓存池, 消息内容: %s ", message.toString());

        pool.enqueue(message);
    }

    public void sendMessage(NIMMessage message) {

        Logger.tag("IMCC-消息").log("发送消息, 加入缓存池, 消息内容: %s ", message.toString());
        // While paused the message is dropped, not queued, after the log line.
        if (paused) {
            return;
        }

        sender.submit(message);
    }

    /**
     * 处理发送消息的回执.
     *
     * @param messageId
     */
    public final void onSendResult(String messageId, long serverMsgTime) {

        // An empty or null id is ignored, so no success is reported for it.
        if (!TextUtils.isEmpty(messageId)) {

            Logger.tag("IMCC-消息").log("发送消息结果: true ,  messageID: %s", messageId);

            try {
                // The lookup only feeds the log; the removal and the success callback below run
                // whether or not the id was pending.
                NIMMessage message = pendingMessages.get(messageId);
                if (null != message) {

                    Logger.tag("IMCC-消息").log("发送消息结果: true ,  messageContent: %s", message.getContentString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingMessages.remove(messageId);

            config.listener.onMessageSendResult(messageId, true, serverMsgTime);
        }
    }

    /**
     * 发送消息之前，注册消息的reply
     *
     *
     */
    public void storeAndSend(NIMMessage message) {

        if (message == null) {
            return;
        }

        if (paused) {
            return;
        }
        // 记录发送时间，用于超时检查
        message.setExpire(System.currentTimeMillis());

        config.sendMessage(message);

        String messageId = message.getMessageId();
        // Ids containing "pre" are sent but never tracked, so they get no resend and no failure
        // report.
        if (!messageId.contains("pre")) {
            pendingMessages.put(messageId, message);
        }

        // Each store schedules the checker again, 3000 ms ahead, reusing the same TimeoutChecker
        // instance.
        scheduleTimeoutCheck();
    }

    public void start(long interval) {
        sender.start();
        pool.reset();
        heartbeat.start(interval);
        disconnect();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void disconnect() {
        heartbeat.disconnect();
    }

    public final void clearPending() {
        // The pending map is emptied only inside this branch, together with cancelling the active
        // check.
        if (timeoutTask != null) {
            TaskScheduler.unschedule(timeoutTask);
            timeoutTask = null;
            pendingMessages.clear();
        }
    }

    public final void scheduleTimeoutCheck() {
        if (paused) {
            return;
        }

        if (timeoutTask == null) {
            timeoutTask = new TimeoutChecker();
        }
        TaskScheduler.schedule(timeoutTask, 3000L);
    }

    /**
     * Sorts each pending message by the time since its expire stamp, which storeAndSend sets to
     * the send time: from 5 to 60 seconds a run resends it once for the matching band, and from 60
     * seconds on it reports failure and removes it. For example, a message stamped 12000 ms ago
     * falls in the 10–20 s band and is sent again through config.sendMessage.
     */
    public class TimeoutChecker implements Runnable {
        @Override
        public void run() {
            if (paused) {
                clearPending();
                return;
            }

            if (pendingMessages.size() != 0) {

                for (Map.Entry<String, NIMMessage> entry : pendingMessages.entrySet()) {

                    long expire = entry.getValue().getExpire();
                    long delay = System.currentTimeMillis() - expire;

                    // The first band resends through sendMessageWithFlag with flag 0; later bands
                    // use plain sendMessage and alternate the posted event code between 34 and 23.
                    if (delay >= 5000 && delay < 10000) {

                        Logger.tag("IMCC-消息检查").log("发送消息, 5秒无响应");
                        config.sendMessageWithFlag(entry.getValue(), 0);

                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 23);
                    }else if(delay >= 10000 && delay < 20000){

                        Logger.tag("IMCC-消息检查").log("发送消息, 十秒无响应", 1);
                        config.sendMessage(entry.getValue());
                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 34);
                    }else if (delay >= 20000 && delay < 30000){

                        Logger.tag("IMCC-消息检查").log("发送消息, 二十秒无响应", 0);
                        config.sendMessage(entry.getValue());
                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 23);
                    }else if (delay >= 30000 && delay < 40000){

                        Logger.tag("IMCC-消息检查").log("发送消息, 三十秒无响应", 1);
                        config.sendMessage(entry.getValue());
                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 34);
                    }else if (delay >= 40000 && delay < 50000){

                        Logger.tag("IMCC-消息检查").log("发送消息, 四十秒无响应", 0);
                        config.sendMessage(entry.getValue());
                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 23);
                    }else if (delay >= 50000 && delay < 60000){

                        Logger.tag("IMCC-消息检查").log("发送消息, 四十秒无响应", 1);
                        config.sendMessage(entry.getValue());
                        app.event.TaskScheduler.getInstance().post(new BusEvent(), 34);
                    }

                    else if (delay >= 60000) {
                        // 此消息移除，并通知发送失败
                        config.listener.onMessageSendResult(entry.getKey(), false, 0);

                        Logger.tag("IMCC-消息检查").log("发送消息结果: false ,  messageID: %s", entry.getKey());

                        // Removing while iterating is allowed because ConcurrentHashMap iterators
                        // are weakly consistent and never throw ConcurrentModificationException.
                        pendingMessages.remove(entry.getKey());
                    }
                }
            } else {
                // With nothing pending the check cancels itself and clears timeoutTask, so the
                // next storeAndSend creates a new checker.
                TaskScheduler.unschedule(timeoutTask);
                timeoutTask = null;
            }
        }
    }

    /**
     * 自动Ack.
     */
    public final void acknowledgeIfNeeded(NIMMessage message) {
        long version = message.getVersionId();
        // Only messages with a nonzero version on connection type 1 are acknowledged, passing that
        // version to the heartbeat.
        if (version != 0 && message.getConnectionType() == 1) {
            heartbeat.ack(version);
        }
    }
}
