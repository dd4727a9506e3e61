/*
 * Tests InputGuidePresenter's guide requests in two ways. First, GuideRequestTask.parseGuides is
 * fed canned JSON against a stub input bar. Second, the whole chat window types against a running
 * ChatServer, and the server's suggestion is tapped and sent.
 */
package input.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import chatserver.ChatServer;
import chatserver.ChatStore;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;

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

    /**
     * A code 200 answer with two questions, which the passing case expects in this order.
     */
    private static final String GUIDES = "{\"code\":200,\"data\":{\"guideList\":[{\"question\":\"How to pay by card\"},"
            + "{\"question\":\"How to pay later\"}]}}";

    @Test
    public void guidesForTheTypedTextAreShownStaleOrFailedAnswersAreNot() {
        Application application = RuntimeEnvironment.getApplication();
        app.chat2.ChatSdk.getInstance().initSdk(application, "kf_20227");
        InputBar bar = new InputBar();
        InputGuidePresenter presenter = new InputGuidePresenter(application, bar);
        bar.text = "how to pay";

        // The code 500 answer is dropped even though its list holds a question.
        new GuideRequestTask(presenter, "how to pay").parseGuides("{\"code\":500,\"data\":{\"guideList\":[{\"question\":\"x\"}]}}");
        // The text "how to" no longer matches the bar's "how to pay", so this answer is stale.
        new GuideRequestTask(presenter, "how to").parseGuides(GUIDES);
        // Guides reach the bar through the main looper, so the looper is run before each check.
        ShadowLooper.idleMainLooper();
        assertNull(bar.shown);

        new GuideRequestTask(presenter, "how to pay").parseGuides(GUIDES);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("How to pay by card", "How to pay later"), bar.shown.getGuides());
    }

    /** With smart input on, typing shows the chat server's suggestions under the input; a tapped one is sent. */
    @Test
    public void typingShowsTheServersSuggestionsAndATappedOneIsSent() throws Exception {
        // Stopped in finally, so a failed assertion leaves no server on the ports.
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            InputGuidePresenter.setEnabled(true);
            ChatActivity a = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            ListView guides = a.findViewById(R.id.lv_guide);
            a.chatOperator.editText.setText("prize");
            // Settles for up to 10 s until the typed text brings back suggestions.
            for (long end = System.currentTimeMillis() + 10000; guides.getCount() == 0 && System.currentTimeMillis() < end; ) {
                ChatActivityTest.settle();
            }
            assertEquals(View.VISIBLE, guides.getVisibility());
            assertEquals(2, guides.getCount());
            assertEquals("How do I exchange my coins for a prize?", guides.getItemAtPosition(0));
            // Taps the first row, whose text the server must then receive as a visitor message
            // within 10 s.
            guides.performItemClick(null, 0, 0);
            ChatStore.Message sent = server.nextVisitorMessage(10, TimeUnit.SECONDS);
            assertEquals("How do I exchange my coins for a prize?", sent.text());
        } finally {
            server.stop();
        }
    }
}
