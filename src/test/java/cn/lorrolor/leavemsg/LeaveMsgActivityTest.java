/*
 * Tests the leave-message and feedback forms. The first test uses a ChatFixture server: it
 * blacklists the visitor, closes the chat and relaunches it so the app opens LeaveMsgActivity,
 * then checks that submissions with a missing required field or a malformed phone are refused
 * before a valid one is stored by the server. The second test checks FeedbackActivity's toasts and
 * when it closes.
 */
package cn.lorrolor.leavemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.lorrolor.ChatFixture;
import init.InitCallback;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgActivityTest {

    /** The stand-in's form: name, phone, email, content ("Message", the one required field). */
    @Test
    public void requiredAndFormatRulesRefuseThenTheMessageReachesTheServer() throws Exception {
        // try-with-resources closes the fixture and its server even when a wait times out.
        try (ChatFixture chat = new ChatFixture()) {
            List<JsonObject> received = chat.server.store.site(ChatFixture.SITE).leaveMessages;
            // a blacklisted visitor is sent to the form as the window, closed and opened again, rejoins its conversation
            chat.openChat();
            chat.server.console("/black spam");
            chat.chat.findViewById(R.id.iv_chat_close).performClick();
            chat.launch(new InitCallback());
            Intent[] next = new Intent[1];
            // The relaunch opens the form from the application rather than the chat, so the loop
            // polls the application's started intents for up to 20 seconds.
            ChatFixture.waitFor(() -> (next[0] = shadowOf(chat.application).getNextStartedActivity()) != null, 20000, "the form");
            LeaveMsgActivity form = ChatFixture.start(next[0]);
            form.editLeaveMsg1.setText("Ann");

            // With only a name filled in, submitting must refuse and mark the empty content field
            // by turning its hint red.
            form.submitView.performClick();
            assertEquals("Message", form.editLeaveMsg4.getHint().toString());
            assertEquals(Color.RED, form.editLeaveMsg4.getHintTextColors().getDefaultColor());

            form.editLeaveMsg4.setText("Please call me back");
            form.editLeaveMsg2.setText("12345");
            form.submitView.performClick();
            // Waiting 500 ms and finding nothing received shows that the short phone number was
            // refused locally rather than sent.
            ChatFixture.settle(500);
            assertTrue(received.isEmpty());

            form.editLeaveMsg2.setText("13800000000");
            form.submitView.performClick();
            // An eleven-digit phone passes the format rule. The stored message maps the first
            // field to guestname, the second to phone and the fourth to content.
            ChatFixture.waitFor(() -> !received.isEmpty(), 5000, "leave message");
            JsonObject left = received.get(0);
            assertEquals("Please call me back", left.get("content").getAsString());
            assertEquals("Ann", left.get("guestname").getAsString());
            assertEquals("13800000000", left.get("phone").getAsString());
        }
    }

    /** The feedback form (it posts nothing): empty text refused with the code's message, filled text thanked and closed. */
    @Test
    public void feedbackRefusesEmptyTextAndClosesWhenFilled() {
        FeedbackActivity form = ChatFixture.start(FeedbackActivity.class);
        View submit = form.findViewById(R.id.bt_submitfeedback);
        submit.performClick();
        assertEquals("请填入反馈意见", ShadowToast.getTextOfLatestToast());
        // An empty submission shows the first toast and keeps the form open. After text is
        // entered, the second toast appears and the form finishes.
        assertFalse(form.isFinishing());
        form.etFeedback.setText("Works well");
        submit.performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }
}
