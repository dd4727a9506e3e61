/*
 * Estimates the soft keyboard height as display height minus the bottom of the window's visible
 * frame, and keeps a last known height in SharedPreferences. The measuring methods write into two
 * static holders, so their contents reflect only the latest call.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Objects;

import app.util.ScreenUtil;

public class KeyboardUtils {
    public static final DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
    public static final Rect VISIBLE_RECT = new Rect();

    public static int getKeyboardHeight(View view) {
        if (view != null) {
            Context context = view.getContext();
            // For example, a 2400 px screen with visible bottom 1500 gives 900. A null view gives
            // 0.
            return getScreenHeight(context.getApplicationContext()) - getVisibleBottom(view);
        }
        return 0;
    }

    /**
     * "window" is the window service name; requireNonNull throws if no such service is returned.
     */
    public static int getScreenHeight(Context context) {
        ((WindowManager) Objects.requireNonNull(context.getSystemService("window"))).getDefaultDisplay().getMetrics(DISPLAY_METRICS);
        return DISPLAY_METRICS.heightPixels;
    }

    public static int getVisibleBottom(View view) {
        view.getWindowVisibleDisplayFrame(VISIBLE_RECT);
        return VISIBLE_RECT.bottom;
    }

    public static boolean isKeyboardShowing(View view) {
        return getKeyboardHeight(view) > 0;
    }

    public static int getSavedInputMethodHeight(Context context) {
        // When nothing has been saved, it falls back to 220 dp converted to pixels.
        return context.getSharedPreferences("InputMethodHeight", Context.MODE_PRIVATE)
                .getInt("InputMethodHeight", ScreenUtil.dipToPx(context, 220.0F));
    }

    public static void saveInputMethodHeight(Context context, int height) {
        context.getSharedPreferences("InputMethodHeight", Context.MODE_PRIVATE)
                .edit()
                .putInt("InputMethodHeight", height)
                .apply();
    }
}
