package util.device;

import android.util.Log;

/**
 * Debug log of the device-info collector.
 */
public final class AppLog2 {

    private AppLog2() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
