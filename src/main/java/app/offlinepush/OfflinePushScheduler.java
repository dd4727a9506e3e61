/*
 * Reports a push on or off state and retries the report until it succeeds or gives up. start
 * cancels any pending report and schedules a PushTask on a single-thread executor. The task posts
 * checkRunnable to a cached pool, which waits on the current future and passes the result to
 * handleResult. Success clears the task; a failed result, or an exception whose cause is not
 * RetryTimeoutException, reschedules a copy while the network is up and within two minutes of the
 * task's timestamp. Offline, the task stays set and onNetworkChanged resends it. The static task
 * and future are accessed only inside synchronized static methods.
 */
package app.offlinepush;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.lifecycle.NetworkMonitor;
import logging.Logger;
import app.network.ThreadPoolManager;

public class OfflinePushScheduler implements NetworkMonitor.NetworkListener {

    /**
     * One thread, so scheduled reports run one at a time.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static Future<PushResult> future;
    public static PushTask task;

    // 检查任务结果, 异常时(非超时)重新上报
    public static final Runnable checkRunnable =new Runnable() {
        @Override
        public void run() {
            // The report posts this check before its future completes, so get() waits for it on
            // this pool thread.
            Future<PushResult> current = getFuture();
            if (current != null) {
                try {
                    PushResult result = current.get();
                    onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A start timestamp of 0 gives uploadPending its full 10000 ms delay. After
                    // cancel(), task is null, so a cancelled future does not lead to a retry here.
                    if (!(e.getCause() instanceof RetryTimeoutException) && getTask() != null) {
                        scheduleRetry(0);
                    }
                }
            }


        }
    };

    public static OfflinePushScheduler instance;

    /**
     * The scheduler's network listener, registered with NetworkMonitor on first use.
     */
    public static synchronized OfflinePushScheduler getInstance() {
        if (instance == null) {
            instance = new OfflinePushScheduler();
            // Registered only once, when the singleton is first created.
            NetworkMonitor.addListener(instance);
        }
        return instance;
    }

    public static synchronized Future<PushResult> getFuture() {
        return future;
    }

    public static void onResult(PushResult result) {
        handleResult(result);
    }

    public static synchronized PushTask getTask() {
        return task;
    }

    public static void scheduleRetry(long timestamp) {
        uploadPending(timestamp);
    }

    /**
     * 取消当前任务
     */
    public static synchronized void cancel() {
        // cancel(false) does not interrupt a report already running; it stops a pending run and
        // makes get() throw CancellationException.
        if (future != null) {
            //取消sdk返回结果的获取
            future.cancel(false);
        }
        task = null;
    }

    public static synchronized void uploadPending(long startTimestamp) {
        if (task != null) {
            Logger.withTag("离线消息推送").log("上报" + (task.getType() == 1 ? "开启" : "关闭") + "推送失败");
            if (NetworkMonitor.isNetworkAvailable()) {
                // The window is 120000 ms from the first task's timestamp. copy keeps that
                // timestamp, so retries never extend it.
                if (Math.abs(System.currentTimeMillis() - task.getTimestamp()) < 120000L) {
                    Logger.withTag("离线消息推送").log("有网络连接, 未超过重试超时, 默认延时后重试上报");
                    // 0 gives 10000 ms, 4000 gives 6000 ms, and any value of 10000 or more retries
                    // at once.
                    long delay = Math.max(10000 - startTimestamp, 0);
                    PushTask task2 = task.copy();
                    scheduleTask(task2, delay);
                } else {
                    Logger.withTag("离线消息推送").log("有网络连接, 已超过重试超时, 放弃上报");
                }

            } else {
                // task is left set here, which is what onNetworkChanged later resends when
                // connectivity returns.
                Logger.withTag("离线消息推送").log("无网络连接, 缓存本次上报" + (task.getType()==1?"开启":"关闭")+"推送任务");
                task.copy();
            }

        }
    }


    public static void handleResult(PushResult result) {
        if (result != null) {
            if (result.success) {
                if (result.type == 1) {
                    Logger.withTag("离线消息推送").log("上报开启推送成功");
                } else {
                    Logger.withTag("离线消息推送").log("上报关闭推送成功");
                }
                // Clears task so that no later check or network change resends it.
                cancel();
            } else {
                uploadPending(result.timestamp);
            }
        }
    }

    /**
     * A report kept while offline is sent again once the network is back.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        PushTask current = getTask();
        if (connected && current != null) {
            // Resent with no delay, as a copy that keeps the original timestamp.
            scheduleTask(current.copy(), 0);
        }
    }

    public static void postCheck() {
        ThreadPoolManager.getInstance().getCachedPool().execute(checkRunnable);
    }

    /**
     * 重置任务
     *
     * @param type 1-开启 其他-关闭
     */
    public static synchronized void start(int type, long delayMills) {
        // Drops the previous task's pending run and retry state before the new task replaces it.
        cancel();
        PushTask newTask = new PushTask(type, System.currentTimeMillis());
        scheduleTask(newTask, delayMills);
    }

    public static synchronized void scheduleTask(PushTask task, long delayMills) {
        // Both fields are replaced together under the class lock. checkRunnable waits on whichever
        // future is current when it runs, which may be newer than the task that posted it.
        OfflinePushScheduler.task = task;
        OfflinePushScheduler.future = executor.schedule(task, delayMills, TimeUnit.MILLISECONDS);
    }
}
