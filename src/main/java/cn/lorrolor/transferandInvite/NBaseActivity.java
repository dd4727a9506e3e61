/*
 * Base activity that hides the title bar, chooses the status bar style and adapts screen density
 * when it is created.
 */
package cn.lorrolor.transferandInvite;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import app.chat.ChatSdk;

import app.util.DensityScaler;

import ui.phone.StatusBarHelper;

/**
 * Activity基类
 */

public class NBaseActivity extends FragmentActivity {

    public final void setStatusBarStyle() {
        // Offline mode gets a dark status bar; otherwise the status bar is made transparent.
        if (ChatSdk.offlineMode) {
            StatusBarHelper.setStatusBarDark(this);
        } else {
            StatusBarHelper.setTransparentStatusBar(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView after super.onCreate, so the title feature is requested
        // before content is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarStyle();
        DensityScaler.adaptDensity(this, getApplication());
    }
}
