/*
 * Shows the chat settings and turns taps into stored preferences. Two toggle rows read their
 * starting state in initViews and save the flipped value on each click, one row opens the theme
 * screen, and back closes the screen. Two text views also count taps: one fills in version text on
 * its fifth tap, and the other switches debug logging on and off. onCreate runs initViews before
 * initStatusBar, and both look up views by id in the layout from getLayoutId.
 */
package cn.lorrolor.nsettings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.ui.ChatManager;
import cn.lorrolor.base.NBaseActivity;
import app.flags.FlagHolder;
import input.guide.InputGuidePresenter;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.util.ToastManager;

import com.lorrolor.xnchatui.R;

/**
 * Class for activity for the settings of the chat.
 */
public class NtSettingsActivity extends NBaseActivity implements View.OnClickListener {

    public TextView closeText;
    public TextView versionText;
    public TextView dateText;

    /**
     * Counts taps on the version text. The fifth tap, which sees 4 before the increment, fills in
     * the version and date, and later taps change nothing.
     */
    public int tapCount = 0;
    /**
     * Counts taps on the close text to drive the debug switch in onClick, and goes back to 0 on
     * the tap that turns logging off.
     */
    public int logTapCount = 0;

    public RelativeLayout showKfNameLayout;
    public RelativeLayout igSettingsLayout;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initStatusBar();
    }

    /**
     * Sizes the status bar placeholder to the system status bar height.
     */
    public final void initStatusBar() {
        //占位状态栏
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and in that case the
        // placeholder keeps its layout height. The sizing also runs only above API level 18.
        if (resourceId > 0 && Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            View statusBar = findView(R.id.status_bar);
            statusBar.getLayoutParams().height = statusBarHeight;
        }
    }

    /**
     * Initializes the constituent view elements.
     */
    public final void initViews() {


        RelativeLayout mRlWindowSettings = (RelativeLayout) findView(R.id.nt_rl_windowsettings);
        View backView = findView(R.id.back);
        versionText = (TextView) findView(R.id.tv_version);
        dateText = (TextView) findView(R.id.tv_date);
        closeText = (TextView) findView(R.id.nt_tv_chat_close);

        versionText.setOnClickListener(this);
        backView.setOnClickListener(this);
        closeText.setOnClickListener(this);
        mRlWindowSettings.setOnClickListener(this);

        showKfNameLayout = (RelativeLayout) findView(R.id.nt_rl_showKFName);
        showKfNameLayout.setOnClickListener(this);
        // A null session shows the row unselected. If the lookup throws, the stack trace is
        // printed and the row keeps the selected state from its layout.
        try {
            ChatSession session = ChatSdk.getSession();
            if (session != null) {
                showKfNameLayout.setSelected(session.isShowKFName);
            } else {
                showKfNameLayout.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        igSettingsLayout = (RelativeLayout) findView(R.id.nt_rl_igsettings);
        igSettingsLayout.setOnClickListener(this);
        igSettingsLayout.setSelected(InputGuidePresenter.loadEnabled());
    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();
        if (R.id.nt_rl_showKFName == mId) {
            // The row's selected state is the stored flag: the row flips first, and that new value
            // is what goes to ChatManager.
            boolean selected = !showKfNameLayout.isSelected();
            showKfNameLayout.setSelected(selected);
            FlagHolder flagHolder = new FlagHolder();
            flagHolder.enabled = selected;
            ChatManager.getInstance().saveShowKfName(flagHolder);

        } else if (R.id.nt_rl_igsettings == mId) {
            boolean selected = !igSettingsLayout.isSelected();
            igSettingsLayout.setSelected(selected);
            InputGuidePresenter.setEnabled(selected);

        } else if (R.id.nt_rl_windowsettings == mId) {
            Intent intent = new Intent(NtSettingsActivity.this,
                    NtWindowSettings.class);

            startActivity(intent);

        } else if (R.id.back == mId) {
            onBackPressed();

        } else if (R.id.tv_version == mId) {
            if (tapCount == 4) {
                versionText.setText("V3.3.0");
                dateText.setText("2021.06.22");
            }
            tapCount++;

        } else if (R.id.nt_tv_chat_close == mId) {
            // The counts run 0, 1, 2, 3, so the fourth tap turns logging on. The seventh tap turns
            // it off and resets the count to 0, and the increment below makes it 1, so after the
            // first cycle it takes three taps to turn logging on again.
            if (logTapCount == 3) {
                app.chat2.ChatSdk.getInstance().setDebug(true);
                ToastManager.getInstance().showSafely(context, "open log");
            } else if (logTapCount == 6) {
                app.chat2.ChatSdk.getInstance().setDebug(false);
                ToastManager.getInstance().showSafely(context, "close log");
                logTapCount = 0;
            }
            logTapCount++;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On any configuration change this activity receives, it puts the application context in
        // the shared ChatSdk field, which outlives the activity, and then closes the screen.
        ChatSdk.appContext = this.getApplicationContext();
        finish();
    }
}
