/*
 * Runs ImSessionManager's idle-timeout task and its service request on the shared singleton, with
 * the IM service and the UI listener swapped for dynamic proxies that only record what reaches
 * them. setUp saves every static and singleton field it then overwrites, and tearDown puts them
 * back, so later tests see the original state. Each test seeds the conversation store through
 * record(), calls the manager, then waits in awaitPackets for the sends. The sends are reduced to
 * "code:converid" strings so whole lists can be compared.
 */
package im.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.MessageListener;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.im.ImManagerHolder;
import app.message4.NIMMessage;
import conversation.ConversationRecord;
import im.control.ImController;
import imservice.ImService;

/**
 * The conversation-record timeout rules: a conversation idle for over 10 minutes is left (3007) and
 * forgotten; a request for service within 3 minutes of a conversation's start re-enters it (3005),
 * later it asks for a new one (3003). Packets are caught where ImController hands them to the IM service.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    /**
     * Synchronized because the proxy adds entries from whatever thread sends, while the test
     * thread polls its size.
     */
    final List<String> packets = Collections.synchronizedList(new ArrayList<String>()); // "code:converid"
    final List<String> ui = Collections.synchronizedList(new ArrayList<String>());
    final ImSessionManager mgr = ImSessionManager.getInstance();
    /**
     * Originals of the fields setUp overwrites, read before any change so tearDown can restore
     * them.
     */
    String siteId, prefix;
    ImService service;
    boolean requested, connected, ready;
    MessageListener uiCallback;
    ChatSession session;

    @Before
    public void setUp() {
        siteId = ChatSdk.siteId; prefix = ChatSdk.sdkKeyPrefix; service = ImManagerHolder.instance;
        requested = ImController.getInstance().requested; connected = mgr.isConnected; ready = mgr.sessionReady;
        uiCallback = mgr.uiCallback;
        ChatSdk.appContext = RuntimeEnvironment.getApplication();
        // The same key is used below to register the session whose converId and templateId the
        // tests set.
        ChatSdk.siteId = ChatSdk.sdkKeyPrefix = "sess_1";
        ChatSdk.logLevel = 2;
        session = new ChatSession();
        ChatSdk.sessionsBySiteId.put("sess_1", session);
        ImController.getInstance().requested = true;
        // Only send is recorded: a[1] is read as the message and its content as JSON. The code
        // head.m is joined with body.converid, or with the message's target conversation when body
        // or converid is missing. For example, {"head":{"m":3007},"body":{"converid":"t1_old"}}
        // becomes "3007:t1_old".
        ImManagerHolder.instance = (ImService) Proxy.newProxyInstance(ImService.class.getClassLoader(),
                new Class<?>[]{ImService.class}, (p, m, a) -> {
                    if (m.getName().equals("send")) {
                        NIMMessage msg = (NIMMessage) a[1];
                        JSONObject json = new JSONObject(msg.getContentString());
                        JSONObject body = json.optJSONObject("body");
                        packets.add(json.getJSONObject("head").optInt("m") + ":"
                                + (body != null ? body.optString("converid", msg.getToConversation()) : msg.getToConversation()));
                    }
                    return null;
                });
        mgr.uiCallback = (MessageListener) Proxy.newProxyInstance(MessageListener.class.getClassLoader(),
                new Class<?>[]{MessageListener.class}, (p, m, a) -> {
                    ui.add(m.getName());
                    Class<?> r = m.getReturnType();
                    // A proxy that returns null for a primitive return type throws
                    // NullPointerException, so boolean, int and long get false, 0 and 0L.
                    return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                });
    }

    @After
    public void tearDown() {
        mgr.getConversationInfoStore().conversationInfoMap.clear();
        mgr.pendingEnterMessages.clear();
        mgr.isConnected = connected; mgr.sessionReady = ready; mgr.uiCallback = uiCallback;
        mgr.isRequestingService = false;
        ImManagerHolder.instance = service;
        ImController.getInstance().requested = requested;
        ChatSdk.sessionsBySiteId.remove("sess_1");
        ChatSdk.siteId = siteId; ChatSdk.sdkKeyPrefix = prefix;
    }

    /**
     * Fills the record the store gives for key with its id, a conversation JSON holding only that
     * id, the start time and the last active time, both in epoch milliseconds.
     */
    ConversationRecord record(String key, String converId, long start, long update) {
        ConversationRecord r = mgr.getConversationInfoStore().getConversationInfo(key);
        r.setConverId(converId);
        r.setConversationJson("{\"converid\":\"" + converId + "\"}");
        r.setStartTime(start);
        r.updateActiveTime(update);
        return r;
    }

    /**
     * Polls every 20 ms until n packets have arrived or 3 s have passed; it never fails itself,
     * the caller's assertion does.
     */
    void awaitPackets(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; packets.size() < n && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // The extra 100 ms gives any unexpected further packet time to arrive, so the caller's
        // exact-list assertion catches it.
        Thread.sleep(100); // and nothing more
    }

    @Test
    public void conversationIdleOverTenMinutesIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        // Idle for 601,000 ms, over the 600,000 ms of 10 minutes, so it is left; the next record,
        // idle for 590,000 ms, stays.
        record("t1_old", "t1_old", now, now - 601_000);
        record("t1_recent", "t1_recent", now, now - 590_000);
        record("t1_never", "t1_never", now, 0);          // never active: not timed
        record("t1_noid", "", now, now - 700_000);        // no conversation id: dropped, nothing sent
        mgr.isConnected = true;
        mgr.sessionReady = true;
        // The timed-out conversation is also the current one, so leaving it must end it for the UI
        // too.
        session.converId = "t1_old";

        // Runs the task once, on the test thread.
        mgr.new SessionTimeoutTask().run();
        awaitPackets(1);
        assertEquals(Collections.singletonList("3007:t1_old"), packets);
        // Only the two untimed records remain; t1_old and t1_noid are gone from the map.
        assertEquals(new HashSet<>(Arrays.asList("t1_recent", "t1_never")),
                mgr.getConversationInfoStore().conversationInfoMap.keySet());
        assertFalse("the current conversation ended", mgr.sessionReady);
        assertTrue(ui.contains("onConversationEnd"));
    }

    @Test
    public void serviceRequestReentersAConversationYoungerThanThreeMinutes() throws Exception {
        long now = System.currentTimeMillis();
        session.templateId = "t2";
        // Started 170,000 ms ago, under the 180,000 ms of 3 minutes, and marked closed;
        // re-entering it must reopen it.
        record("t2_a", "t2_a", now - 170_000, now).setClosed(true);
        mgr.forceNewSession = false;
        mgr.isRequestingService = false;
        mgr.requestCustomerService(1);
        awaitPackets(1);
        assertEquals(Collections.singletonList("3005:t2_a"), packets);
        Map<String, String> pending = mgr.pendingEnterMessages;
        assertEquals(1, pending.size());
        assertTrue(pending.keySet().iterator().next().endsWith("enter"));
        // The pending enter message is the record's conversation JSON exactly as record() wrote
        // it.
        assertEquals("{\"converid\":\"t2_a\"}", pending.values().iterator().next());
        assertFalse(mgr.getConversationInfoStore().getConversationInfo("t2_a").isClosed());

        packets.clear();
        pending.clear();
        // Now started 190,000 ms ago, past 3 minutes, so the same request must ask for a new
        // conversation instead.
        mgr.getConversationInfoStore().getConversationInfo("t2_a").setStartTime(now - 190_000);
        mgr.isRequestingService = false;
        mgr.requestCustomerService(1);
        awaitPackets(1);
        assertEquals(1, packets.size());
        assertTrue(packets.get(0), packets.get(0).startsWith("3003:"));
        assertTrue(pending.isEmpty());
    }
}
