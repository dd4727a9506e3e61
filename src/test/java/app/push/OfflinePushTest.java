/*
 * Logs in against a local chat server and checks the device record the server keeps for the
 * logged-in user: it carries the SDK's device token and status 1, and logout removes it. await
 * polls a condition while draining Robolectric's main looper, so work posted to the main thread
 * runs during the wait.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.chat.ChatSdk;
import app.session2.InstanceHolder;
import chatserver.ChatServer;
import chatserver.ChatStore;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import im.conversation.ImSessionManager;

/** Offline push: the login registers the device with the push vendor and reports its token. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {

    @Test
    public void loginReportsTheDeviceTokenAndLogoutRemovesIt() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            String user = ImSessionManager.getInstance().getCurrentUserId();
            ChatStore.Site site = server.store.site(ChatSdk.siteId);
            // Waits for status as well as the entry, so the assertions below read a record with
            // every field they check.
            await(() -> site.devices.containsKey(user) && site.devices.get(user).has("status"));
            JsonObject device = site.devices.get(user);
            assertNotNull(OfflinePushManager.getDeviceToken());
            assertEquals(OfflinePushManager.getDeviceToken(), device.get("devicetoken").getAsString());
            assertEquals(1, device.get("status").getAsInt());

            InstanceHolder.getInstance().logout();
            await(() -> !site.devices.containsKey(user));
            assertFalse(site.devices.containsKey(user));
        } finally {
            // Stopping in finally frees the default ports even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Returns silently after 20 s; a timeout then shows up as a failure of the assertion that
     * follows.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
