/*
 * Starts the app as the launcher would, and also through GameHost, which runs a GameServer and
 * agrees to the first-run overlay. The tests check the manifest's launcher, first-run consent, a
 * direct call through NativeCallCocosBridge and the review-mode story pages. They also check how
 * time passing on the main looper's clock becomes active minutes on the server.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritro.taoyuanshenghuo.R;
import com.pelritro.taoyuanshenghuo.application.App;
import com.pelritro.taoyuanshenghuo.game.fragment.check.FragmentStory;
import com.pelritro.taoyuanshenghuo.game.fragment.check.FragmentStoryList;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayInstallAgreement;

import org.cocos2dx.javascript.bridge.NativeCallCocosBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import compliance.PrivacyManager;

/**
 * The start: App and the launcher AppActivity, first-run consent, a call from the game's script, review mode's
 * stories and the active time it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAskForConsentAndAnswerTheScript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // Resolved from the manifest, so this checks that AppActivity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Idled so that work posted during setup, such as fragment transactions, has run before
        // the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrivacyManager.INSTANCE.isAgreed());
        OverlayInstallAgreement agreement = (OverlayInstallAgreement) activity.getSupportFragmentManager()
                .getFragments().get(0);
        agreement.requireView().findViewById(R.id.btnAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyManager.INSTANCE.isAgreed());

        // Called straight through the bridge's static method, as the script would call it; the
        // answer is a JSON string.
        JSONObject device = new JSONObject(NativeCallCocosBridge.callNative("listDeviceInfo", "{}"));
        assertEquals("android", device.getString("os"));
        assertEquals("1.0.0", device.getString("appVersion"));
    }

    @Test
    public void inReviewModeTheStoriesAreTheScreen() throws Exception {
        // Set before GameHost.start so startup sees it, and cleared in finally so later tests do
        // not run in review mode.
        System.setProperty("game.reviewMode", "true");
        GameHost host = GameHost.start(false);
        try {
            host.await(() -> host.top() instanceof FragmentStoryList);
            RecyclerView list = host.view(R.id.rvItems);
            // Waits for the five story rows; the third one is opened.
            host.await(() -> list.getChildCount() == 5);
            assertEquals("荷花", ((TextView) list.getChildAt(2)).getText().toString());
            list.getChildAt(2).performClick();
            host.await(() -> host.top() instanceof FragmentStory);
            assertTrue(((TextView) host.view(R.id.tvStory)).getText().toString().startsWith("夏天的池塘里"));
        } finally {
            host.stop();
            System.clearProperty("game.reviewMode");
        }
    }

    @Test
    public void aMinuteInFrontCountsTowardsTheWelfareCashOut() throws Exception {
        GameHost host = GameHost.start(false);
        try {
            // Needing only one minute makes a single minute of the test clock enough to cash out.
            host.server.store.welfareNeedMinutes = 1;
            // Advances the main looper's clock by a minute, so timers posted with delays run as if
            // a minute had passed with the app in front.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            host.await(() -> host.user().activeMinutes >= 1);
            host.call("navigateActiveWelfare", "{}");
            TextView active = host.view(R.id.tvActive);
            // The page shows the active minutes against the one minute required, so the text ends
            // in "/1分钟".
            host.await(() -> active.getText().toString().endsWith("/1分钟"));
            host.view(R.id.btnCash).performClick();
            host.await(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            host.stop();
        }
    }
}
