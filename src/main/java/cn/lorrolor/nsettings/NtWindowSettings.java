/*
 * Lets the user preview and choose a chat skin. initViews adds one ThemeModelView for each theme
 * index and marks the stored choice. Clicking a preview broadcasts its index on the
 * THEME_SELECTION EventHub: each preview then updates its mark and applies the matching skin, and
 * onNext here records selectedTheme. Confirm writes selectedTheme to the "theme" preference and
 * notifies the CHAT_UPDATE hub. Leaving without confirming reapplies the stored theme, so a
 * previewed skin does not stay in place.
 */
package cn.lorrolor.nsettings;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorrolor.base.NBaseActivity;
import constant.ChatConstants;
import ui.phone.EventHub;
import ui.phone.SkinHelper;
import app.lifecycle.PrefsHelper;
import app.chat.ChatSdk;
import app.util.ToastManager;

import com.lorrolor.xnchatui.R;

import java.io.IOException;

/**
 * Activity for choosing the chat window theme.
 */
public class NtWindowSettings extends NBaseActivity implements View.OnClickListener, EventHub.NextListener {

    public LinearLayout previewContainer;

    /**
     * Only confirm sets this. It tells onBackPressed to keep the chosen skin instead of restoring
     * the stored one.
     */
    public boolean confirmed;
    public SkinHelper themePresenter;
    /**
     * The last chosen theme index, where 0 is the default. It starts as the stored value and
     * changes with each preview click.
     */
    public int selectedTheme;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initViews throws, for example when listing the skin assets fails, the stack trace is
        // printed and the rest of its setup is skipped, but the status bar is still sized.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initStatusBar();
    }

    /**
     * Sizes the status bar placeholder to the system status bar height.
     */
    public final void initStatusBar() {
        //占位状态栏
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0 && Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            View statusBar = findView(R.id.status_bar);
            statusBar.getLayoutParams().height = statusBarHeight;
        }
    }

    /**
     * Initializes the views, with one preview for the default theme and
     * one for each skin in the assets.
     *
     * @throws IOException If listing the skin assets fails.
     */
    public final void initViews() throws IOException {
        ImageView backBtn = (ImageView) findView(R.id.back);
        Button confirmBtn = (Button) findView(R.id.confirm);
        previewContainer = (LinearLayout) findView(R.id.windows_preview);

        backBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        int count;
        String[] skins = context.getAssets().list("skin");
        if (skins != null) {
            // Index 0 is the built-in default and each skin asset adds one more, so two entries
            // under skin give previews 0, 1 and 2.
            count = skins.length + 1;

            // Reads the stored theme from the preferences file named after the package plus
            // _preferences, or 0 when it is unset. A value at or beyond count marks no preview.
            int value = new PrefsHelper(context, context.getPackageName() + "_preferences").getInt("theme", 0);
            selectedTheme = value;
            for (int i = 0; i < count; ++i) {
                ThemeModelView modelView = new ThemeModelView(context);
                modelView.setThemeValue(i);
                if (i == value) {
                    // Marking the stored preview also applies its skin through that view's own
                    // SkinHelper.
                    modelView.setSelectTheme(value);
                }
                previewContainer.addView(modelView);
            }
        }
        themePresenter = new SkinHelper();
        EventHub.getInstance(ChatConstants.THEME_SELECTION).addListener(context, this);
    }

    /**
     * Selects and applies the given theme.
     *
     * @param theme the theme to apply.
     */
    public final void applyTheme(int theme) {
        selectedTheme = theme;
        themePresenter.applySkin(selectedTheme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without confirm, the stored theme is reapplied, which undoes any skin a preview click
        // applied.
        if (!confirmed) {
            int v = new PrefsHelper(context, context.getPackageName() + "_preferences").getInt("theme", 0);
            applyTheme(v);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.back) {
            onBackPressed();
            return;
        }

        if (v.getId() == R.id.confirm) {
            // Saves under the same preference key that initViews and onBackPressed read.
            new PrefsHelper(context, context.getPackageName() + "_preferences").putInt("theme", selectedTheme);
            ToastManager.getInstance().showSafely(this, getResources().getString(R.string.xn_tt_savepicture_success));
            confirmed = true;
            // confirmed is already true when onBackPressed runs, so the theme just saved is not
            // rolled back.
            EventHub.getInstance(ChatConstants.CHAT_UPDATE).dispatch(1003);
            this.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // This is the THEME_SELECTION hub that the activity and each preview registered with
        // during setup.
        EventHub.getInstance(ChatConstants.THEME_SELECTION).deleteObservers();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = this.getApplicationContext();
        finish();
    }

    @Override
    public void onNext(int what, Object... args) throws Exception {
        // args[0] is the index a preview dispatched. The value is only recorded here, because the
        // previews apply the skin themselves.
        int index = (int) args[0];
        selectedTheme = index;
    }
}
