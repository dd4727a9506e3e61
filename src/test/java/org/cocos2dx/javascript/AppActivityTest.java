package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelritro.taoyuanshenghuo.R;
import com.pelritro.taoyuanshenghuo.application.App;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayInstallAgreement;

import org.cocos2dx.javascript.bridge.NativeCallCocosBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import compliance.PrivacyManager;

/** The start: App and the launcher AppActivity, first-run consent, and a call from the game's script. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAskForConsentAndAnswerTheScript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrivacyManager.INSTANCE.isAgreed());
        OverlayInstallAgreement agreement = (OverlayInstallAgreement) activity.getSupportFragmentManager()
                .getFragments().get(0);
        agreement.requireView().findViewById(R.id.btnAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyManager.INSTANCE.isAgreed());

        JSONObject device = new JSONObject(NativeCallCocosBridge.callNative("listDeviceInfo", "{}"));
        assertEquals("android", device.getString("os"));
        assertEquals("1.0.0", device.getString("appVersion"));
    }
}
