package ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import adview.RewardVideoAd;

/**
 * Stand-in for the ad SDK wrapper's interstitial ad. No ad network is reached: show() puts a plain
 * placeholder dialog on screen, closed by a tap.
 */
public class ImClient {

    private final Activity activity;

    public ImClient(Activity activity) {
        this.activity = activity;
    }

    /** True while a rewarded video is on screen, when an interstitial has to wait. */
    public boolean isShowingVideoAd() {
        return RewardVideoAd.isPlaying();
    }

    /**
     * Shows the interstitial unless a video is on screen (videoShowing), or the activity is gone.
     */
    public void show(boolean now, boolean videoShowing) {
        if (videoShowing || activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("INTERSTITIAL AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
