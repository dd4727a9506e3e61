/*
 * Makes the status bar transparent and switches its icons to dark, choosing by Android version
 * and, below API 23, by vendor-specific window flags reached through reflection. setStatusBarDark
 * tries the platform flag first, then setMiuiDarkIcon, then setMeizuDarkIcon, and returns a code
 * naming which route worked.
 */
package ui.phone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

//状态栏助手
public class StatusBarHelper {

    // 需要MIUI V6以上
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        // Stays false when the window is null or any reflective step fails, as on systems without
        // this window class.
        boolean runsAsExpected = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask: dark sets the flag bit, light passes
                    // 0 under the same mask to clear it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                runsAsExpected = true;
            } catch (Exception e) {
                // no miui 6 or above.
            }
        }
        return runsAsExpected;
    }

    //高于4.4
    public static boolean setMeizuDarkIcon(Window win, boolean dark) {
        boolean result = false;
        if (win != null) {
            try {
                WindowManager.LayoutParams lp = win.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is a static field, read with a null instance; meizuFlags is read
                // from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed flags take effect only after the attributes are applied back to the
                // window.
                win.setAttributes(lp);
                result = true;

            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // On API 21 and up, translucent mode is cleared and the window draws its own
            // transparent bar background, while the layout flags let content extend under the
            // status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //透明状态栏
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // API 19 and 20 can only use the translucent status flag; below API 19 nothing
            // changes.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置 statusBar dark 模式
     */
    public static int setStatusBarDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // From API 23 the light-status-bar flag gives dark icons; this call sets the whole
                // visibility value at once, paired with layout fullscreen.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                // Return codes: 3 platform flag, 1 first reflective route, 2 second, 0 when none
                // applied or the API is below 19.
                return 3;
            } else {
                if (StatusBarHelper.setMiuiDarkIcon(activity.getWindow(), true)) {
                    return 1;
                } else if (StatusBarHelper.setMeizuDarkIcon(activity.getWindow(), true)) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }
}
