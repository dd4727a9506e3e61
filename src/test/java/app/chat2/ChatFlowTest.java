/*
 * Drives one end-to-end chat against a local ChatServer and checks every step by polling for
 * recorded callbacks. recorder builds a dynamic proxy that appends each interface call to the
 * shared calls list. await idles the Robolectric main looper and retries a condition until a
 * deadline. called searches the recorded lines. The server is stopped in finally, so a failing
 * step does not leave it running.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountApi;
import app.session2.InstanceHolder;
import chat.ui.ChatManager;
import chat.ui.ChatViewCallback;
import chatserver.ChatServer;
import chatserver.ChatStore;
import im.conversation.ImSessionManager;
import login.LoginListener;
import message.ChatMessage;

/**
 * The host's way through the SDK against the stand-in chat server: initSdk with a site id, login,
 * MQTT connect, request an agent, send a text the agent console receives, and get the agent's reply
 * on the chat view. ChatMessage arguments are recorded as "content#sendStatus" (1 = sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

    /**
     * Synchronized because SDK callbacks may be recorded from worker threads while the test thread
     * reads. Iterating still needs the lock, which called takes.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Records every call as "name:args|..."; list arguments are spread out. */
    <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered locally, so the proxy can be compared, hashed or
                // printed without these showing up as recorded calls.
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            StringBuilder line = new StringBuilder(m.getName()).append(':');
            for (Object a : args == null ? new Object[0] : args) {
                // A ChatMessage is written as content#sendStatus. For example, showSessionList
                // given a list holding one sent message "hello agent" records
                // showSessionList:hello agent#1|.
                for (Object o : a instanceof List ? (List<?>) a : Collections.singletonList(a)) {
                    line.append(o instanceof ChatMessage ? ((ChatMessage) o).msgContent + "#" + ((ChatMessage) o).sendStatus : o).append('|');
                }
            }
            calls.add(line.toString());
            Class<?> r = m.getReturnType();
            // Recorded methods return false, 0 or 0L for those primitive return types and null for
            // everything else.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }));
    }

    static boolean await(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs whatever was posted to the main looper, because those tasks
            // never execute in this test unless it idles the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    boolean called(String prefix, String text) {
        synchronized (calls) {
            // Matching is by prefix and substring, so called("onSuccess", "") is true for any
            // onSuccess call at all.
            for (String c : calls) if (c.startsWith(prefix) && c.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void visitorTalksToAgentOverMqtt() throws Exception {
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            AccountApi sdk = InstanceHolder.getInstance();
            sdk.initSdk(RuntimeEnvironment.getApplication(), "kf_1");
            ChatManager.getInstance().setChatView(recorder(ChatViewCallback.class)); // as ChatWindowPresenter.registerListener
            sdk.login("visitor1", "Bob", recorder(LoginListener.class));
            assertTrue("login failed: " + calls, await(10000, () -> called("onSuccess", "")));
            ChatManager.getInstance().connect(); // ChatWindowPresenter.connectServer: connect unless connected
            assertTrue("no MQTT session", await(10000, () -> ImSessionManager.getInstance().isConnected));

            // Each wait holds until the previous step's effect is visible, so the steps run
            // strictly in order.
            ChatManager.getInstance().requestLocation(3); // what ChatWindowPresenter does once connected
            assertTrue("no agent assigned", await(10000, () -> server.store.latestOpen() != null));
            assertTrue("agent not shown: " + calls, await(5000, () -> called("setAgentStatus", "Agent 1")));
            assertTrue("conversation not ready", await(5000, () -> ImSessionManager.getInstance().sessionReady));

            ChatManager.getInstance().sendTextMessage("hello agent");
            ChatStore.Message got = null;
            // The server queue is polled 100 ms at a time, and the main looper is idled between
            // polls so main-thread work the send depends on keeps running.
            for (long end = System.currentTimeMillis() + 10000; got == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                got = server.nextVisitorMessage(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull("the agent console got nothing", got);
            assertEquals("hello agent", got.text());
            // The same message shown again with status 1 proves the receipt came back, not just
            // the first local display of the message.
            assertTrue("the server's receipt did not mark it sent", await(5000, () -> called("showSessionList", "hello agent#1")));

            // The server must accept the reply before the test waits up to 10 s for it to reach
            // the chat view.
            assertNotNull(server.reply(null, "hi visitor"));
            assertTrue("reply not shown: " + calls, await(10000, () -> called("showSessionList", "hi visitor")));
        } finally {
            server.stop();
        }
    }
}
