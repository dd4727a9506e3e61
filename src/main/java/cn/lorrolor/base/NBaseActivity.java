/*
 * Shared base for the chat screens. Before the activity is created, it wraps the base context in
 * the locale stored under the "xnlanguage" preference; onCreate then hides the title, styles the
 * status bar, scales display density and inflates the subclass's layout from getLayoutId. It also
 * offers a toast helper and an optional network watcher. registerNetworkListener hooks both
 * connectivity broadcasts and screen-on broadcasts to one callback, and both funnel through
 * notifyNetworkState, which reports Wi-Fi, mobile or no connection. onDestroy unregisters
 * whichever receivers were created and restores density, undoing what onCreate and the listeners
 * set up.
 */
package cn.lorrolor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import app.chat.ChatSdk;

import app.summary.SummaryBean;

import app.util.DensityScaler;
import app.util.PrefsStore;
import app.util.ToastManager;

import locale.LocaleUtils;

import ui.phone.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public abstract class NBaseActivity extends SkinBaseActivity {
    /**
     * Static, so one list is shared by every instance and subclass and outlives any single
     * activity.
     */
    public static List<SummaryBean> selectedList = new ArrayList<>();
    /**
     * Set in onCreate and refreshed in onResume; notifyNetworkState and sendMessage read it, so
     * they depend on onCreate having run.
     */
    public Context context;
    public Locale locale;
    /**
     * Created in onCreate; sendMessage goes through it, so toasts via sendMessage work only after
     * that.
     */
    public ToastManager sender;

    /**
     * 返回哪写界面函数
     *
     * @return 布局资源id
     */
    public abstract int getLayoutId();

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            PrefsStore xsp = new PrefsStore("xnlanguage", newBase);
            String lang = xsp.getString("xnlanguage");
            // A value with an underscore is split into language and country, e.g. "zh_CN" gives
            // language zh and country CN, and any parts after the second are ignored. The
            // underscore test runs before the empty test, and an empty value falls to the system
            // default.
            if (lang.contains("_")) {
                locale = new Locale(lang.split("_")[0], lang.split("_")[1]);
            } else if (TextUtils.isEmpty(lang)) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(lang);
            }
            // Published only on success; on any exception the catch uses the system default and
            // leaves LocaleUtils.defaultLocale as it was, though the context is still wrapped with
            // that default.
            LocaleUtils.defaultLocale = locale;
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, locale));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无头
        applyStatusBar();
        DensityScaler.adaptDensity(this, getApplication());
        // Only setContentView is timed; the elapsed milliseconds go to standard output.
        long time = System.currentTimeMillis();
        setContentView(getLayoutId());
        time = System.currentTimeMillis() - time;
        System.out.println("---- 初始化耗时 ---- " + time);
        context = this;
        sender = new ToastManager();
    }

    /**
     * 设置系统状态栏颜色
     */
    public void applyStatusBar() {
        // Offline mode picks a dark status bar; otherwise the status bar is made transparent.
        if (ChatSdk.offlineMode) {
            StatusBarHelper.setStatusBarDark(this);
        } else {
            StatusBarHelper.setTransparentStatusBar(this);
        }
    }

    /**
     * 请使用这个方法
     *
     * @param str 提示内容
     */
    public void sendMessage(String str) {
        sender.showSafely(context, str);
    }

    @Override
    public void onDestroy() {
        // Each receiver field is non-null only if its register method ran, so these checks skip
        // listeners that were never set up.
        if (networkReceiver != null) unregisterReceiver(networkReceiver);
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        DensityScaler.restoreDensity(this);
        super.onDestroy();
    }

    public BroadcastReceiver networkReceiver;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        context = this;
    }

    /**
     * The cast is unchecked: the result takes whatever type the caller assigns it to, and a wrong
     * type fails with ClassCastException at that assignment, not here.
     */
    public <T extends View> T findView(int id) {
        View view = super.findViewById(id);
        return (T) view;
    }

    public interface NetworkCallback {
        void onWIFI();

        void onMOBILE();

        void onERROR();
    }

    public static void dispatchNetworkState(NBaseActivity baseActivity, NetworkCallback callback) {
        // Static entry used by both receivers; it only forwards to the instance method.
        baseActivity.notifyNetworkState(callback);
    }

    /**
     * 回调网络状态
     * 1.网络变化监听
     * 2.屏幕点亮
     */
    public final void notifyNetworkState(NetworkCallback callback) {
        try {
            //网络连通状态判断
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a connectivity service, no callback fires at all.
            if (cm == null) return;
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo == null || !netWorkInfo.isConnected()) {//网络未连接
                callback.onERROR();
            } else {
                String typeName = netWorkInfo.getTypeName();
                // Type names are compared without case; a connected network of any other type
                // calls none of the three callbacks.
                if (typeName.equalsIgnoreCase("WIFI")) {
                    callback.onWIFI();
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    callback.onMOBILE();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerNetworkListener(final NetworkCallback callback) {
        // The receiver is built only once and keeps the callback from the first call. Later calls
        // reuse it and ignore their own callback, but still register it again and run
        // registerScreenListener again.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        dispatchNetworkState(NBaseActivity.this, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        registerScreenListener(callback);
    }

    public BroadcastReceiver screenReceiver;

    public final void registerScreenListener(final NetworkCallback callback) {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            dispatchNetworkState(NBaseActivity.this, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Three actions are registered, but onReceive reacts only to screen-on, re-checking the
        // network when the display wakes.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps ChatSdk.appContext pointing at the application context after a configuration
        // change; unlike the album screen, this activity stays open.
        ChatSdk.appContext = this.getApplicationContext();
    }

}
