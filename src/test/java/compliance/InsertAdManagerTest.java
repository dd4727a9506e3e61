/*
 * Counts dialogs recorded by ShadowDialog while the game calls alertInsertAd, checking how many
 * calls are skipped before each interstitial. The count is cumulative within the test, so each
 * expected total builds on the earlier steps. Seven skips lead to 1, two more to 2,
 * alertInsertAdNow to 3, and three more on the special channel to 4. After that, ten calls add
 * nothing once the server turns interstitials off.
 */
package compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelritro.taoyuanshenghuo.remote.model.VmConf;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ConfigApi;

/** The interstitial cap around alertInsertAd: the server's skip count, +5 for a new user, 3 on the special channel. */
@RunWith(RobolectricTestRunner.class)
public class InsertAdManagerTest {

    private GameHost host;

    @After
    public void tearDown() {
        // The property is set mid-test; clearing it keeps it from leaking into later tests in the
        // same JVM.
        System.clearProperty("game.specialChannel");
        host.stop();
    }

    @Test
    public void interstitialsWaitForTheSkipCount() throws Exception {
        host = GameHost.start(false);
        // No call is made until the remembered config holds the server's skip count of 2, which
        // every count below depends on.
        host.await(() -> VmConf.rememberedNN().getInsertSkipTimes() == 2);
        skipsThenShows(7, 1); // new user: 2 + 5
        // Showing the first interstitial ends new-user status.
        assertFalse(InsertAdManager.isNewUser());
        skipsThenShows(2, 2);
        // alertInsertAdNow shows without skipping, bringing the total to 3.
        host.call("alertInsertAdNow", "{}");
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        System.setProperty("game.specialChannel", "true");
        // With the channel flag set, three calls are skipped before the fourth dialog.
        skipsThenShows(3, 4);

        // The server stops offering interstitials, and the config is fetched again through
        // ConfigCallback. The wait confirms the remembered config picked this up.
        host.server.store.showInsertAd = false;
        ConfigApi.INSTANCE.getConfig().subscribe(new AppActivity.ConfigCallback(host.activity));
        host.await(() -> !VmConf.rememberedNN().getShowInsertAd());
        // Ten calls, more than any skip count here, and the total stays at 4.
        for (int i = 0; i < 10; i++) {
            host.call("alertInsertAd", "{}");
        }
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    /** skips alertInsertAd calls show nothing; the next shows the interstitial, the shown-th one. */
    private void skipsThenShows(int skips, int shown) {
        // Each skipped call leaves the total at the previous shown count, shown - 1.
        for (int i = 0; i < skips; i++) {
            host.call("alertInsertAd", "{}");
            assertEquals(shown - 1, ShadowDialog.getShownDialogs().size());
        }
        host.call("alertInsertAd", "{}");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
