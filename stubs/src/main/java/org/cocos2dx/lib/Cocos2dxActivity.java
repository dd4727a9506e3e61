package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dreamlin.base.ui.BaseActivity;

/**
 * Stand-in for the Cocos Creator 2.x engine's activity (org.cocos2dx.lib.Cocos2dxActivity of the
 * engine's Android library, which loads libcocos2djs.so, creates the GL surface and runs the game's
 * script bundle). The engine is not rebuilt here: the content view is a plain frame with a
 * placeholder in place of the game surface, and work for the "GL thread" runs on the main thread.
 * It extends the app's base activity (a FragmentActivity) so that the game's activity hosts androidx
 * fragments and is the BaseActivity that the app's compliance checks open their overlays on.
 */
public class Cocos2dxActivity extends BaseActivity {

    private static Cocos2dxActivity sContext;

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /** The root of the content view; the game surface placeholder is its first child. */
    protected FrameLayout mFrameLayout;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        TextView surface = new TextView(this);
        surface.setText("Cocos game surface (engine not included)");
        surface.setGravity(Gravity.CENTER);
        surface.setBackgroundColor(Color.rgb(46, 125, 50));
        surface.setTextColor(Color.WHITE);
        mFrameLayout.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    /** Runs the task where the engine's script runs; here, on the main thread, in posting order. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }
}
