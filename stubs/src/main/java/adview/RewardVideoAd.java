package adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import adconfig.AdSettings;
import adlistener.VideoAdListener;
import callback.HttpCodec;

/**
 * Stand-in for the ad SDK wrapper's rewarded video. No ad network is reached: start() shows a
 * plain placeholder dialog, and on the main thread's next turn the "video" ends watched, reporting
 * the setting's ecpm (system property ad.ecpm, default 100) to the listener.
 */
public class RewardVideoAd {

    private static int playing;

    private final Activity activity;
    private final String title;
    private final VideoAdListener listener;
    private final AdSettings setting;
    private final String toast;
    private HttpCodec<String> onFailed;

    private RewardVideoAd(Activity activity, String title, VideoAdListener listener, AdSettings setting, String toast) {
        this.activity = activity;
        this.title = title;
        this.listener = listener;
        this.setting = setting;
        this.toast = toast;
    }

    public static RewardVideoAd create(Activity activity, String title, int type, VideoAdListener listener,
                                       AdSettings setting, String toast) {
        return new RewardVideoAd(activity, title, listener, setting, toast);
    }

    /** True while a rewarded video is on screen. */
    public static boolean isPlaying() {
        return playing > 0;
    }

    public void setOnFailed(HttpCodec<String> onFailed) {
        this.onFailed = onFailed;
    }

    public void start() {
        if (activity == null || activity.isFinishing()) {
            if (onFailed != null) {
                onFailed.back("no activity");
            }
            return;
        }
        final Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("VIDEO AD " + title + (toast == null ? "" : "\n" + toast));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        dialog.setContentView(view);
        dialog.show();
        playing++;
        final int ecpm = setting == null ? 0 : setting.getEcpm();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playing--;
                dialog.dismiss();
                if (listener != null) {
                    listener.videoComplete(ecpm);
                }
            }
        });
    }
}
