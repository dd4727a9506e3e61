/*
 * Watches how long the user stays active in the chat window and resets the IM connection once that
 * idle time passes. onLifecycleEvent maps a state code to a backend action and an active flag. A
 * change of that flag registers IdleCheckTask with TaskScheduler at a 2 second interval, and the
 * task unschedules itself once the flag is false or after a reset. setActiveState, stopTimer and
 * the task all lock the same monitor.
 */
package app.lifecycle2;

import im.conversation.ImSessionManager;
import im.control.ImController;

// 停留聊窗超过空闲时长后重置 IM 连接
public class IdleMonitor {


    public long lastActiveTime;

    public static IdleMonitor instance = new IdleMonitor();

    public static IdleMonitor getInstance() {
        if (instance == null) {
            instance = new IdleMonitor();
        }
        return instance;
    }


    public boolean active;
    

    /**
     * Any code other than the four STATE_ constants leaves active false, so it ends an active
     * period.
     */
    public void onLifecycleEvent(int event) {
        boolean active = false;

        if (LifecycleUtils.STATE_NONE == event) {
            resetBackend();
            active = false;
        } else if (LifecycleUtils.STATE_ACTIVE == event) {
            updateLastActiveTime();
            active = false;
        } else if (LifecycleUtils.STATE_CLOSE == event) {
            flushBackend();
            active = false;
        } else if (LifecycleUtils.STATE_CHAT_ACTIVE == event) {
            active = true;
            updateLastActiveTime();
        }

        setActiveState(active);
    }

    public final synchronized void setActiveState(boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;

        if (timerTask == null) {
            timerTask = new IdleCheckTask();
        }

        // Scheduled on both transitions; a task that finds active false just unschedules itself.
        TaskScheduler.schedule(timerTask, 2000L);
    }


    public final void resetBackend() {
        ImSessionManager.getInstance().autoLogin(0);
    }


    public final void flushBackend() {
        ImController.getInstance().resetConnection();
    }


    public final void updateLastActiveTime() {
        lastActiveTime = System.currentTimeMillis();
    }

    public class IdleCheckTask implements Runnable {
        @Override
        public void run() {
            synchronized (IdleMonitor.this) {
                if (!active) {
                    stopTimer();
                } else if (System.currentTimeMillis() - lastActiveTime > LifecycleUtils.idleTimeoutMs) {
                    flushBackend();
                    stopTimer();
                }
            }
        }
    }

    public IdleCheckTask timerTask;

    public final synchronized void stopTimer() {
        TaskScheduler.unschedule(timerTask);
        // Cleared so the next state change builds a fresh task.
        timerTask = null;
    }
}
