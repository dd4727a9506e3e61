/*
 * Runs countdowns on one Handler: a one-shot timeoutTask, a self-reposting tickTask that raises
 * count up to maxCount, and a java.util.Timer variant that posts its progress back to the handler.
 * The tick and timer paths share count, maxCount, intervalMs and progressListener. reset cancels
 * the timer, removes both pending tasks, clears the progress listener and zeroes the counters, and
 * every timeout firing calls it. The running flag lets showMessage allow one pending timeout and
 * toast on later calls until it fires.
 */
package app.util;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownScheduler {

    public int count;
    public boolean running;
    public int maxCount;
    public Handler handler;
    public boolean paused;
    public ProgressListener progressListener;
    public TimeoutListener timeoutListener;
    public Timer timer;
    public ToastManager toaster;
    public int intervalMs;
    public Runnable tickTask;
    public Runnable timeoutTask;

    public CountdownScheduler() {
        // A no-argument Handler binds to the constructing thread's Looper, so every task here runs
        // on that thread.
        this.handler = new Handler();
        this.running = false;
        // With -1, tickTask does nothing until startTicking sets a limit, because 0 < -1 is false.
        this.maxCount = -1;
        this.count = 0;
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                CountdownScheduler.this.running = false;
                // reset runs before the listener, so ticks, timers or timeouts that the
                // listener starts are kept.
                CountdownScheduler.this.reset();
                if (CountdownScheduler.this.timeoutListener != null) {
                    CountdownScheduler.this.timeoutListener.onTimeout();
                }
            }
        };
        this.tickTask = new Runnable() {
            @Override
            public void run() {
                // When count reaches maxCount or the scheduler is paused, the chain ends and
                // nothing is reposted. Only setPaused(false) restarts a paused chain.
                if (CountdownScheduler.this.count < CountdownScheduler.this.maxCount && !CountdownScheduler.this.paused) {
                    CountdownScheduler.this.count++;
                    if (CountdownScheduler.this.progressListener != null) {
                        CountdownScheduler.this.progressListener.onProgress(CountdownScheduler.this.count);
                    }

                    CountdownScheduler.this.handler.postDelayed(CountdownScheduler.this.tickTask, CountdownScheduler.this.intervalMs);
                }

            }
        };
        this.toaster = new ToastManager();
    }

    public void reset() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }

        if (this.tickTask != null) {
            this.handler.removeCallbacks(this.tickTask);
        }

        this.progressListener = null;
        // Clearing progressListener also silences any progress the timer has already posted but
        // not yet delivered.
        this.maxCount = this.count = 0;
    }

    public void startTimeout(int delayMs, TimeoutListener listener) {
        this.timeoutListener = listener;
        // reset runs after the listener is stored because it does not clear timeoutListener. It
        // removes any earlier timeout, so only this one stays pending.
        this.reset();
        this.handler.postDelayed(this.timeoutTask, delayMs);
    }

    // While a timeout is pending the message is shown and false is returned
    public boolean showMessage(Context context, int delayMs, String message) {
        if (this.running) {
            if (context != null && message.length() != 0) {
                this.toaster.showSafely(context, message);
            }

            // running is true on this branch, so this always returns false.
            return !this.running;
        } else {
            this.running = true;
            // timeoutTask later clears running, so showMessage accepts a new start only after the
            // delay.
            this.handler.postDelayed(this.timeoutTask, delayMs);
            return this.running;
        }
    }

    public void startDelayedTimeout(int delayMs, TimeoutListener listener) {
        this.timeoutListener = listener;
        // Without a reset, earlier timeout posts stay queued. The first one to fire calls reset,
        // which removes the rest.
        this.handler.postDelayed(this.timeoutTask, delayMs);
    }

    public void startTicking(int intervalMs, int maxCount, ProgressListener listener) {
        this.intervalMs = intervalMs;
        this.progressListener = listener;
        this.maxCount = maxCount;
        // count continues from its current value. After a reset, startTicking(1000, 3, l) reports
        // 1 at once, then 2 and 3 a second apart, then stops because 3 < 3 is false.
        ++this.count;
        if (listener != null) {
            listener.onProgress(this.count);
        }

        this.handler.postDelayed(this.tickTask, intervalMs);
    }

    public void startTimer(int intervalMs, long delayMs, final int limit, ProgressListener listener) {
        this.intervalMs = intervalMs;
        this.progressListener = listener;
        this.maxCount = limit;
        // With limit 3, the timer reports 1, 2 and 3, cancels on the third run and leaves count at
        // 4.
        this.count = 1;
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The value is copied before the increment below, so the posted runnable reports
                // the count for this run.
                final int current = CountdownScheduler.this.count;
                CountdownScheduler.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressListener progress = CountdownScheduler.this.progressListener;
                        if (progress != null) {
                            progress.onProgress(current);
                        }
                    }
                });
                if (CountdownScheduler.this.count == limit) {
                    CountdownScheduler.this.timer.cancel();
                }

                CountdownScheduler.this.count++;
            }
        }, delayMs, this.intervalMs);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Removing first keeps a single tick chain even if one is still pending.
            this.handler.removeCallbacks(this.tickTask);
            this.handler.postDelayed(this.tickTask, this.intervalMs);
        }

    }

    public interface ProgressListener {

        void onProgress(int count);
    }

    public interface TimeoutListener {

        void onTimeout();
    }
}
