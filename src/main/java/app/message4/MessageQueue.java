/*
 * Delivers queued messages one at a time to client.onMessageReceived on a background thread. A
 * message is dropped if its id was already enqueued since the last time the queue emptied. enqueue
 * records the id in the static sentKeys map, adds the message to pending and calls drain. drain
 * starts a delivery thread unless running is set, and that thread clears sentKeys and resets
 * running when the queue empties.
 */
package app.message4;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息队列
 */
public class MessageQueue {

    /**
     * 是否运行
     */
    public boolean running;

    /**
     * 等待发送
     */
    public Queue<NIMMessage> pending = new ConcurrentLinkedQueue<>();

    /**
     * 唯一标识
     */
    public static Map<String, String> sentKeys = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * 客户端管理
     */
    public MessageManager client;

    /**
     * 队列
     *
     * @param client 客户端管理
     */
    public MessageQueue(MessageManager client) {
        this.client = client;
    }

    public void reset() {

    }

    /**
     * 进入队列
     */
    public void enqueue(NIMMessage message) {
        // sentKeys is static, so duplicate ids are rejected across all MessageQueue instances, not
        // just this one.
        String key = message.getMessageId();
        synchronized (sentKeys) {
            if (!sentKeys.containsKey(key)) {
                sentKeys.put(key, key);
                pending.add(message);
                drain();
            }
        }
    }

    /**
     * 排扫消息
     */
    public final synchronized void drain() {
        // drain is synchronized on the instance, so checking and setting running cannot interleave
        // with the reset at the end of the thread.
        if (running) return;
        if (pending.size() > 0) {
            running = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each delivery is followed by a 100 ms sleep, so five queued messages take at
                // least 500 ms to pass through.
                while (pending.size() > 0) {
                    NIMMessage m = pending.poll();
                    try {
                        client.onMessageReceived(m);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Once the queue is empty the remembered ids are cleared, so the same id can be
                // enqueued again afterwards.
                sentKeys.clear();
                // The re-check under the lock picks up messages added between the loop's last size
                // check and the reset of running.
                synchronized (MessageQueue.this) {
                    running = false;
                    if (pending.size() > 0) drain();
                }
            }
        }).start();
    }
}
