/*
 * submit hands each non-null message to the shared thread pool, which calls client.storeAndSend.
 * run is a separate loop that polls the messages queue under the static LOCK and passes each
 * message to the same storeAndSend. start only sets running.
 */
package app.message4;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.network.ThreadPoolManager;

// 消息处理类
public class MessageWorker implements Runnable {

    /**
     * The zero-length array serves only as a monitor, and being static it is shared by every
     * worker.
     */
    public static final byte[] LOCK = new byte[0];

    public boolean running;

    public Queue<NIMMessage> messages = new ConcurrentLinkedQueue<>();
    /**
     * 客户端管理
     */
    public MessageManager client;

    /**
     * 消息工作类
     *
     * @param client 客户端管理
     */
    public MessageWorker(MessageManager client) {
        this.client = client;
    }

    /**
     * 提交
     *
     * @param message 消息
     */

    public void submit(final NIMMessage message) {
        // Null messages are ignored. submit does not touch the messages queue or running.
        if (message != null) {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    client.storeAndSend(message);
                }
            });

        }
    }

    public void start() {
        running = true;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (LOCK) {
                try {
                    NIMMessage message = messages.poll();
                    // run returns on the first pass that sees running false, so start() has to be
                    // called before the loop begins.
                    if (!running) {
                        break;
                    }
                    if (null == message) {
                        // With an empty queue the loop blocks until another thread notifies LOCK.
                        LOCK.wait();
                    }
                    if (message != null) {
                        client.storeAndSend(message);
                    }
                    // Each pass then waits up to 100 ms, releasing LOCK so other holders can
                    // proceed.
                    LOCK.wait(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
