/*
 * Runs registered tasks repeatedly, each at its own interval, from a single one-second tick. One
 * scheduler thread fires tickTask, runDue picks each task whose interval has passed since its last
 * start, and the task itself runs on a cached pool, so a slow task does not delay the tick.
 * schedule starts the tick on first use, and unschedule stops it and clears all state once no
 * tasks remain.
 */
package util.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度器
 * 单线程-执行任务调度
 * 多线程-执行实际任务
 *
 */
public class TaskScheduler {

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static final Map<Runnable, Long> intervals = new ConcurrentHashMap<>();

    public static final Map<Runnable, Long> lastRun = new ConcurrentHashMap<>();

    public static ScheduledFuture scheduledTask;

    public static boolean running = false;

    public static final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            try {
                onTick(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void onTick(long now) {
        // 分发具体任务到线程池
        runDue(now);
    }

    /**
     * 向调度器添加任务
     *
     * @param runnable 任务
     * @param ms       重复间隔
     */
    public static synchronized void schedule(Runnable runnable, long ms) {
        try {
            start();
            if (runnable == null || ms <= 0) {
                return;
            }
            intervals.put(runnable, ms);
            // A last-run time of 0 makes the task due on the very next tick. Scheduling the same
            // task again resets its interval and timing.
            lastRun.put(runnable, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void start() {
        if (!running) {
            scheduledTask = scheduler.scheduleAtFixedRate(tickTask, 1000, 1000, TimeUnit.MILLISECONDS);
            running = true;
        }
    }

    public static void runDue(long now) {
        if (intervals.size() <= 0) {
            return;
        }
        for (Runnable runnable : intervals.keySet()) {
            if (runnable == null) {
                continue;
            }
            Long ms = intervals.get(runnable);
            Long last = lastRun.get(runnable);
            // Intervals round up to whole ticks. With 1500 ms, a task that runs on one tick is
            // skipped on the next (1000 < 1500) and runs on the one after (2000 ≥ 1500), so about
            // every 2 s. A null ms means the task was unscheduled during the loop.
            if (ms != null && (last == null || now - last >= ms)) {
                lastRun.put(runnable, now);
                executor.execute(runnable);
            }
        }
    }

    public static synchronized void unschedule(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            intervals.remove(runnable);
            lastRun.remove(runnable);
            if (intervals.size() == 0) {
                stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void stop() {
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
        running = false;
        intervals.clear();
        lastRun.clear();
    }
}
