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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.chat.ChatSdk;
import call.CallManager;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import im.conversation.ImSessionManager;

/** Issue 8, video calls: an agent's invitation opens the waiting screen; answering joins the call; hanging up leaves it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void invitationRingsAnswerJoinsHangUpLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = ChatActivityTest.open();

        // the agent's video request (6301) as the IM connection hands it down
        ImSessionManager.getInstance().onDownlinkMessage(ChatSdk.siteId,
                "{\"m\":6301,\"body\":{\"taskid\":\"task-7\",\"tasktype\":1,\"description\":\"Agent 1 invites you\"}}", 1);
        ShadowLooper.idleMainLooper();
        Intent waiting = shadowOf(chat).getNextStartedActivity();
        assertNotNull("the invitation opened nothing", waiting);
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
