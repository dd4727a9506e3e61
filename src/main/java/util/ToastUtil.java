/*
 * Shows a short toast from any thread using the application context, so callers need no Context of
 * their own.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.base.application.BaseApp;

/**
 * Short toasts from any thread, without a Context.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String text) {
        // A toast must be shown on the main looper. On the main thread it is shown at once; from
        // any other thread the same call is posted to MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
