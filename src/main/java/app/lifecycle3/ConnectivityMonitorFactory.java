/*
 * Builds a Glide connectivity monitor only when the app holds ACCESS_NETWORK_STATE. It checks the
 * permission and, when DEBUG logging is enabled for the "ConnectivityMonitor" tag, logs the
 * outcome. Without the permission it returns a NoopConnectivityMonitor instead of asking Glide's
 * default factory.
 */
package app.lifecycle3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.DefaultConnectivityMonitorFactory;

public class ConnectivityMonitorFactory implements com.bumptech.glide.manager.ConnectivityMonitorFactory {
    @Override
    @NonNull
    public ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
        final boolean hasPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                        == PackageManager.PERMISSION_GRANTED;
        // isLoggable guards the call, so the message is only written when DEBUG is enabled for
        // this tag.
        if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
            Log.d(
                    "ConnectivityMonitor",
                    hasPermission
                            ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
                            : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
        }
        // The permission decides the branch: granted goes to Glide's
        // DefaultConnectivityMonitorFactory, missing gives the no-op monitor.
        return hasPermission
                ? new DefaultConnectivityMonitorFactory().build(context, listener)
                : new NoopConnectivityMonitor();
    }
}
