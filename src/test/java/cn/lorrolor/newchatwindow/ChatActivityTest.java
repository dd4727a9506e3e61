package cn.lorrolor.newchatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.chat.input.InputState;
import app.chat2.ChatSdk;
import app.emoji.EmojiItem;
import chat.grid.ChatBottomGridAdapter;
import app.session2.InstanceHolder;
import chat.ui.ChatManager;
import chatserver.ChatServer;
import chatserver.ChatStore;
import cn.lorrolor.chatoperator.emoji.EmojiFragment;
import conversation.ConversationRecord;
import im.conversation.ImSessionManager;
import init.InitCallback;
import login.LoginListener;
import message.ChatMessage;

/** The chat window: opened as the host's customerService call opens it, its text rules, template rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    static final String SITE = "kf_20227";
    static final String TEMPLATE = "kf_20227_template_9";

    /** The last window open() opened. */
    public static ActivityController<ChatActivity> opened;

    /** initSdk (as PrivacyManager does), then the host activity's AccountApi.init; starts what it started. */
    public static ChatActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstanceHolder.getInstance().initSdk(app, SITE);
        // the SDK object outlives a test; a new process starts with no permission pending
        ChatSdk.getInstance().permissionsToRequest.clear();
        // nor a service request of 2 seconds ago (Robolectric's clock starts afresh for each test, and stops), nor a
        // place in line (an earlier test's server, gone, may have told one last)
        im.conversation.ImSessionManager.getInstance().lastRequestTime = 0;
        ChatManager.getInstance().getChatState().isQueuing = false;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InitCallback callback = new InitCallback();
        callback.templateId = TEMPLATE;
        assertEquals(1, InstanceHolder.getInstance().init(host, callback));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("init started no activity", started);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TEMPLATE, started.getStringExtra("templateId"));
        opened = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity activity = opened.get();
        ShadowLooper.idleMainLooper();
        assertEquals(TEMPLATE, activity.templateId);
        assertNotNull(activity.chatOperator.editText);
        return activity;
    }

    /** The ids of the rows shown now (rows of earlier tests stay in the engine's memory). */
    public static Set<String> ids(ChatActivity a) {
        Set<String> ids = new HashSet<>();
        for (ChatMessage m : a.messageAdapter.messages) {
            ids.add(m.msgID);
        }
        return ids;
    }

    /** Runs the main looper (its clock too) until {@code n} rows not in {@code before} show, at most 10 s; returns them. */
    public static List<ChatMessage> waitForRows(ChatActivity a, Set<String> before, int n) throws InterruptedException {
        List<ChatMessage> fresh = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fresh.clear();
            for (ChatMessage m : a.messageAdapter.messages) {
                if (!before.contains(m.msgID)) {
                    fresh.add(m);
                }
            }
            Thread.sleep(10);
        } while (fresh.size() < n && System.currentTimeMillis() < end);
        return fresh;
    }

    /** Lets posted and background work run for one second of looper time (for checks that nothing was added). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static View row(ChatActivity a, ChatMessage m) {
        return a.messageAdapter.getView(a.messageAdapter.messages.indexOf(m), null, a.messageListView);
    }

    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void typeAndSend(ChatActivity a, String text) {
        a.chatOperator.editText.setText(text);
        a.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void textIsSentByTheLengthRules() throws Exception {
        ChatActivity a = open();
        Set<String> before = ids(a);
        typeAndSend(a, "");
        assertEquals(a.getString(R.string.xn_toast_errorinput), ShadowToast.getTextOfLatestToast());
        typeAndSend(a, "a".repeat(1001));
        assertEquals(a.getString(R.string.xn_inputtext_size), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, waitForRows(a, before, 0).size());

        typeAndSend(a, "hello");
        List<ChatMessage> sent = waitForRows(a, before, 1);
        assertEquals(1, sent.size());
        assertEquals("hello", ((TextView) row(a, sent.get(0)).findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("", a.chatOperator.editText.getText().toString());

        // 401..1000: a confirmation first; confirming sends 400-character pages
        typeAndSend(a, "0123456789".repeat(95));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, waitForRows(a, before, 0).size());
        findByText(dialog.getWindow().getDecorView(), a.getString(R.string.xn_custom_send)).performClick();
        List<Integer> lengths = new ArrayList<>();
        StringBuilder pages = new StringBuilder();
        for (ChatMessage m : waitForRows(a, ids(a), 3)) {
            lengths.add(m.msgContent.length());
            pages.append(m.msgContent);
        }
        assertEquals("[400, 400, 150]", lengths.toString());
        assertEquals("0123456789".repeat(95), pages.toString());
    }

    static ChatMessage template(int cmtid, String data) {
        ChatMessage m = new ChatMessage();
        m.msgID = "tpl" + cmtid;
        m.msgType = 15;
        m.template_auto = 1;
        m.superMsgType = 2;
        m.xn_cmtid = cmtid;
        m.template_data = data;
        return m;
    }

    /** Shows a received row the way the engine shows received messages; returns its view. */
    public static View show(ChatActivity a, ChatMessage m) throws InterruptedException {
        Set<String> before = ids(a);
        ChatManager.getInstance().showMessage(m);
        long end = System.currentTimeMillis() + 10000;
        do {
            for (ChatMessage shown : waitForRows(a, before, 1)) {
                if (m.msgID.equals(shown.msgID)) {
                    return row(a, shown);
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError(m.msgID + " shows no row");
    }

    /** Taps a view of the row (of its list's first item when listId is not 0); returns the activity it started. */
    static String tap(ChatActivity a, View r, int viewId, int listId) {
        if (listId != 0) {
            ListView list = r.findViewById(listId);
            r = list.getAdapter().getView(0, null, list);
        }
        r.findViewById(viewId).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull("the tap started nothing", started);
        ResolveInfo target = a.getPackageManager().resolveActivity(started, 0);
        return target.activityInfo.name;
    }

    @Test
    public void templateRowsOpenTheirPopups() throws Exception {
        ChatActivity a = open();
        View r11 = show(a, template(11, "{\"tplData\":{\"data\":[{\"type\":\"1\",\"content\":\"Title 11\"}]}}"));
        assertEquals("Title 11", ((TextView) r11.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("cn.lorrolor.popHyper.PopOriginalHyperActivity", tap(a, r11, R.id.tv_more, 0));
        View r33 = show(a, template(33,
                "{\"message\":\"Products\",\"tplData\":{\"data\":[{\"wareId\":7,\"wareName\":\"Cup\",\"wareUrl\":"
                        + "\"http://shop.example/cup\",\"imagePath\":\"\",\"price\":\"9\"}]}}"));
        // the product list takes the row's room (the holder asks for MATCH_PARENT), not its title's width
        r33.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(r33.findViewById(R.id.lv_content_33).getMeasuredWidth() > 1080 / 2);
        assertEquals("cn.lorrolor.utils.common.XNExplorerActivity", tap(a, r33, R.id.tv_template33_item_detail,
                R.id.lv_content_33));
        // "More" (its tap target lies over the word the holder shows) is there with four products only
        assertEquals(0, r33.findViewById(R.id.tv_template33_more).getMeasuredWidth());
        ChatMessage four = template(33, "{\"tplData\":{\"data\":[{\"wareName\":\"A\"},{\"wareName\":\"B\"},"
                + "{\"wareName\":\"C\"},{\"wareName\":\"D\"}]}}");
        four.msgID = "tpl33four";
        View r33four = show(a, four);
        r33four.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(r33four.findViewById(R.id.tv_template33_more).getMeasuredWidth() > 0);
        assertEquals(3, ((ListView) r33four.findViewById(R.id.lv_content_33)).getAdapter().getCount());
        assertEquals("cn.lorrolor.popHyper.PopOriginalHyperActivity", tap(a, r33four, R.id.tv_template33_more, 0));
        assertEquals("cn.lorrolor.utils.common.XNExplorerActivity", tap(a, show(a, template(44,
                "{\"body\":{\"data\":{\"tplData\":{\"message\":\"Go\",\"btns\":[{\"btnText\":\"Open\",\"url\":"
                        + "\"http://shop.example\"}]}}}}")), R.id.tv_btn, 0));
        assertEquals("cn.lorrolor.newchatwindow.pop.PopOriginalHyper4FlowActivity", tap(a, show(a, template(55,
                "{\"body\":{\"data\":{\"tplData\":{\"title\":\"Order 1\",\"flows\":[{\"nodeDesc\":\"Shipped\","
                        + "\"nodeTime\":0}]}}}}")), R.id.rl_look_more, 0));
    }

    /** Taps the icon of the input bar's grid whose item has this title. */
    public static void tapGrid(ChatActivity a, int title) {
        ChatBottomGridAdapter grid = a.chatOperator.gridAdapter;
        for (int i = 0; i < grid.getCount(); i++) {
            if (a.getString(title).equals(grid.getItem(i).title)) {
                grid.getView(i, null, a.chatOperator.functionGrid).findViewById(R.id.iv_item_shortcut).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no grid item " + a.getString(title));
    }

    /** The text of the agent's row showing {@code text}, waiting for it (at most 20 s). */
    static CharSequence agentRow(ChatActivity a, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ChatMessage m : a.messageAdapter.messages) {
                if (m.superMsgType == 2 && m.msgContent != null && m.msgContent.contains(text)) {
                    return ((TextView) row(a, m).findViewById(R.id.tv_chatcontent)).getText();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row of the agent's " + text);
    }

    /** The grid's emoji panel fills as the SDK starts; a tapped face goes into the input and to the agent, and the agent's shows as its image. */
    @Test
    public void aTappedEmojiReachesTheAgentAndTheAgentsShowsAsItsImage() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            login();
            ChatActivity a = open();
            awaitConversation(server);
            tapGrid(a, R.string.xn_function_emoji);
            EmojiFragment panel = (EmojiFragment) a.chatOperator.fragmentMap.get(InputState.EMOJI);
            String face = ((EmojiItem) panel.adapters.get(0).getItem(1)).getCharacter();
            ((GridView) panel.pageViews.get(0)).performItemClick(null, 1, 1);
            Spanned typed = a.chatOperator.editText.getText();
            assertEquals(face + " ", typed.toString());
            assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
            a.findViewById(R.id.btn_send).performClick();
            assertNotNull("the console got nothing", awaitVisitorMessage(server, m -> m.text().contains(face)));

            server.reply(null, "ok " + face);
            Spanned shown = (Spanned) agentRow(a, "ok " + face);
            assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        } finally {
            server.stop();
        }
    }

    /** The emoji panel's delete icon takes the last face, with its space, off an input that starts with spaces. */
    @Test
    public void theDeleteIconTakesTheLastFaceAfterLeadingSpaces() throws Exception {
        ChatActivity a = open();
        tapGrid(a, R.string.xn_function_emoji);
        EmojiFragment panel = (EmojiFragment) a.chatOperator.fragmentMap.get(InputState.EMOJI);
        a.chatOperator.editText.setText("  a");
        ((GridView) panel.pageViews.get(0)).performItemClick(null, 1, 1);
        a.chatOperator.editText.setSelection(a.chatOperator.editText.length());
        ((GridView) panel.pageViews.get(0)).performItemClick(null, 27, 27);
        assertEquals("  a", a.chatOperator.editText.getText().toString());
    }

    /** A visitor's text that is not JSON shows as it is; an agent's short colour "#f00" colours its text, and the style after it applies. */
    @Test
    public void textRowsShowPlainTextAndShortColours() throws Exception {
        ChatActivity a = open();
        ChatMessage plain = new ChatMessage();
        plain.msgID = "plain1";
        plain.msgType = 11;
        plain.superMsgType = 1;
        plain.msgContent = "the text is plain";
        assertEquals("the text is plain", ((TextView) show(a, plain).findViewById(R.id.tv_chatcontent)).getText().toString());

        ChatMessage styled = new ChatMessage();
        styled.msgID = "styled1";
        styled.msgType = 11;
        styled.superMsgType = 2;
        styled.msgContent = "[{\"text\":\"Red bold\",\"textStyles\":[{\"style\":\"#f00\",\"offset\":0,\"length\":3},"
                + "{\"style\":\"BOLD\",\"offset\":4,\"length\":4}]}]";
        Spanned shown = (Spanned) ((TextView) show(a, styled).findViewById(R.id.tv_chatcontent)).getText();
        ForegroundColorSpan[] colours = shown.getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        assertEquals(0xFFFF0000, colours[0].getForegroundColor());
        assertEquals(1, shown.getSpans(4, 8, StyleSpan.class).length);
    }

    /** The host's login (PrivacyManager.loginCustomerService) against the started chat server stand-in. */
    public static void login() throws InterruptedException {
        final boolean[] loggedIn = new boolean[1];
        InstanceHolder.getInstance().initSdk(RuntimeEnvironment.getApplication(), SITE);
        InstanceHolder.getInstance().login("visitor1", "Bob", new LoginListener() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!loggedIn[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("login did not succeed", loggedIn[0]);
    }

    /**
     * Waits until the window has joined the conversation the (new) server holds open: it has read that conversation
     * (a restarted server forgets older ones and may give their ids again; the start time tells them apart) and
     * neither asks for service nor waits in line any more.
     */
    public static void awaitConversation(ChatServer server) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        ChatStore.Conversation c = null;
        while (!joined(c) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            c = server.store.latestOpen();
        }
        assertNotNull("no conversation with an agent", c);
        assertTrue("the window has not joined " + c.id, joined(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean joined(ChatStore.Conversation c) {
        im.session.ChatSession state = ChatManager.getInstance().getChatState();
        ConversationRecord read = c == null ? null : state.conversationInfoMap.get(c.id);
        return read != null && c.id.equals(app.chat.ChatSdk.getSession().converId) && read.getStartTime() == c.startTime
                && !ImSessionManager.getInstance().isRequestingService && !state.isQueuing;
    }

    /** The next message the agent console gets that satisfies {@code wanted} (earlier queued ones are skipped). */
    public static ChatStore.Message awaitVisitorMessage(ChatServer server, Predicate<ChatStore.Message> wanted)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ChatStore.Message got = server.nextVisitorMessage(100, TimeUnit.MILLISECONDS);
            if (got != null && wanted.test(got)) {
                return got;
            }
        }
        return null;
    }

    @Test
    public void typedTextReachesTheAgentAndTheReplyShows() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            login();
            ChatActivity a = open();
            awaitConversation(server);
            typeAndSend(a, "hello agent");
            // what earlier tests of this JVM left queued while offline may arrive first
            assertNotNull("the console got nothing", awaitVisitorMessage(server, m -> "hello agent".equals(m.text())));
            assertNotNull(server.reply(null, "hi visitor"));
            ChatMessage reply = null;
            long end = System.currentTimeMillis() + 20000;
            while (reply == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (ChatMessage m : a.messageAdapter.messages) {
                    reply = m.msgContent != null && m.msgContent.contains("hi visitor") ? m : reply;
                }
                Thread.sleep(10);
            }
            assertNotNull("the reply shows no row", reply);
            assertEquals(2, reply.superMsgType);

            // a template message from the console: its row, and its pop-up on a tap
            Set<String> before = ids(a);
            server.console("/template 11 {\"tplData\":{\"data\":[{\"type\":\"1\",\"content\":\"Offer\"}]}}");
            ChatMessage template = null;
            for (ChatMessage m : waitForRows(a, before, 1)) {
                template = m.template_auto == 1 ? m : template;
            }
            assertNotNull("the template shows no row", template);
            View r = row(a, template);
            assertEquals("Offer", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("cn.lorrolor.popHyper.PopOriginalHyperActivity", tap(a, r, R.id.tv_more, 0));

            // the console's invitation to evaluate opens the evaluation
            server.console("/evaluate");
            Intent invited = null;
            for (int i = 0; i < 100 && invited == null; i++) {
                settle();
                invited = shadowOf(a).getNextStartedActivity();
            }
            assertNotNull("the invitation opened nothing", invited);
            assertEquals("cn.lorrolor.evaluation.EvaluationActivity", invited.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
