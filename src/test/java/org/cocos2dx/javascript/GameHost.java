package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.base.helper.Pref;
import com.dreamlin.common.ClickUtils;
import com.pelritro.taoyuanshenghuo.R;
import com.pelritro.taoyuanshenghuo.application.App;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayInstallAgreement;
import com.pelritro.taoyuanshenghuo.remote.model.VmConf;

import org.cocos2dx.javascript.bridge.NativeCallCocosBridge;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import gameserver.GameStore;

/** The game as it starts: the server stand-in, AppActivity with the first-run agreement agreed, the script's calls. */
public class GameHost {

    public final GameServer server;
    public AppActivity activity;
    private int mark;

    private GameHost(GameServer server) {
        this.server = server;
    }

    /** Starts the server (real-name asked or not) and AppActivity, and taps agree on the first-run overlay. */
    public static GameHost start(boolean realNameRequired) throws Exception {
        GameHost host = new GameHost(GameServer.start(GameServer.DEFAULT_PORT));
        try {
            host.server.store.realNameRequired = realNameRequired;
            freshProcess();
            // the device's id, as a phone has one
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d7e21b846");
            host.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            assertTrue(host.top() instanceof OverlayInstallAgreement);
            host.top().requireView().findViewById(R.id.btnAgree).performClick();
            host.await(() -> !App.userId().isEmpty() && host.server.store.users.size() == 1);
            return host;
        } catch (Throwable t) {
            host.stop();
            throw t;
        }
    }

    /** Each test is a new process: the statics a process starts without (the test clock starts over too). */
    private static void freshProcess() throws ReflectiveOperationException {
        reset(ClickUtils.class, "lastClickTime", 0L);
        reset(Pref.class, "prefs", null);
        reset(VmConf.class, "remembered", null);
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What the server keeps for this device. */
    public GameStore.User user() {
        return server.store.user(app.device2.DeviceInfo.deviceId);
    }

    public void stop() {
        server.stop();
        try {
            freshProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The script's call; the main looper (and its clock, past the tap guard) runs on. */
    public String call(String function, String json) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mark = Cocos2dxJavascriptJavaBridge.lastEvaluated().size();
        String answer = NativeCallCocosBridge.callNative(function, json);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Runs the main looper until the condition holds (background requests post back), at most 10 s. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The fragment on top (the page or overlay last opened). */
    public Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public <T extends View> T view(int id) {
        return top().requireView().findViewById(id);
    }

    /** Whether the answer for the function went back to the script since the last call, e.g. "success". */
    public boolean answered(String function, String status) {
        List<String> sent = Cocos2dxJavascriptJavaBridge.lastEvaluated();
        for (String js : sent.subList(Math.min(mark, sent.size()), sent.size())) {
            if (js.contains("(\"" + function + "\",\"" + status + "\"")) {
                return true;
            }
        }
        return false;
    }
}
