package cn.lorrolor.newchatwindow;

import static cn.lorrolor.newchatwindow.ChatActivityTest.agentRow;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import chatserver.ChatServer;
import message.ChatMessage;

/** The chat window closed and opened again (the game's customerService entry, in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class ReopenedChatTest {

    @Test
    public void aReopenedWindowShowsBothSidesAndAReplySentWhileClosed() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatActivity a = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            a.chatOperator.editText.setText("before closing");
            a.findViewById(R.id.btn_send).performClick();
            assertNotNull(ChatActivityTest.awaitVisitorMessage(server, m -> "before closing".equals(m.text())));
            server.reply(null, "first reply");
            agentRow(a, "first reply");
            a.findViewById(R.id.iv_chat_close).performClick();
            ChatActivityTest.opened.pause().stop().destroy();
            server.reply(null, "reply while closed");

            ChatActivity again = ChatActivityTest.open();
            agentRow(again, "reply while closed");
            agentRow(again, "first reply");
            Set<String> shown = new HashSet<>();
            for (ChatMessage m : again.messageAdapter.messages) {
                shown.add(m.msgContent);
            }
            assertTrue(shown.toString(), shown.contains("before closing"));
        } finally {
            server.stop();
        }
    }
}
