/*
 * Converts between dp and pixels, caches the screen size, builds a timestamp string and requests
 * audio focus. The conversions use DensityScaler.scaleFactor once it is non-zero and fall back to
 * the system density otherwise. dipToPx and dpToPx compute the same value.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenUtil {

    public static String lastLabel;
    public static int[] screenSize;

    static {
        lastLabel = "";
        // A size of {0, 0} means it has not been measured yet.
        screenSize = new int[2];
    }

    // Uses the adapted scale factor when set, else the system density
    public static int dipToPx(Context context, float dp) {
        float scale = DensityScaler.scaleFactor;
        float density = scale;
        if (scale == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // The cast truncates, so 10.5 dp at 2.75 is 28.875, which becomes 28.
        return (int) (dp * density);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = DensityScaler.scaleFactor;
        float density = scale;
        if (scale == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return (int) (dp * density);
    }

    public static int[] getScreenSize(Context context) {
        // Measured only on the first call and never refreshed. The same array is returned each
        // time, so a caller that writes to it changes the cache. The context must be an Activity
        // or the cast throws.
        if (screenSize[0] == 0 && screenSize[1] == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenSize[0] = metrics.widthPixels;
            screenSize[1] = metrics.heightPixels;
        }

        return screenSize;
    }

    public static String currentTimestamp() throws ParseException {
        try {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
            // Formatting to whole seconds and parsing back drops the milliseconds, so the string
            // is epoch milliseconds ending in 000. Any failure returns "".
            return (new StringBuilder()).append(format.parse(format.format(date)).getTime()).append("").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int pxToDp(Context context, float px) {
        float scale = DensityScaler.scaleFactor;
        float density = scale;
        if (scale == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // The division truncates toward zero.
        return (int) (px / density);
    }

    public static void requestMusicFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService("audio");
        if (audioManager == null) {
            return;
        }

        if (audioManager.isMusicActive()) {
            // Stream 3 is STREAM_MUSIC and 2 is AUDIOFOCUS_GAIN_TRANSIENT. The request is made
            // only while music is playing.
            audioManager.requestAudioFocus(null, 3, 2);
        }
    }
}
