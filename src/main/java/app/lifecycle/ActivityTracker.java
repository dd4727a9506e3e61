/*
 * Tracks every activity through the platform lifecycle callbacks to tell when the app moves
 * between foreground and background, and when the chat screen is shown or hidden. It passes each
 * change to the registered StateListeners. Counts of started and stopped activities decide the
 * foreground state. Activities whose local class name is in the excluded list do not trigger a
 * foreground dispatch. Each dispatch also maps the foreground state to a push state that schedules
 * offline push work. register must run with the Application before any callback arrives, and only
 * the static instance is registered.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.lifecycle2.AppLifecycleManager;
import im.conversation.ImSessionManager;
import logging.Logger;
import app.offlinepush.OfflinePushScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the local class names whose start and stop events are ignored for foreground dispatch;
     * the constructor adds one entry.
     */
    public List<String> excludedActivities = new ArrayList<>();
    public String chatActivityName = "cn.lorrolor.newchatwindow.ChatActivity";
    /**
     * A static copy-on-write set, so a listener can be added or removed while a dispatch loop is
     * iterating, and a listener added twice is kept once.
     */
    public static final Set<StateListener> listeners = new CopyOnWriteArraySet<>();

    // 最近一次页面停止的时间
    public long lastBackgroundTime;
    /**
     * Stays -1 until the first dispatch, so the first call with 0 or 1 always gets past the
     * duplicate check in setPushState.
     */
    public int pushState = -1;
    // 标记当前页面是否在排除列表中
    public boolean inExcludedActivity;
    // 标记是否在聊窗
    public static boolean chatVisible;
    /**
     * Eager singleton. Building another instance with the public constructor resets the shared
     * static counters to zero.
     */
    public static final ActivityTracker instance = new ActivityTracker();

    // 上次通知时app是否处于前台
    public boolean chatWasForeground;

    /**
     * The resumed and paused counts are only incremented; the foreground check uses the started
     * and stopped pair.
     */
    public static int resumedCount = 0;
    public static int pausedCount = 0;

    public static int startedCount = 0;
    public static int stoppedCount = 0;

    public long getBackgroundTime() {
        return lastBackgroundTime;
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public ActivityTracker() {
        resumedCount = 0;
        pausedCount = 0;
        startedCount = 0;
        stoppedCount = 0;
        excludedActivities.add("cn.lorrolor.album.ShowAlbumActivity");
    }

    public void register(Application application) {
        if (application == null) {
            throw new NullPointerException("application is null");
        } else {
            // Registers the static instance rather than this, so callbacks always update the
            // singleton's fields.
            application.registerActivityLifecycleCallbacks(instance);
            addListener(AppLifecycleManager.getInstance().sdkListener);
        }
    }

    /**
     * 处于前台
     */
    public boolean isAppForeground() {
        // Example: A starts, B starts, then A stops, giving counts of 2 and 1, so the app stays in
        // the foreground until B also stops.
        return startedCount > stoppedCount;
    }

    public boolean isChatVisible() {
        return chatVisible;
    }

    /**
     * 通知聊天窗口状态变化
     */
    public final void notifyChatState() {
        if (listeners.size() > 0) {
            for (StateListener arrivedListener : listeners) {
                if (arrivedListener != null) {
                    if (isChatVisible()) {
                        arrivedListener.onChatShown();
                    } else {
                        arrivedListener.onChatHidden();
                    }
                }
            }
        }
    }


    /**
     * 通知app可见性的变化
     */
    public void dispatchForegroundChange() {
        if (listeners.size() > 0) {
            // The snapshot is taken before the loop because chatWasForeground is rewritten inside
            // it; comparing against the snapshot gives every listener the same transition.
            boolean wasForeground = chatWasForeground;
            for (StateListener foregroundListener : listeners) {
                if (foregroundListener != null) {
                    if (isAppForeground()) {
                        if (!wasForeground) {
                            foregroundListener.onForeground();
                        }
                        // Repeated foreground dispatches fire onForeground only once, because this
                        // flag is already true on the next call.
                        chatWasForeground = true;
                    } else {
                        if (wasForeground) {
                            // Leaves the current conversation only when a session with a non-empty
                            // conversation id exists and the SDK log level is 2. chatWasForeground
                            // is set false after the first listener, so this runs at most once per
                            // transition.
                            if (chatWasForeground && ChatSdk.getSession() != null && !TextUtils.isEmpty(ChatSdk.getSession().converId)
                                    && ChatSdk.logLevel == 2) {
                                ImSessionManager.getInstance().leaveConversation(ChatSdk.getSession().converId);
                            }
                            foregroundListener.onBackground();
                        }
                        chatWasForeground = false;
                    }
                }
            }
        }
        // 标示触发state的状态
        if (!isAppForeground()) {
            // Background maps to push state 1. Foreground maps to 0 only while the lifecycle
            // manager reports a connection; otherwise the state is left unchanged.
            setPushState(1);
        } else if (AppLifecycleManager.getInstance().isConnected()) {
            setPushState(0);
        }
    }

    public void addListener(StateListener foregroundStateListener) {
        listeners.add(foregroundStateListener);
    }

    public void removeListener(StateListener foregroundStateListener) {
        listeners.remove(foregroundStateListener);
    }

    public interface StateListener {
        void onForeground();

        void onBackground();

        void onChatShown();

        void onChatHidden();
    }


    /**
     * 更新push状态
     */
    public void setPushState(final int state) {
        // 相同的state不重复设置
        if (pushState == state) {
            return;
        }
        pushState = state;
        if (OfflinePushScheduler.getInstance() != null) {
            // Starts the scheduler with the new state after a 1000 ms delay; with no scheduler
            // instance, only the SDK connect state is set to 1.
            OfflinePushScheduler.start(state, 1000L);
        } else {
            ChatSdk.connectState = 1;
        }
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {
        // Keyed by local class name, so a second instance of the same activity replaces the first
        // in the map.
        AppLifecycleManager.getInstance().activities.put(activity.getLocalClassName(), activity);

        // 页面是否在排除列表中.默认为false
        inExcludedActivity = false;
        // The flag is reset first, so a value left by an earlier activity does not carry over.
        if (excludedActivities.size() != 0) {
            for (String excludedActivityName : excludedActivities) {
                if (excludedActivityName.equals(activity.getLocalClassName())) {
                    inExcludedActivity = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Recomputed on each start, because an activity returning from the background may not be
        // the one most recently created.
        inExcludedActivity = excludedActivities.contains(activity.getLocalClassName());
        if (!inExcludedActivity) {
            dispatchForegroundChange();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the activity whose local class name equals chatActivityName changes chat
        // visibility; every activity is counted as resumed.
        if (activity.getLocalClassName().equals(chatActivityName)) {
            chatVisible = true;
            Logger.tag("聊窗监听").debug(" 进入聊窗");
            notifyChatState();
        }
        resumedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;

        if (activity.getLocalClassName().equals(chatActivityName)) {
            // The flag reflects the most recently created or started activity, which need not be
            // the one now stopping.
            if (!inExcludedActivity) {
                chatVisible = false;
                Logger.tag("聊窗监听").debug(" 退出聊窗");
                notifyChatState();
            }
        }

        if (!inExcludedActivity) {
            // Records the stop time that getBackgroundTime returns, then dispatches, which reports
            // background once startedCount no longer exceeds stoppedCount.
            lastBackgroundTime = System.currentTimeMillis();
            dispatchForegroundChange();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the entry only while it still maps to this exact activity, so destroying an
        // older instance does not drop a newer one registered under the same name.
        if (AppLifecycleManager.getInstance().activities.get(activity.getLocalClassName()) == activity) {
            AppLifecycleManager.getInstance().activities.remove(activity.getLocalClassName());
        }
    }
}
