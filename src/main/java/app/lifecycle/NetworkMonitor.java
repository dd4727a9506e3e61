/*
 * Watches connectivity broadcasts and tells the registered NetworkListeners whether a network is
 * connected. Adding a listener registers a single receiver on the SDK app context. Each broadcast
 * then reads the active network once and calls every listener with the result.
 */
package app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.chat.ChatSdk;
import logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    /**
     * A plain static HashSet; adding the same listener twice keeps one entry.
     */
    public static final Set<NetworkListener> listeners = new HashSet<>();
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast re-reads the connection state instead of using the intent's extras.
            onConnectivityChanged(context);
        }
    };

    public static boolean receiverRegistered;

    public interface NetworkListener {
        void onNetworkChanged(boolean connected);
    }

    public static void onConnectivityChanged(Context context) {
        notifyListeners(context);
    }

    public static void addListener(NetworkListener listener) {
        listeners.add(listener);
        // Called on every add; once the receiver is registered, the flag makes later calls do
        // nothing.
        registerReceiver();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(ChatSdk.appContext);
    }

    /**
     * 判断网络是否可用.
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true for a null context or a missing connectivity service. Returns false only
        // when the manager exists and there is no active network or it is not connected.
        if (null != context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null != manager) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                if (networkInfo != null) {
                    boolean isConnected = networkInfo.isConnected();
                    return isConnected;
                }
                return false;
            }
        }
        return true;
    }

    public static synchronized void registerReceiver() {
        // Synchronized with the flag so that concurrent adds register the receiver once. A failed
        // registration leaves the flag false, so the next addListener tries again.
        if (!receiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                ChatSdk.appContext.registerReceiver(receiver, filter);
                receiverRegistered = true;
            } catch (Exception e) {
                Logger.error("网络监听初始化失败");
                receiverRegistered = false;
                e.printStackTrace();
            }
        }
    }

    public static void notifyListeners(Context context) {
        // Computed once before the loop, so every listener receives the same value.
        boolean available = isNetworkConnected(context);
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(available);
        }
    }
}
