/*
 * Two tests against a ChatServer on its default ports, each logging in through ChatActivityTest's
 * helpers and stopping the server in finally. The first exchanges a message and a reply, then
 * destroys the window through the controller ChatActivityTest.opened. While no window exists the
 * agent replies again, and a newly opened window must show both replies and the visitor's own
 * message. The second test works directly on the ChatMessageDao of the current database. It
 * follows a template's unread count through saveTemplate and updateTemplate calls and checks what
 * getMessages returns when one saved message has no msgTime.
 */
package cn.lorrolor.newchatwindow;

import static cn.lorrolor.newchatwindow.ChatActivityTest.agentRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrolor.xnchatui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.chat.db.ChatDbManager;
import app.chat.db.ChatMessageDao;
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
            // After the close click, the controller kept by open() is paused, stopped and
            // destroyed, so the next reply arrives while no window is alive.
            ChatActivityTest.opened.pause().stop().destroy();
            server.reply(null, "reply while closed");

            // open() builds a new ChatActivity through the host's init; that window must read back
            // the reply sent while closed as well as the earlier exchange.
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

    /**
     * The visitor's local store that the window's history and the conversation list read: a stored
     * message without a time leaves the others readable, and a template's unread count survives the
     * updates that do not count (a saved window resets it to the count given).
     */
    @Test
    public void theLocalStoreKeepsMessagesAndUnreadCounts() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatMessageDao dao = ChatDbManager.getInstance().waitForCurrentDb();
            String table = ChatDbManager.getInstance().getVistorTemplateTableName();
            dao.saveTemplate("tpl_a", "A", "w1", "Ann", "first", "0", "1000", "");
            // The int given to updateTemplate (2 here, 3 below) is not what the count becomes: the
            // saved "0" reads "1" after an update with text.
            dao.updateTemplate("tpl_a", "A", table, "w1", "Ann", "second", "2000", 2, true);
            assertEquals("1", unread(dao, "tpl_a"));
            // An update with empty text and time leaves the count at "1".
            dao.updateTemplate("tpl_a", "A", table, "w1", "Ann", "", "", 3, true);
            assertEquals("1", unread(dao, "tpl_a"));
            // saveTemplate resets the count to the "0" it is given, and the next update with text
            // counts from there to "1" again.
            dao.saveTemplate("tpl_a", "A", "w1", "Ann", "third", "0", "3000", "");
            assertEquals("0", unread(dao, "tpl_a"));
            dao.updateTemplate("tpl_a", "A", table, "w1", "Ann", "fourth", "4000", 2, true);
            assertEquals("1", unread(dao, "tpl_a"));

            dao.saveMessage("{\"msgId\":\"m1\",\"toUsers\":\"u9\",\"templateid\":\"tpl_a\",\"msgType\":\"11\",\"msgContent\":\"kept\",\"msgTime\":\"5000\"}");
            // m2 has no msgTime; getMessages for u9 and tpl_a must still return a list, holding m1
            // alone.
            dao.saveMessage("{\"msgId\":\"m2\",\"toUsers\":\"u9\",\"templateid\":\"tpl_a\",\"msgType\":\"11\",\"msgContent\":\"no time\"}");
            List<JSONObject> rows = dao.getMessages("u9", "tpl_a", 10, 0);
            assertNotNull(rows);
            assertEquals(1, rows.size());
            assertEquals("kept", rows.get(0).getString("msgContent"));
        } finally {
            server.stop();
        }
    }

    /**
     * Looks up the template's row among getLastMessages and returns its unReadMsgCount as a string
     * (optString gives "" if the field is absent), or null when no row has this template id.
     */
    private static String unread(ChatMessageDao dao, String templateId) {
        for (JSONObject row : dao.getLastMessages()) {
            if (templateId.equals(row.optString("templateId"))) {
                return row.optString("unReadMsgCount");
            }
        }
        return null;
    }
}
