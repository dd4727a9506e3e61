/*
 * Reads the CHANNEL meta-data value from this package's manifest as a string, and falls back to ""
 * in every other case.
 */
package util.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel that the manifest names in its meta-data {@code CHANNEL}; "" when it names none.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("CHANNEL");
                // String.valueOf keeps a non-string value, such as a number the manifest parsed,
                // usable as the channel.
                return channel == null ? "" : String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, and control falls through to the final "" return.
            e.printStackTrace();
        }
        return "";
    }
}
