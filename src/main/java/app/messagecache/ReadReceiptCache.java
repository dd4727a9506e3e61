/*
 * Batches read receipts. addPendingAck collects acked messages, and only the call that finds no
 * task pending schedules one delayed task. That task groups the collected messages by conversation
 * ID and sends one array of message IDs per conversation through ImSessionManager.
 * addPendingMessage parks messages, and flushMessagesTo moves those that match a sender and
 * conversation into the ack batch with a one-second delay. Setting enabled to 0 makes all three
 * entry points return without doing anything.
 */
package app.messagecache;

import app.chat.ChatSession;
import app.chat.ChatSdk;
import app.network.ThreadPoolManager;
import message.ChatMessage;
import im.conversation.ImSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Batches read receipts. The ack map and flag are guarded by this instance's lock and are used
 * both from the caller's thread and from the scheduled task; the message map has no locking.
 */
public class ReadReceiptCache {
    public static volatile ReadReceiptCache instance;
    /**
     * Keyed by the caller's first argument, so a second ack under the same key replaces the first
     * before sending.
     */
    public Map<String, ChatMessage> pendingAcks = new HashMap<>();
    public Map<String, ChatMessage> pendingMessages = new HashMap<>();
    /**
     * True from scheduling until the task's finally block runs; acks added meanwhile join the
     * pending batch.
     */
    public boolean scheduled;
    public int enabled = 1;

    public static ReadReceiptCache getInstance() {
        if (instance == null) {
            synchronized (ReadReceiptCache.class) {
                if (instance == null) {
                    instance = new ReadReceiptCache();
                }
            }
        }
        return instance;
    }

    /**
     * Only the call that schedules decides the delay. For example, a call at t=0 with delay 1000
     * followed by one at t=200 with delay 5000 sends both around t=1000.
     */
    public synchronized void addPendingAck(String converID, ChatMessage chatMessage, long delay) {
        if (enabled == 0) {
            return;
        }
        pendingAcks.put(converID, chatMessage);
        if (!scheduled) {
            scheduled = true;
            ThreadPoolManager.getInstance()
                    .newScheduledExecutor()
                    .schedule(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ReadReceiptCache.this) {
                            try {
                                ChatSession chatSession = ChatSdk.getSession();
                                // With no session the batch is kept, and the finally block still
                                // clears the flag, so the next addPendingAck schedules a new
                                // attempt with those entries.
                                if (chatSession != null) {
                                    Map<String, JSONArray> byConver = new HashMap<>();
                                    for (ChatMessage chatMessage : pendingAcks.values()) {
                                        // Messages are grouped by conversation so every entry is
                                        // sent before clear() drops it.
                                        JSONArray jsonArray = byConver.get(chatMessage.converID);
                                        if (jsonArray == null) {
                                            jsonArray = new JSONArray();
                                            byConver.put(chatMessage.converID, jsonArray);
                                        }
                                        jsonArray.put(chatMessage.msgID);
                                    }
                                    // 批量发送回执
                                    for (Map.Entry<String, JSONArray> entry : byConver.entrySet()) {
                                        ImSessionManager.getInstance().sendArrayMessage(entry.getKey(), entry.getValue());
                                    }
                                    // The clear runs only after every send returns. If a send
                                    // throws, the whole batch stays, including the conversations
                                    // already sent.
                                    pendingAcks.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                scheduled = false;
                            }
                            }
                        }
                    }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Keyed by conversation ID, so only the latest message per conversation waits here.
     */
    public void addPendingMessage(String converID, ChatMessage chatMessage) {
        if (enabled == 0) {
            return;
        }
        pendingMessages.put(converID, chatMessage);
    }

    /**
     * 发送对应fromUser 和 converID 的回执
     *
     * @param fromUser 消息的发送方
     * @param converID 组合id
     */
    public void flushMessagesTo(String fromUser, String converID) {
        if (enabled == 0) {
            return;
        }
        List<String> discardList = new ArrayList<>();
        if (pendingMessages.size() != 0) {
            // A message matches when its recipient equals fromUser and its conversation ID
            // contains the given ID as a substring. A partial ID can therefore match several
            // conversations.
            for (ChatMessage chatMessage : pendingMessages.values()) {
                // 当前 全量消息中 发送方 一样 && 会话id 一样
                if (chatMessage.toUser.equals(fromUser) && chatMessage.converID.contains(converID)) {
                    // 统一 对应 组合id 的 消息
                    addPendingAck(chatMessage.msgID, chatMessage, 1000);
                    // Removal waits until after the loop, because removing from the map while
                    // iterating its values would throw ConcurrentModificationException.
                    discardList.add(chatMessage.msgID);
                }
            }
            if (discardList.size() != 0) {
                for (String str : discardList) {
                    pendingMessages.remove(str);
                }
            }
        }
    }

}
