package adview;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coohua.adsdkgroup.model.CAdData;

import adconfig.AdSettings;
import callback.HttpCodec;

/**
 * Stand-in for the ad SDK wrapper's native (feed) ad view. No ad network is reached: load() puts a
 * plain placeholder of the requested size (dp) into the container and reports it loaded.
 */
public class NativeAdView {

    private final Activity activity;
    private final String title;
    private final ViewGroup container;
    private final AdSettings setting;
    private final int width;
    private final int height;
    private HttpCodec<CAdData<?>> onLoaded;
    private HttpCodec<String> onFailed;
    private TextView adView;

    private NativeAdView(Activity activity, String title, ViewGroup container, AdSettings setting, int width, int height) {
        this.activity = activity;
        this.title = title;
        this.container = container;
        this.setting = setting;
        this.width = width;
        this.height = height;
    }

    public static NativeAdView create(Activity activity, String title, int type, ViewGroup container,
                                      AdSettings setting, int width, int height) {
        return new NativeAdView(activity, title, container, setting, width, height);
    }

    public void setOnLoaded(HttpCodec<CAdData<?>> onLoaded) {
        this.onLoaded = onLoaded;
    }

    public void setOnFailed(HttpCodec<String> onFailed) {
        this.onFailed = onFailed;
    }

    public void load() {
        if (activity == null || container == null) {
            if (onFailed != null) {
                onFailed.back("no container");
            }
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        adView = new TextView(activity);
        adView.setText("AD " + title);
        adView.setGravity(Gravity.CENTER);
        adView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        adView.setBackgroundColor(Color.LTGRAY);
        container.addView(adView, new FrameLayout.LayoutParams((int) (width * density), (int) (height * density)));
        if (onLoaded != null) {
            onLoaded.back(new CAdData<>(adView, title, setting == null ? 0 : setting.getEcpm()));
        }
    }

    public void destroy() {
        if (adView != null && container != null) {
            container.removeView(adView);
        }
        adView = null;
    }
}
