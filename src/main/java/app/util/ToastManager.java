/*
 * Shows short toasts by reusing one Toast object per manager, changing its text rather than
 * creating a new one. Holder keeps a shared instance, but the constructor is public, so
 * CountdownScheduler builds its own. showSafely runs showToast directly on the main thread and
 * posts it through handler from other threads. That handler binds to the thread that created the
 * manager, and Holder's instance is created on the first getInstance call.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastManager {

    public final Handler handler = new Handler();
    public String lastText;
    public Toast toast = null;
    public long lastShowTime = 0L;
    public long currentTime = 0L;

    public static ToastManager getInstance() {
        return ToastManager.Holder.getInstance();
    }

    public final void showToast(String text, Context context) {
        if (this.toast == null) {
            // 0 is LENGTH_SHORT and 17 is Gravity.CENTER. The application context is used so the
            // toast does not hold an activity.
            this.toast = Toast.makeText(context.getApplicationContext(), text, 0);
            this.toast.setGravity(17, 0, 40);
            this.toast.show();
            this.lastShowTime = System.currentTimeMillis();
        } else {
            this.currentTime = System.currentTimeMillis();
            // lastText is not set when the toast is first created, so the next call always takes
            // the text-change branch and records it.
            if (text.equals(this.lastText)) {
                // Repeated text is reshown only when the clock has moved past lastShowTime.
                if (this.currentTime - this.lastShowTime > 0L) {
                    this.toast.setGravity(17, 0, 40);
                    this.toast.show();
                }
            } else {
                this.lastText = text;
                this.toast.setText(text);
                this.toast.setGravity(17, 0, 40);
                this.toast.show();
            }
        }

        this.lastShowTime = this.currentTime;
    }

    // Shows the toast on the main thread, posting there when called from elsewhere
    public Toast showSafely(Context context, String text) {
        boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (onMainThread) {
            this.showToast(text, context);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastManager.this.showToast(text, context);
                }
            });
        }

        // Returns the field as it is now. When the call was posted from another thread, this can
        // still be null on first use.
        return this.toast;
    }

    public void showText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            // This path sets no gravity and no lastText, so showToast may treat its next text as a
            // change.
            if (this.toast == null) {
                this.toast = Toast.makeText(context.getApplicationContext(), text, 0);
            } else {
                this.toast.setText(text);
            }

            this.toast.show();
        }
    }

    public static class Holder {

        public static final ToastManager INSTANCE = new ToastManager();

        public static ToastManager getInstance() {
            return INSTANCE;
        }
    }
}
