package app.lifecycle3;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Returned when connectivity cannot be watched (no ACCESS_NETWORK_STATE): it registers nothing,
 * so the listener is never told of a change. Glide's own no-op monitor is not public.
 */
public class NoopConnectivityMonitor implements ConnectivityMonitor {
    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
