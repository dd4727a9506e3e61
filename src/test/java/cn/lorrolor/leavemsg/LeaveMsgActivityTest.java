package cn.lorrolor.leavemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.lorrolor.ChatFixture;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgActivityTest {

    /** The stand-in's form: name, phone, email, content ("Message", the one required field). */
    @Test
    public void requiredAndFormatRulesRefuseThenTheMessageReachesTheServer() throws Exception {
        try (ChatFixture chat = new ChatFixture()) {
            List<JsonObject> received = chat.server.store.site(ChatFixture.SITE).leaveMessages;
            LeaveMsgActivity form = ChatFixture.start(LeaveMsgActivity.class);
            form.editLeaveMsg1.setText("Ann");

            form.submitView.performClick();
            assertEquals("Message", form.editLeaveMsg4.getHint().toString());
            assertEquals(Color.RED, form.editLeaveMsg4.getHintTextColors().getDefaultColor());

            form.editLeaveMsg4.setText("Please call me back");
            form.editLeaveMsg2.setText("12345");
            form.submitView.performClick();
            ChatFixture.settle(500);
            assertTrue(received.isEmpty());

            form.editLeaveMsg2.setText("13800000000");
            form.submitView.performClick();
            ChatFixture.waitFor(() -> !received.isEmpty(), 5000, "leave message");
            JsonObject left = received.get(0);
            assertEquals("Please call me back", left.get("content").getAsString());
            assertEquals("Ann", left.get("guestname").getAsString());
            assertEquals("13800000000", left.get("phone").getAsString());
        }
    }
}
