package input.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GuideRequestTaskTest {

    /** The chat input bar as the presenter sees it: its text, and the guides it was given. */
    static class InputBar implements InputEditView<InputGuideView> {
        String text;
        GuideResult shown;

        @Override
        public void showGuides(GuideResult guideResult) {
            shown = guideResult;
        }

        @Override
        public String getEditContent() {
            return text;
        }
    }

    private static final String GUIDES = "{\"code\":200,\"data\":{\"guideList\":[{\"question\":\"How to pay by card\"},"
            + "{\"question\":\"How to pay later\"}]}}";

    @Test
    public void guidesForTheTypedTextAreShownStaleOrFailedAnswersAreNot() {
        Application application = RuntimeEnvironment.getApplication();
        app.chat2.ChatSdk.getInstance().initSdk(application, "kf_20227");
        InputBar bar = new InputBar();
        InputGuidePresenter presenter = new InputGuidePresenter(application, bar);
        bar.text = "how to pay";

        new GuideRequestTask(presenter, "how to pay").parseGuides("{\"code\":500,\"data\":{\"guideList\":[{\"question\":\"x\"}]}}");
        new GuideRequestTask(presenter, "how to").parseGuides(GUIDES);
        ShadowLooper.idleMainLooper();
        assertNull(bar.shown);

        new GuideRequestTask(presenter, "how to pay").parseGuides(GUIDES);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("How to pay by card", "How to pay later"), bar.shown.getGuides());
    }
}
