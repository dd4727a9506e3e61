/*
 * Returns the Wi-Fi connection's MAC address when it holds a usable value, and otherwise the
 * address DeviceInfo reads from the network interfaces.
 */
package util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.device2.DeviceInfo;

/**
 * The device's MAC address: the Wi-Fi connection's, else the one read from the network interfaces.
 */
public final class MacAddressReader {

    private static final String UNKNOWN = "02:00:00:00:00:00";

    private MacAddressReader() {
    }

    @SuppressLint("HardwareIds")
    public static String read(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            // A null address or the UNKNOWN value counts as no answer. In that case the code falls
            // through to DeviceInfo.readMacAddress, whose result is returned unchanged.
            if (info != null && info.getMacAddress() != null && !UNKNOWN.equals(info.getMacAddress())) {
                return info.getMacAddress();
            }
        }
        return DeviceInfo.readMacAddress();
    }
}
