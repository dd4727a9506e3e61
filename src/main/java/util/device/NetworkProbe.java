/*
 * Keeps one process-wide probe that classifies the active connection as NONE, WIFI or a mobile
 * generation. start reads the type at once and turns on live reads, so each later getNetworkType
 * call reads again. After stop, the getter returns the last value read, or NONE if start never
 * ran.
 */
package util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the type of the active network connection ("WIFI", "2G", "3G", "4G", "5G", "NONE") while started.
 */
public final class NetworkProbe {

    private static NetworkProbe instance;

    private final Context context;
    private boolean started;
    private String networkType = "NONE";

    private NetworkProbe(Context context) {
        // Holding only the application context lets the singleton outlive whatever Activity first
        // asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is kept. Later callers share that instance, whatever context
     * they pass.
     */
    public static synchronized NetworkProbe getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkProbe(context);
        }
        return instance;
    }

    public void start() {
        started = true;
        networkType = read();
    }

    public void stop() {
        started = false;
    }

    /**
     * While stopped, the cached value may be stale, because no read happens here.
     */
    public String getNetworkType() {
        if (started) {
            networkType = read();
        }
        return networkType;
    }

    private String read() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network not yet connected all
        // count as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Listed mobile subtypes map to 2G, 3G or 5G. Any other subtype, including LTE and unknown
        // ones, falls to 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "4G";
        }
    }
}
