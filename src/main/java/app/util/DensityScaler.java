/*
 * Rescales an activity's display metrics so that designWidth units span the application's screen
 * width. The system density values are captured once into statics on the first call, and
 * restoreDensity writes them back. The resulting scaleFactor is what ScreenUtil's conversions
 * read.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public class DensityScaler {

    public static float density;
    public static float scaledDensity;
    public static int densityDpi;
    public static int designWidth = 360;
    public static float scaleFactor;

    // Rescales the activity's metrics so the design width spans the screen width
    public static void adaptDensity(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        // Zero means nothing has been captured yet, so only the first call records the system
        // values.
        if (density == 0.0F) {
            density = appMetrics.density;
            scaledDensity = appMetrics.scaledDensity;
            densityDpi = appMetrics.densityDpi;
        }

        // An activity whose density was already changed is left as is.
        if (activityMetrics.density == density) {
            // Float division: 1080 / 360 = 3.0, and 1000 / 360 is about 2.78.
            scaleFactor = (float) appMetrics.widthPixels / designWidth;
            float originalScaled = scaledDensity;
            float originalDensity = density;
            // Keeps the user's font-scale ratio. With scaledDensity 3.3 and density 3.0 the ratio
            // is 1.1, so a scaleFactor of 3.0 gives 3.3.
            float newScaledDensity = scaleFactor * (originalScaled / originalDensity);
            // 160 dpi is Android's baseline for density 1.0, so a factor of 3.0 gives 480.
            activityMetrics.densityDpi = (int) (scaleFactor * 160);
            activityMetrics.density = scaleFactor;
            activityMetrics.scaledDensity = newScaledDensity;
        }

    }

    public static void restoreDensity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
