/*
 * A Runnable whose run method does nothing when it is executed.
 */
package im.conversation;

public class PendingTask implements Runnable {

    @Override
    public void run() {
        // 无操作
    }
}
