package cn.lorrolor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import chatserver.ChatServer;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import init.InitCallback;
import login.LoginListener;

/**
 * The host's side of the service tests: the chat server stand-in on its default ports, the SDK initialised and
 * logged in as the game does (PrivacyManager), and (openChat) the chat window opened as ChatSdk.init opens it,
 * until it has joined the conversation the stand-in gave the visitor. The SDK keeps its state for the life of the process,
 * so the visitor logs in once per process.
 */
public final class ChatFixture implements AutoCloseable {

    public static final String SITE = "kf_20227";
    public final ChatServer server;
    public final Application application = RuntimeEnvironment.getApplication();
    private Activity host;
    public Activity chat;
    private static boolean loggedIn;
    private final boolean reconnects;

    public ChatFixture() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        reconnects = loggedIn;
        // Robolectric starts each test's clock afresh, so the SDK's 2-second guard against a second service request
        // (set by an earlier test's request) would never expire: the earlier request is long past, as in real time
        im.conversation.ImSessionManager.getInstance().lastRequestTime = 0;
        try {
            app.chat2.ChatSdk.getInstance().initSdk(application, SITE);
            if (!loggedIn) {
                // the SDK's state lives as long as the process: the visitor logs in once, later tests find the link
                // it keeps (reconnected to each test's server)
                final boolean[] in = {false};
                app.chat2.ChatSdk.getInstance().login("u1", "User One", new LoginListener() {
                    @Override
                    public void onSuccess() {
                        in[0] = true;
                    }

                    @Override
                    public void onError(int code) {
                    }
                });
                waitFor(() -> in[0], 10000, "login");
                loggedIn = true;
            }
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
    }

    /** Opens the chat window from a host activity and waits until it has joined its conversation. */
    public ChatFixture openChat() throws InterruptedException {
        if (reconnects) {
            // the IM link of an earlier test comes back to this server on its own
            waitFor(() -> server.store.visitors.containsKey(SITE + "_u1") && server.store.visitor(SITE + "_u1").online,
                    20000, "IM link");
        }
        chat = launch(new InitCallback());
        ChatActivityTest.awaitConversation(server);
        return this;
    }

    /** The host opens a chat screen (ChatSdk.init from an activity of its own); returns the screen started. */
    public <T extends Activity> T launch(InitCallback what) {
        Application current = RuntimeEnvironment.getApplication();
        shadowOf(current).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        app.chat2.ChatSdk.getInstance().init(host, what);
        return start(shadowOf(host).getNextStartedActivity());
    }

    public ChatSession session() {
        return ChatSdk.getSession();
    }

    /** The stand-in's conversation for the visitor's current one. */
    public chatserver.ChatStore.Conversation conversation() {
        return server.store.conversation(session().converId);
    }

    /** Builds and shows an activity as the system would for this intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper while background work goes on, until the condition holds (fails after ms). */
    public static void waitFor(BooleanSupplier done, long ms, String what) {
        if (!poll(done, ms)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Runs the main looper for ms (to see that something does not happen). */
    public static void settle(long ms) {
        poll(() -> false, ms);
    }

    private static boolean poll(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // the main looper's clock goes on with real time, so that delayed work (reconnects, retries) runs
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    @Override
    public void close() {
        if (chat != null && conversation() != null) {
            // the agent leaves, so that the SDK asks the next test's server for a new conversation
            server.end(session().converId);
            poll(() -> android.text.TextUtils.isEmpty(session().converId), 5000);
        }
        server.stop();
    }
}
