/*
 * Shows the recording overlay as a centered popup inflated from one layout, with a volume
 * indicator image, a countdown text and a hint text. show switches back to the indicator,
 * updateCountdown swaps in the countdown near the time limit, and the two hint methods toggle the
 * hint's selected state and string. The views are bound in the constructor before the popup is
 * configured.
 */
package app.voice;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

public class VoicePopupView implements RecordingView {

    public TextView countdownText;
    public TextView hintText;
    public ImageView indicator;
    public int frame;
    public final PopupWindow popup;
    public final View contentView;

    public VoicePopupView(Context context) {
        this.contentView = View.inflate(context, R.layout.nt_pop_voice_remind, null);
        this.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        setupPopup();
    }

    @Override
    public void hide() {
        dismissPopup();
    }

    public static final int[] levelIcons = {R.drawable.nt_img_voice_indicator_1, R.drawable.nt_img_voice_indicator_2
            , R.drawable.nt_img_voice_indicator_3, R.drawable.nt_img_voice_indicator_4
            , R.drawable.nt_img_voice_indicator_5, R.drawable.nt_img_voice_indicator_6};

    /**
     * Maps a volume to one of six icons: (volume - 20) / 20 with integer division, made positive
     * and capped at 5. Volume 41 gives 1, 10 gives 0, 0 gives 1 and 150 gives 5.
     */
    public final int iconForVolume(int volume) {
        try {
            int level = Math.min(Math.abs((volume - 20) / 20), 5);
            int resId = levelIcons[level];
            return resId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    public void updateVolume(int volume) {
        // Only every fourth call changes the image, so the indicator updates less often than
        // volumes arrive.
        frame++;
        frame = frame % 4;
        if (frame == 0) {
            indicator.setImageResource(iconForVolume(volume));
        }
    }

    @Override
    public void show() {
        showAt(contentView);
        showIndicator();
    }

    public final void dismissPopup() {
        if (this.popup != null) {
            // The default hint is restored before dismissing, so the next show starts from it.
            hintText.setSelected(false);
            hintText.setText(R.string.xn_fingerslip_totalk);
            popup.dismiss();
        }
    }

    public final void setupPopup() {
        this.popup.setTouchable(true);
        this.popup.update();
        // Returning false lets every touch reach the popup's normal handling.
        this.popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public final void bindViews() {
        indicator = contentView.findViewById(R.id.iv_voice_indicator);
        countdownText = contentView.findViewById(R.id.tv_anti_timer);
        hintText = contentView.findViewById(R.id.tv_voice_remind);
    }

    public final void showAt(View view) {
        if (popup != null) {
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    public final void showCountdown() {
        indicator.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCountdown(int seconds, String str) {
        // From 51 seconds on, the indicator is replaced by the remaining time, so 55 shows 5.
        if (seconds > 50) {
            showCountdown();
            countdownText.setText(String.valueOf(60 - seconds));
        }
    }

    public final void showIndicator() {
        indicator.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
    }

    @Override
    public void showReleaseHint() {
        hintText.setSelected(true);
        hintText.setText(R.string.xn_releasetotalk);
    }

    @Override
    public void showSlideHint() {
        hintText.setSelected(false);
        hintText.setText(R.string.xn_fingerslip_totalk);
    }
}
