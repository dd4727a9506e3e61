/*
 * Checks that uploading one trail event with a page title and a product reaches the in-process
 * chat server: the site's trail list gains the title and the screen size, and its product map
 * gains the product under its id with its name. The trail list is read under the store's monitor
 * while the test polls it.
 */
package trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import chatserver.ChatStore;
import cn.lorrolor.ChatFixture;

@RunWith(RobolectricTestRunner.class)
public class TrailManagerTest {

    @Test
    public void aPageVisitAndAProductReachTheTrailServer() throws Exception {
        // The fixture is closed when the block ends, even when an assertion fails.
        try (ChatFixture chat = new ChatFixture()) {
            ChatStore store = chat.server.store;
            // ChatStore.site sets the site up on first naming and returns that same Site
            // afterwards, so this list reference stays valid for the whole test.
            List<JsonObject> trails = store.site(ChatFixture.SITE).trails;
            TrailEvent visit = new TrailEvent();
            visit.title = "Spring sale";
            visit.productId = "p42";
            visit.productName = "Garden hoe";
            TrailManager.getInstance().upload(TrailUploadType.none, visit);
            // the server adds trails under the store's lock, so they are read under it too
            ChatFixture.waitFor(() -> text(store, trails).contains("Spring sale"), 5000, "trail");
            android.util.DisplayMetrics screen = chat.application.getResources().getDisplayMetrics();
            // The expected value is width and height joined by "*", e.g. 1080 by 1920 gives
            // "scs":"1080*1920".
            assertTrue(text(store, trails).contains("\"scs\":\"" + screen.widthPixels + "*" + screen.heightPixels + "\""));
            assertTrue(chat.server.store.site(ChatFixture.SITE).products.containsKey("p42"));
            assertEquals("Garden hoe", chat.server.store.site(ChatFixture.SITE).products.get("p42").get("pn").getAsString());
        }
    }

    private static String text(ChatStore store, List<JsonObject> trails) {
        // Locking the store itself matches ChatStore's synchronized methods, which hold the same
        // monitor.
        synchronized (store) {
            return trails.toString();
        }
    }
}
