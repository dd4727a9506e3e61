/*
 * Opens LorrolorTrailActivity inside a ChatFixture. It checks that the web view loaded the track
 * detail page for the fixture's site from the fixture server's gate URL, and that the history
 * button starts LorrolorHistoryTrailActivity.
 */
package cn.lorrolor.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lorrolor.ChatFixture;

@RunWith(RobolectricTestRunner.class)
public class LorrolorTrailActivityTest {

    @Test
    public void theTrailPageOpensTheVisitorsTrackAndItsHistory() throws Exception {
        // try-with-resources closes the fixture even when an assertion throws.
        try (ChatFixture chat = new ChatFixture()) {
            LorrolorTrailActivity page = ChatFixture.start(LorrolorTrailActivity.class);
            String url = shadowOf(page.webView).getLastLoadedUrl();
            // The URL is the assertion message, so a failure prints what was actually loaded.
            assertTrue(url, url.startsWith(chat.server.gateUrl()));
            assertTrue(url, url.contains("Trackdetailpage?siteId=" + ChatFixture.SITE));
            page.historyButton.performClick();
            assertEquals(LorrolorHistoryTrailActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
