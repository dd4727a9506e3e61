/*
 * Runs a video call against a local ChatServer. An invitation from the server must start
 * VideoWaitingActivity, answering must join CallManager and open ChatVideoActivity with a running
 * timer, and hanging up must leave the call. A second invitation cancelled from the console must
 * close the waiting screen. ring polls for the started intent, and answer walks one intent through
 * both screens.
 */
package cn.lorrolor.chatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.chat.ChatSdk;
import call.CallManager;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import chatserver.ChatServer;

/**
 * Video calls: an agent's invitation opens the waiting screen; answering joins the call; hanging up leaves it.
 * Both screens name the agent, the call's time counts up, and the agent's cancellation closes the waiting
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void invitationRingsAnswerJoinsHangUpLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every media source gets a 3000 ms length that is ready at once, so a sound played while
        // ringing has media info to work with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatActivity chat = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            // the agent console's video invitation
            String task = server.videoInvitation("Agent 1 invites you");
            Intent waiting = ring(chat);
            // The invitation's task id has to be stored on the session before answering.
            assertEquals(task, ChatSdk.getSession().videoTaskId);
            answer(waiting);

            server.videoInvitation("Agent 1 invites you again");
            VideoWaitingActivity ring = Robolectric.buildActivity(VideoWaitingActivity.class, ring(chat)).setup().get();
            // The cancel arrives over the network, so the loop settles up to 100 times until the
            // waiting screen finishes.
            server.console("/cancel");
            for (int i = 0; i < 100 && !ring.isFinishing(); i++) {
                ChatActivityTest.settle();
            }
            assertTrue("the cancellation left the waiting screen open", ring.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each call to ring takes the one
     * screen that the latest invitation opened. It fails if nothing starts within 100 settles.
     */
    static Intent ring(ChatActivity chat) throws InterruptedException {
        Intent waiting = null;
        for (int i = 0; i < 100 && waiting == null; i++) {
            ChatActivityTest.settle();
            waiting = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("the invitation opened nothing", waiting);
        return waiting;
    }

    void answer(Intent waiting) {
        assertEquals(VideoWaitingActivity.class.getName(), waiting.getComponent().getClassName());

        VideoWaitingActivity ring = Robolectric.buildActivity(VideoWaitingActivity.class, waiting).setup().get();
        // The hint shows the invitation text whole, while the name field carries only the agent's
        // name taken from it.
        assertEquals("Agent 1 invites you", ((TextView) ring.findViewById(R.id.nt_tv_video_waiting_kf_hint)).getText().toString());
        assertEquals("Agent 1", ((TextView) ring.findViewById(R.id.nt_tv_video_waiting_kf_name)).getText().toString());
        ring.findViewById(R.id.nt_iv_video_waiting_answer).performClick();
        assertTrue(ring.isFinishing());
        Intent call = shadowOf(ring).getNextStartedActivity();
        assertEquals(ChatVideoActivity.class.getName(), call.getComponent().getClassName());

        ChatVideoActivity video = Robolectric.buildActivity(ChatVideoActivity.class, call).setup().get();
        assertTrue(CallManager.getInstance().isJoined());
        assertEquals("Agent 1", ((TextView) video.findViewById(R.id.tv_chat_video_kf_name)).getText().toString());
        // Two seconds on the main looper should tick the timer twice, shown as hours, minutes and
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", ((TextView) video.findViewById(R.id.tv_chat_video_time)).getText().toString());
        // The click handler is called directly with a null view, so hanging up must not depend on
        // the view argument.
        video.onEncCallClicked(null);
        assertFalse(CallManager.getInstance().isJoined());
        assertTrue(video.isFinishing());
    }
}
