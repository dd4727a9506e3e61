/*
 * Runs the queue end to end against a ChatServer on its default ports, using ChatActivityTest's
 * login, open, settle and row helpers. The console's /busy puts the opened window in line, shown
 * as a system row with id "queen". The queue's length is read straight from the server's store for
 * the site and template. Closing while queued shows a dialog, and cancelling it keeps the place.
 * /free then lets an agent take the visitor, seen as the title becoming the agent's name and the
 * queue emptying.
 */
package cn.lorrolor.newchatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatserver.ChatServer;
import message.ChatMessage;

/** The queue, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /** While every agent is busy the window shows the place in line, closing asks to give up, a freed agent takes the visitor. */
    @Test
    public void aVisitorWaitsInLineUntilAnAgentIsFree() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            // /busy goes before open(), so the service request the new window makes finds no free
            // agent.
            server.console("/busy");
            ChatActivity a = ChatActivityTest.open();
            ChatMessage notice = null;
            // The notice comes asynchronously: each pass settles one second of looper time, until
            // the "queen" row shows or 20 s of wall time pass.
            for (long end = System.currentTimeMillis() + 20000; notice == null && System.currentTimeMillis() < end; ) {
                ChatActivityTest.settle();
                for (ChatMessage m : a.messageAdapter.messages) {
                    notice = "queen".equals(m.msgID) ? m : notice;
                }
            }
            assertNotNull("no place in line shows", notice);
            assertTrue(((TextView) ChatActivityTest.row(a, notice).findViewById(R.id.tv_systemmsg)).getText().toString()
                    .startsWith("You are number 1 in line"));
            assertEquals(1, server.store.sites.get(ChatActivityTest.SITE).templates.get(ChatActivityTest.TEMPLATE).queue.size());

            a.findViewById(R.id.iv_chat_close).performClick();
            ChatActivityTest.settle();
            Dialog giveUp = ShadowDialog.getLatestDialog();
            assertTrue(giveUp.isShowing());
            assertFalse(a.isFinishing());
            // Cancelling the give-up dialog must leave the visitor in line, so the queue length
            // stays 1.
            ChatActivityTest.findByText(giveUp.getWindow().getDecorView(), a.getString(R.string.xn_cancel)).performClick();
            ChatActivityTest.settle();
            assertEquals(1, server.store.sites.get(ChatActivityTest.SITE).templates.get(ChatActivityTest.TEMPLATE).queue.size());

            server.console("/free");
            TextView title = a.findViewById(R.id.tv_chat_title);
            // The title turns into the agent's name only once the freed agent has taken the
            // visitor; the same 20 s settle loop waits for it.
            for (long end = System.currentTimeMillis() + 20000; !"Agent 1".contentEquals(title.getText())
                    && System.currentTimeMillis() < end; ) {
                ChatActivityTest.settle();
            }
            assertEquals("Agent 1", title.getText().toString());
            assertEquals(0, server.store.sites.get(ChatActivityTest.SITE).templates.get(ChatActivityTest.TEMPLATE).queue.size());
        } finally {
            // Stopping in finally frees the default ports for the next test that starts a server.
            server.stop();
        }
    }
}
