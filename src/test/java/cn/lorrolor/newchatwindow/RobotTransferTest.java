/*
 * Runs the chat window against a local ChatServer whose console controls agent presence. "/away"
 * is sent before the window opens, so the new conversation goes to the robot. Once the transfer
 * button appears, "/back" is sent and the button is clicked, so the same conversation is handed to
 * an agent. Each wait polls ChatActivityTest.settle() until a condition holds or a wall-clock
 * deadline passes. The server is stopped in the finally block even when an assertion fails.
 */
package cn.lorrolor.newchatwindow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chatserver.ChatServer;
import chatserver.ChatStore;

/** The window's transfer from the robot to an agent, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RobotTransferTest {

    /** While no agent is online the robot answers; the window's transfer button seats an agent who came back. */
    @Test
    public void transferFromTheRobotSeatsAnAgent() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            // Agents go away before the window opens, so the conversation it starts can only be
            // taken by the robot, as the agent-name check below confirms.
            server.console("/away");
            ChatActivity a = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            ChatStore.Conversation c = server.store.latestOpen();
            assertEquals("Robot", c.agent.name);
            View transfer = a.findViewById(R.id.btn_transfer);
            // The button may only show after the robot's side is processed, so poll for up to 10 s
            // and then assert, which reports the visibility that was reached.
            long end = System.currentTimeMillis() + 10000;
            while (transfer.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                ChatActivityTest.settle();
            }
            assertEquals(View.VISIBLE, transfer.getVisibility());
            // Agents come back before the click, so the transfer finds someone to seat.
            server.console("/back");
            transfer.performClick();
            // The transfer gets a longer 20 s window, and the loop ends as soon as the title reads
            // "Agent 1".
            end = System.currentTimeMillis() + 20000;
            while (!"Agent 1".contentEquals(((TextView) a.findViewById(R.id.tv_chat_title)).getText())
                    && System.currentTimeMillis() < end) {
                ChatActivityTest.settle();
            }
            // c was fetched before the transfer, so the store is expected to update that same
            // conversation object in place.
            assertEquals("Agent 1", c.agent.name);
            assertEquals("Agent 1", ((TextView) a.findViewById(R.id.tv_chat_title)).getText().toString());
            // With a human agent seated, the button is removed from layout (GONE), not just
            // hidden.
            assertEquals(View.GONE, transfer.getVisibility());
        } finally {
            server.stop();
        }
    }
}
