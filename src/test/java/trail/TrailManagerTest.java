package trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.lorrolor.ChatFixture;

@RunWith(RobolectricTestRunner.class)
public class TrailManagerTest {

    @Test
    public void aPageVisitAndAProductReachTheTrailServer() throws Exception {
        try (ChatFixture chat = new ChatFixture()) {
            List<JsonObject> trails = chat.server.store.site(ChatFixture.SITE).trails;
            TrailEvent visit = new TrailEvent();
            visit.title = "Spring sale";
            visit.productId = "p42";
            visit.productName = "Garden hoe";
            TrailManager.getInstance().upload(TrailUploadType.none, visit);
            ChatFixture.waitFor(() -> trails.toString().contains("Spring sale"), 5000, "trail");
            android.util.DisplayMetrics screen = chat.application.getResources().getDisplayMetrics();
            assertTrue(trails.toString().contains("\"scs\":\"" + screen.widthPixels + "*" + screen.heightPixels + "\""));
            assertTrue(chat.server.store.site(ChatFixture.SITE).products.containsKey("p42"));
            assertEquals("Garden hoe", chat.server.store.site(ChatFixture.SITE).products.get("p42").get("pn").getAsString());
        }
    }
}
