/*
 * Produces message ids that increase strictly within the process, and timestamps adjusted by the
 * session's server offset.
 */
package app.chat.payload;

import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;

import app.chat.ChatSdk;
import app.chat.ChatSession;

/**
 * 消息id
 */
public class MessageIds {

    public static AtomicLong lastTimeMillis = new AtomicLong(0);

    public static String generateMessageId() {
        long currentTimeMillis = System.currentTimeMillis();
        long last;
        long next;
        do {
            last = lastTimeMillis.get();
            // 同一毫秒内重复获取时，后面+1
            next = currentTimeMillis > last ? currentTimeMillis : last + 1;
        } while (!lastTimeMillis.compareAndSet(last, next));
        // The prefix is "aa" only with an open session on platform type 1; otherwise it is "as".
        if (ChatSdk.getSession() != null && ChatSdk.platformType == 1) {
            return "aa" + next;
        }
        return "as" + next;
    }
    // 按服务器时间偏差校正后的当前时间
    public static long correctedTimeMillis() {
        long currentTimeMillis = System.currentTimeMillis();
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            return currentTimeMillis;
        }
        Logger.tag("时间校正").print("消息视角校正 = " + chatSession.serverTime_correct);
        // An offset of zero returns the raw device time.
        return chatSession.serverTime_correct != 0 ? currentTimeMillis + chatSession.serverTime_correct : currentTimeMillis;
    }
}
