package cn.lorrolor.chatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.chat.ChatSdk;
import call.CallManager;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import chatserver.ChatServer;

/** Issue 8, video calls: an agent's invitation opens the waiting screen; answering joins the call; hanging up leaves it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void invitationRingsAnswerJoinsHangUpLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatActivity chat = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            // the agent console's video invitation
            String task = server.videoInvitation("Agent 1 invites you");
            Intent waiting = null;
            for (int i = 0; i < 100 && waiting == null; i++) {
                ChatActivityTest.settle();
                waiting = shadowOf(chat).getNextStartedActivity();
            }
            assertNotNull("the invitation opened nothing", waiting);
            assertEquals(task, ChatSdk.getSession().videoTaskId);
            answer(waiting);
        } finally {
            server.stop();
        }
    }

    void answer(Intent waiting) {
        assertEquals(VideoWaitingActivity.class.getName(), waiting.getComponent().getClassName());

        VideoWaitingActivity ring = Robolectric.buildActivity(VideoWaitingActivity.class, waiting).setup().get();
        assertEquals("Agent 1 invites you", ((TextView) ring.findViewById(R.id.nt_tv_video_waiting_kf_hint)).getText().toString());
        ring.findViewById(R.id.nt_iv_video_waiting_answer).performClick();
        assertTrue(ring.isFinishing());
        Intent call = shadowOf(ring).getNextStartedActivity();
        assertEquals(ChatVideoActivity.class.getName(), call.getComponent().getClassName());

        ChatVideoActivity video = Robolectric.buildActivity(ChatVideoActivity.class, call).setup().get();
        assertTrue(CallManager.getInstance().isJoined());
        video.onEncCallClicked(null);
        assertFalse(CallManager.getInstance().isJoined());
        assertTrue(video.isFinishing());
    }
}
