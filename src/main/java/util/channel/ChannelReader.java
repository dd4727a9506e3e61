/*
 * Scans the installed package's zip entries for the first name that starts with the channel
 * prefix, and returns the rest of that name as the channel.
 */
package util.channel;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel written into the installed package as an empty entry
 * {@code META-INF/channel_NAME}; "" when the package has none.
 */
public final class ChannelReader {

    private static final String PREFIX = "META-INF/channel_";

    private ChannelReader() {
    }

    public static String read(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return "";
        }
        // Try-with-resources closes the zip on every return path. A package that cannot be read
        // gives "", the same as a package with no channel entry.
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    // For example, META-INF/channel_abc gives abc. Only the first match counts, in
                    // the order the zip lists its entries.
                    return name.substring(PREFIX.length());
                }
            }
        } catch (IOException e) {
            return "";
        }
        return "";
    }
}
