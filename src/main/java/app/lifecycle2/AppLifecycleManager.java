/*
 * Tracks whether the IM connection is up and turns chat-window, foreground/background, network and
 * connection changes into numbered lifecycle events. The two listener fields and onImStatusChanged
 * each call dispatchEvent, which logs the event name and hands the number to ImClient on one
 * worker thread, in the order the events were dispatched. onImStatusChanged also updates the
 * connected flag and push state, then tells every registered StatusListener.
 */
package app.lifecycle2;

import android.app.Activity;

import app.callback.StatusListener;
import app.lifecycle.ActivityTracker;
import app.lifecycle.ActivityTracker.StateListener;
import app.lifecycle.NetworkMonitor.NetworkListener;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import im.conversation.ImSessionManager;

public class AppLifecycleManager {

    /**
     * Created eagerly; getInstance builds a new one only if this field has been set to null.
     */
    public static AppLifecycleManager instance = new AppLifecycleManager();

    public static AppLifecycleManager getInstance() {
        if (instance == null) {
            instance = new AppLifecycleManager();
        }
        return instance;
    }


    public boolean connected;


    public boolean isConnected() {
        return connected;
    }

    /**
     * Passes the current connected flag along with the raw status, so call it after connected has
     * been updated.
     */
    public final void notifyListeners(int status) {
        for (StatusListener item : listeners) {
            if (item != null) {
                item.onChanged(connected, status);
            }
        }
    }


    public final StateListener sdkListener = new StateListener() {
        @Override
        public void onChatHidden() {
            ImSessionManager.getInstance().clearPending();

            // Pending session state is cleared before event 4, labelled as leaving the chat
            // window, is queued.
            dispatchEvent(4);
        }

        @Override
        public void onChatShown() {
            dispatchEvent(3);
        }

        @Override
        public void onBackground() {
            dispatchEvent(6);
        }

        @Override
        public void onForeground() {
            dispatchEvent(5);
        }
    };

    public final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(boolean connected) {
            // Only a restored connection produces an event (11); losing the network dispatches
            // nothing here.
            if (connected) {
                AppLifecycleManager.this.dispatchEvent(11);
            }
        }
    };


    public void onImStatusChanged(String siteid, int status) {
        Logger.tag("APP生命周期").info("IM连接状态--NIMLifecycleManager: siteid =  " + siteid + "  status = " + status);

        // Only status 10 counts as connected; every other value is treated as a disconnect,
        // dispatching event 8 and setting push state 1.
        if (status == 10) {
            connected = true;
            // Clears the flag that LifecycleUtils.isReady returns.
            LifecycleUtils.setEnabled(false);

            dispatchEvent(7);

            boolean foreground = ActivityTracker.getInstance().isAppForeground();
            if (foreground) {
                ActivityTracker.getInstance().setPushState(0);
            }
        } else {
            connected = false;
            dispatchEvent(8);

            ActivityTracker.getInstance().setPushState(1);
        }

        notifyListeners(status);
    }


    /**
     * Copy-on-write, so notifyListeners can iterate while addListener runs on another thread;
     * adding the same listener twice keeps one entry.
     */
    public final Set<StatusListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One thread, so ImClient receives events one at a time in submission order, off the caller's
     * thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    public void dispatchEvent(final int event) {
        Logger.tag("APP生命周期").info("接收业务事件: " + LifecycleEventNames.eventName(event));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().onLifecycleEvent(event);
            }
        });
    }


    public void addListener(StatusListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }


    public Map<String, Activity> activities = new HashMap<>();
}
