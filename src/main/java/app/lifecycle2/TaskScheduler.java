/*
 * Runs registered Runnables repeatedly, each at its own interval. A single ticker thread fires
 * once a second, compares each task's interval with its last run time, and hands due tasks to a
 * cached thread pool so a slow task does not hold up the tick. schedule starts the ticker on
 * demand. unschedule stops it and clears all state when the last task is removed.
 */
package app.lifecycle2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Maps each task to its interval in ms; lastRunTimes holds each task's last dispatch time,
     * starting at 0 so the first tick after scheduling runs it.
     */
    public final static Map<Runnable, Long> pendingTasks = new ConcurrentHashMap<>();
    public final static Map<Runnable, Long> lastRunTimes = new ConcurrentHashMap<>();

    public static ScheduledFuture scheduledFuture;
    public static boolean scheduled;

    public final static Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are caught because one escaping scheduleAtFixedRate would cancel all
            // later ticks.
            try {
                onTick(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static void onTick(long current) {
        runDueTasks(current);
    }


    public synchronized static void schedule(Runnable task, long timeMs) {
        try {
            start();
            // The ticker starts even for a null task or a non-positive interval, which register
            // nothing; rescheduling a task replaces its interval and makes it run on the next
            // tick.
            if (task != null && timeMs > 0) {
                pendingTasks.put(task, timeMs);
                lastRunTimes.put(task, 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void stop() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
        scheduled = false;

        pendingTasks.clear();
        lastRunTimes.clear();
    }


    public synchronized static void start() {
        if (!scheduled) {
            // 1秒的频率
            scheduledFuture = scheduler.scheduleAtFixedRate(tickRunnable, 1000, 1000, TimeUnit.MILLISECONDS);
            scheduled = true;
        }
    }


    public static void runDueTasks(long current) {
        if (pendingTasks.size() > 0) {
            for (Runnable task : pendingTasks.keySet()) {
                if (task != null) {
                    Long execTime = pendingTasks.get(task);
                    Long sched = lastRunTimes.get(task);
                    if (execTime != null && (sched == null || (current - sched) >= execTime)) {
                        lastRunTimes.put(task, current);
                        // Tasks run on pooled threads, so a task can start again before its
                        // earlier run ends if it takes longer than its interval.
                        executorService.execute(task);
                    }
                }
            }
        }
    }

    public static void unschedule(Runnable task) {
        if (task != null) {
            try {
                pendingTasks.remove(task);
                lastRunTimes.remove(task);
                synchronized (TaskScheduler.class) {
                    if (pendingTasks.size() == 0) {
                        stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
