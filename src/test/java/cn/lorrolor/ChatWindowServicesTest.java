/*
 * Tests the chat window's service screens (evaluation, transfer, blacklist, quick replies,
 * summaries, history and the robot window) against one ChatFixture shared by the whole class.
 * chat() builds the fixture and opens the chat on first use, and stopServer closes it after the
 * last test. Each test starts its screen with ChatFixture.start, drives its views directly, then
 * polls the server's ChatStore until the result arrives. All tests share one conversation, so a
 * test that changes shared settings restores them. console posts agent-side data over HTTP, and
 * awaitVisitorText takes visitor messages off the server's queue.
 */
package cn.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.lorrolor.xnchatui.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.chat.conversation.ConversationManager;
import adapter.UserListAdapter;
import chat.transfer.TransferTimeoutMonitor;
import chatserver.ChatStore;
import cn.lorrolor.blacklist.NBlacklistActivity;
import cn.lorrolor.conversationsum.ConversationSumAllActivity;
import cn.lorrolor.conversationsum.ConversationSumOftenActivity;
import cn.lorrolor.conversationsum.ConversationSumUploadActivity;
import cn.lorrolor.evaluation.EvaluationActivity;
import cn.lorrolor.interacHistory.NtInteractActivity;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import cn.lorrolor.robotwindow.RobotChatActivity;
import cn.lorrolor.solvemex.SolveMexActivity;
import cn.lorrolor.transferandInvite.TransferActivity;
import cn.lorrolor.transferandInvite.TransferSubActivity;
import init.InitCallback;
import message.ChatMessage;
import model.Conversation;

/**
 * The chat window's service screens, each doing its job in the conversation the stand-in opened for
 * the visitor. The SDK keeps its link and conversation for the life of the process, so one conversation serves the
 * class: the stand-in is started by the first test and stopped after the last.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowServicesTest {

    /**
     * Static, so that one fixture and its conversation outlive each test method.
     */
    private static ChatFixture chat;

    /**
     * The first call starts the server, logs in and opens the chat; later calls return the same
     * fixture.
     */
    private static ChatFixture chat() throws Exception {
        if (chat == null) {
            chat = new ChatFixture();
            chat.openChat();
        }
        return chat;
    }

    @AfterClass
    public static void stopServer() {
        // chat stays null if no test ran, so there is nothing to close.
        if (chat != null) {
            chat.close();
            chat = null;
        }
    }

    @Test
    public void evaluationRefusesAnUnchosenItemAndSendsAChosenOne() throws Exception {
        ChatStore.Conversation conversation = chat().conversation();
        EvaluationActivity page = ChatFixture.start(EvaluationActivity.class);
        // The evaluation items load asynchronously, so the test waits for the radio groups before
        // reading them.
        ChatFixture.waitFor(() -> !page.optionGroups.isEmpty(), 5000, "evaluation items");
        RadioGroup satisfaction = page.optionGroups.get(0);
        assertEquals(5, satisfaction.getChildCount());
        assertEquals("Very satisfied", ((RadioButton) satisfaction.getChildAt(0)).getText().toString());

        // With no option chosen, submit must leave the page open.
        satisfaction.clearCheck();
        page.submitButton.performClick();
        assertFalse(page.isFinishing());

        ((RadioButton) satisfaction.getChildAt(1)).setChecked(true);
        page.remarkEdit.setText("quick answer");
        // Nothing has reached the server before submit.
        assertNull(conversation.evaluation);
        page.submitButton.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ChatFixture.waitFor(() -> conversation.evaluation != null, 5000, "evaluation at the server");
        assertEquals("quick answer", conversation.evaluation.get("remark").getAsString());
        assertEquals("Satisfied", conversation.evaluation.getAsJsonArray("evaluation").get(0).getAsJsonObject()
                .get("content").getAsString());
    }

    /** Group list from the stand-in, a group's members, a member tapped: the transfer is sent, and the agent takes it. */
    @Test
    public void transferToAnAgentOfAGroup() throws Exception {
        // The id is read before the transfer, because the monitor's entry is keyed by it.
        String converId = chat().session().converId;
        ChatStore.Conversation conversation = chat().conversation();
        TransferActivity groups = ChatFixture.start(TransferActivity.class);
        ChatFixture.waitFor(() -> groups.listView.getAdapter().getCount() > 0, 5000, "groups");
        ListView list = groups.listView;
        // Clicking the first group's row view must start TransferSubActivity with that group's id
        // in the "data" bundle.
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(TransferSubActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ChatFixture.SITE + "_1000", open.getBundleExtra("data").getString("groupid"));

        // Robolectric only records the started intent, so the test builds the member screen
        // itself.
        TransferSubActivity members = ChatFixture.start(open);
        ChatFixture.waitFor(() -> members.listView.getAdapter().getCount() > 0, 5000, "members");
        members.listView.getAdapter().getView(0, null, members.listView).performClick();
        // Choosing a member finishes both the member list and the group list.
        assertTrue(members.isFinishing());
        assertTrue(groups.isFinishing());
        // the server keeps the transfer; its answer (the agent took it) ends the SDK's watch of it
        ChatFixture.waitFor(() -> conversation.transfer != null
                && !TransferTimeoutMonitor.getInstance().transfers.containsKey(converId), 5000, "transfer taken");
        JsonObject target = conversation.transfer.getAsJsonArray("targets").get(0).getAsJsonObject();
        assertEquals(ChatFixture.SITE + "_agent1", target.get("targetid").getAsString());
        // Type 1 marks an agent target. The next test passes the same 1 to transferTo.
        assertEquals(1, target.get("type").getAsInt());
        // The server's answer makes agent1 the conversation's agent.
        assertEquals(ChatFixture.SITE + "_agent1", conversation.agent.userId);
    }

    /** A transfer that no agent takes up: the SDK's watch gives up after its time, and the window says so. */
    @Test
    public void transferNotTakenUpShowsItsTimeoutInTheWindow() throws Exception {
        ChatFixture fixture = chat();
        ChatActivity window = (ChatActivity) fixture.chat;
        ChatStore.Agent agent = fixture.conversation().agent;
        // With the agent offline, no one takes the transfer up, so only the timeout can end it.
        agent.online = false;
        try {
            // A 1 s timeout instead of the 180 s that the finally block puts back.
            TransferTimeoutMonitor.getInstance().setTimeoutMillis(1000);
            UserListAdapter.transferTo(fixture.application, agent.userId, 1);
            ChatMessage[] timeout = new ChatMessage[1];
            // Scans every row for msgID "sendTransferTimeout", keeping the last match, until the
            // timeout row appears.
            ChatFixture.waitFor(() -> {
                for (ChatMessage m : window.messageAdapter.messages) {
                    timeout[0] = "sendTransferTimeout".equals(m.msgID) ? m : timeout[0];
                }
                return timeout[0] != null;
            }, 10000, "transfer timeout row");
            assertNotNull(ChatActivityTest.findByText(ChatActivityTest.row(window, timeout[0]),
                    window.getString(R.string.xn_transfer_send_timeout)));
        } finally {
            agent.online = true;
            TransferTimeoutMonitor.getInstance().setTimeoutMillis(180 * 1000);
        }
    }

    @Test
    public void blacklistRefusesAnEmptyReasonAndRecordsAFilledForm() throws Exception {
        // The blacklist entries the server stores for the site, read after the form submits.
        Map<String, JsonObject> blacklist = chat().server.store.site(ChatFixture.SITE).blacklist;
        NBlacklistActivity form = ChatFixture.start(NBlacklistActivity.class);

        // With an empty reason, the form shows its reminder toast and stays open.
        form.confirmText.performClick();
        // Runs the looper for 300 ms so that the toast is posted before it is read.
        ChatFixture.settle(300);
        assertEquals("请填写加黑理由", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        form.reasonInput.setText("spam");
        // The counter shows the characters typed against the limit: "spam" is 4 of 50.
        assertEquals("4/50", form.reasonCountText.getText().toString());
        form.confirmText.performClick();
        ChatFixture.waitFor(form::isFinishing, 5000, "blacklist sent");
        assertEquals(1, blacklist.size());
        JsonObject entry = blacklist.values().iterator().next();
        assertEquals("spam", entry.get("blackenReason").getAsString());
        // A positive relieveTime shows that the form sent an end time for the entry.
        assertTrue(entry.get("relieveTime").getAsLong() > 0);
    }

    /** A fast response entered at the agent console, tapped on the quick-reply screen, reaches the agent. */
    @Test
    public void quickReplyTappedIsSentToTheAgent() throws Exception {
        ChatFixture fixture = chat();
        // Adds a fast response under the group "Greetings" through the agent console, so the
        // quick-reply screen has one entry to list.
        console(fixture, "fastResponse", "{\"siteid\":\"" + ChatFixture.SITE + "\",\"groupName\":\"Greetings\","
                + "\"response\":\"How can I help?\"}");
        SolveMexActivity replies = ChatFixture.start(SolveMexActivity.class);
        ChatFixture.waitFor(() -> replies.phraseAdapter.getGroupCount() > 0, 5000, "quick replies");
        replies.phraseListView.expandGroup(0);
        // Once group 0 is expanded, flat position 0 is its header and position 1 its first child,
        // the reply just added.
        replies.phraseListView.performItemClick(null, 1, 0);
        assertTrue(replies.isFinishing());
        awaitVisitorText(fixture, "How can I help?");
    }

    /** Often (the "more" entry) -> All (a topic's child chosen) -> Upload (with a note): the summary reaches the server. */
    @Test
    public void summaryChosenFromAllTopicsIsUploaded() throws Exception {
        ChatFixture fixture = chat();
        // The ids returned let Refund be filed as a child of Billing and compared with the
        // uploaded summary.
        String billing = console(fixture, "summary", "{\"siteid\":\"" + ChatFixture.SITE + "\",\"content\":\"Billing\"}");
        String refund = console(fixture, "summary", "{\"siteid\":\"" + ChatFixture.SITE + "\",\"content\":\"Refund\","
                + "\"parentid\":\"" + billing + "\"}");
        ChatStore.Conversation conversation = fixture.conversation();
        // an operator's host names the conversation it summarises
        app.chat.ChatSdk.currentUserId = conversation.id;

        // Starts at the "often" screen, which holds no entry yet, so the grid's only way on is the
        // "more" item.
        ConversationSumOftenActivity often = ChatFixture.start(ConversationSumOftenActivity.class);
        GridView oftenGrid = often.findViewById(R.id.gv_sum_often);
        ChatFixture.waitFor(() -> oftenGrid.getAdapter().getCount() > 0, 5000, "often summaries");
        // The last grid item is the "more" entry, which opens the All screen.
        oftenGrid.performItemClick(null, oftenGrid.getAdapter().getCount() - 1, 0);
        Intent toAll = shadowOf(often).getNextStartedActivity();
        assertTrue(often.isFinishing());

        ConversationSumAllActivity all = ChatFixture.start(toAll);
        GridView children = all.findViewById(R.id.gv_sum_all);
        ChatFixture.waitFor(() -> children.getAdapter().getCount() > 0, 5000, "summary topics");
        all.findViewById(R.id.tv_sum_next).performClick();
        // Next with nothing chosen starts no activity.
        assertNull("nothing chosen: no upload", shadowOf(all).getNextStartedActivity());
        // Chooses the first child topic, which the upload must carry as Refund's id.
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        all.findViewById(R.id.tv_sum_next).performClick();

        // The All screen starts the upload screen for a result, so its intent is taken from that
        // record.
        ConversationSumUploadActivity upload = ChatFixture.start(shadowOf(all).getNextStartedActivityForResult().intent);
        ((EditText) upload.findViewById(R.id.et_des)).setText("refund on its way");
        upload.findViewById(R.id.tv_sum_commit).performClick();
        assertTrue(upload.isFinishing());
        ChatFixture.waitFor(() -> conversation.summary != null, 5000, "summary at the server");
        JsonObject entry = conversation.summary.getAsJsonArray("summary").get(0).getAsJsonObject();
        assertEquals(refund, entry.get("id").getAsString());
        assertEquals("Refund", entry.get("content").getAsString());
    }

    /** Two past conversations as the history server lists them (newest first): both times shown, the newest one's messages fetched. */
    @Test
    public void historyShowsTheConversationsAndTheNewestOnesMessages() throws Exception {
        ChatFixture fixture = chat();
        ChatStore.Conversation current = fixture.conversation();
        // A reply from the server puts a message into the current conversation, which the history
        // must show.
        fixture.server.reply(current.id, "Welcome back");
        NtInteractActivity history = ChatFixture.start(NtInteractActivity.class);
        // Lets the screen's own first load finish before the list below is handed to it.
        ChatFixture.settle(500);
        Conversation older = new Conversation();
        older.conversationId = "older";
        // One day (86400000 ms) before the current conversation, so the newest one comes first.
        older.timestamp = current.startTime - 86400000L;
        Conversation newest = new Conversation();
        newest.conversationId = current.id;
        newest.timestamp = current.startTime;
        // The list is delivered from a background thread, and the result shows once waitFor runs
        // the main looper.
        new Thread(() -> history.notifyConversationList(Arrays.asList(newest, older))).start();
        ChatFixture.waitFor(() -> history.messageAdapter.getCount() > 0, 5000, "history messages");
        assertEquals(2, history.timeAdapter.getCount());
        // The first time entry is the current conversation's start, which is also the text shown
        // as the first time.
        assertEquals(current.startTime, (long) history.timestamps.get(0));
        assertEquals(ConversationManager.getInstance().formatTime(current.startTime), history.firstTimeText.getText().toString());
        assertEquals(android.view.View.GONE, history.noDataView.getVisibility());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < history.messageAdapter.getCount(); i++) {
            shown.append(((message.ChatMessage) history.messageAdapter.getItem(i)).msgContent);
        }
        assertTrue(shown.toString(), shown.toString().contains("Welcome back"));
    }

    /** The robot window opened by launchChat (chatType 1): the typed question reaches the agent, whose answer shows. */
    @Test
    public void robotWindowSendsAQuestionAndShowsTheAnswer() throws Exception {
        ChatFixture fixture = chat();
        InitCallback robotChat = new InitCallback();
        // chatType 1 makes init open the robot window instead of the chat window.
        robotChat.chatType = 1;
        RobotChatActivity robot = fixture.launch(robotChat);
        robot.inputContentEdit.setText("  ");
        robot.sendButton.performClick();
        // Blank input is left in the box, which shows it was not sent.
        assertEquals("blank input is not sent", "  ", robot.inputContentEdit.getText().toString());
        robot.inputContentEdit.setText("Where is my order?");
        robot.sendButton.performClick();
        // A sent question clears the input.
        assertEquals("", robot.inputContentEdit.getText().toString());
        ChatStore.Message question = awaitVisitorText(fixture, "Where is my order?");
        // Replies in the question's own conversation, so the answer reaches the robot window.
        fixture.server.reply(question.converId, "It ships today");
        ChatFixture.waitFor(() -> "It ships today".equals(robot.contentText.getText().toString()), 5000, "answer");
    }

    /** The visitor's message with this text (other visitors' messages are passed over); fails after 10 s. */
    private static ChatStore.Message awaitVisitorText(ChatFixture fixture, String text) throws Exception {
        // Gives up after 10 s. Each poll waits up to 100 ms, and the main looper runs between
        // polls.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Messages that do not match are taken off the queue and dropped.
            ChatStore.Message m = fixture.server.nextVisitorMessage(100, TimeUnit.MILLISECONDS);
            if (m != null && text.equals(m.text())) {
                return m;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("the server did not receive " + text);
    }

    /** An agent console call; returns the id the stand-in gave a new summary topic. */
    private static String console(ChatFixture fixture, String path, String json) throws Exception {
        // Console calls go to /console/<path> on the same host as the gate.
        HttpURLConnection c = (HttpURLConnection) new URL(fixture.server.gateUrl() + "/console/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject data = com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
        // Null for calls whose reply data has no summaryid, such as fastResponse.
        return data.has("summaryid") ? data.get("summaryid").getAsString() : null;
    }
}
