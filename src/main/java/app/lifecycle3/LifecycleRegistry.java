/*
 * Keeps a weakly held set of Glide lifecycle listeners plus started and destroyed flags, and
 * passes state changes on to them. A newly added listener is told the current state at once.
 * start, stop and destroy set their flag first and then notify a snapshot of the set.
 */
package app.lifecycle3;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 生命周期注册实现类
 */
public class LifecycleRegistry implements Lifecycle {

    /**
     * Backed by a WeakHashMap, so a listener no longer referenced elsewhere can drop out without
     * removeListener; the set is not synchronized.
     */
    public final Set<LifecycleListener> lifecycleListeners =Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    public boolean isStarted;
    public boolean isDestroyed;

    /**
     * 注册监听器, 并立即通知当前状态
     */
    @Override
    public void addListener(@NonNull LifecycleListener listener) {
        lifecycleListeners.add(listener);
        // Destroyed wins over started: destroy never clears isStarted, so after destroy a new
        // listener gets only onDestroy.
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    public void removeListener(@NonNull LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * 标记为已销毁,通知对应listener
     */
    public void destroy() {
        // Set before notifying, so a listener added from inside an onDestroy callback is itself
        // told onDestroy straight away.
        isDestroyed = true;
        // Iterates Util.getSnapshot instead of the live set, so callbacks may add or
        // remove listeners.
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }

    /**
     * 标记为活动状态,通知对应listener
     */
    public void start() {
        // Set before the loop, so a listener added during an onStart callback receives onStart
        // from addListener.
        isStarted = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    /**
     * 标记为停止状态,通知对应listener
     */
    public void stop() {
        // Cleared first, so a listener added during this loop is told onStop by addListener.
        isStarted = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }
}
