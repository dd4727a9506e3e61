/*
 * Covers the clip and photo paths of the chat window's plus panel. VideoPreviewActivity must
 * answer 111 and send a type-14 message, or answer 222 and send nothing. The camera entry must
 * show a permission note before RecordVideoActivity starts. RecordVideoActivity must record a clip
 * on a held press or take a picture on a tap, with StartApp providing the camera, surfaces and
 * recorder. New messages are found by snapshotting the window's message ids with
 * ChatActivityTest.ids before an action and asking waitForRows for the rows added since.
 */
package cn.lorrolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import chat.plus.PlusFunctionHandler;
import chatserver.ChatServer;
import cn.lorrolor.ChatFixture;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import message.ChatMessage;
import start.StartApp;

/** Video: the preview of a recorded clip sends it with its first frame (111); cancel sends nothing (222);
 * recording a clip and taking a picture in RecordVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Test
    public void doneSendsTheClipWithItsFrameAndCancelDoesNot() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        // Snapshot of the existing message ids, so waitForRows returns only the rows that appear
        // after it.
        Set<String> before = ChatActivityTest.ids(chat);
        // A 2048-byte file of zeros gives the clip a real path and size. The frame the test
        // expects comes from the registration below, not from these bytes.
        File clip = new File(chat.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // the device's decoder: the frame getFrameAtTime() answers for the clip (Robolectric keys it at 1 µs)
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // The preview reads the clip from the "path" extra; the same intent is reused for the
        // cancel run.
        Intent intent = new Intent(chat, VideoPreviewActivity.class).putExtra("path", clip.getPath());

        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.btn_done).performClick();
        // 111 is the confirmed-clip result. The message reaches the chat window separately, hence
        // the wait below.
        assertEquals(111, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        // Waits for one new row beyond the snapshot and takes it.
        ChatMessage sent = ChatActivityTest.waitForRows(chat, before, 1).get(0);
        // 14 is the video message type; pictures use 12.
        assertEquals(14, sent.msgType);
        assertEquals(clip.getPath(), sent.videoPath);
        // The frame registered above must have been written to a non-empty file at picPath.
        assertTrue("no frame at " + sent.picPath, new File(sent.picPath).length() > 0);

        // A second activity instance on the same intent exercises the other button.
        VideoPreviewActivity cancelled = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(222, shadowOf(cancelled).getResultCode());
        // After pending work runs, the rows new since the snapshot must still be only the one from
        // Done, proving cancel sent nothing.
        ChatActivityTest.settle();
        assertEquals(1, ChatActivityTest.waitForRows(chat, before, 0).size());
    }

    @Test
    public void cameraEntryExplainsAMissingPermissionThenOpensTheCamera() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        // dispatch picks the plus-panel function by its displayed label.
        String camera = chat.getString(R.string.xn_function_camera);
        PlusFunctionHandler.getInstance().dispatch(chat, camera);
        // Without CAMERA granted, dispatch shows an explanatory dialog and starts nothing.
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertTrue(ChatActivityTest.findByText(note.getWindow().getDecorView(), chat.getString(R.string.picture_note)) != null);
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        // The dialog's next-step button requests the permission with request code 1007.
        ChatActivityTest.findByText(note.getWindow().getDecorView(), "下一步").performClick();
        assertEquals(1007, shadowOf(chat).getLastRequestedPermission().requestCode);

        // Once granted, the same dispatch skips the note and starts RecordVideoActivity directly.
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        PlusFunctionHandler.getInstance().dispatch(chat, camera);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail; the camera entry must
        // explicitly turn recording off.
        assertEquals(false, started.getBooleanExtra("isSupportRecord", true));
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, started).setup().get();
        // The recorder must stay open after setup with the permission granted.
        assertEquals(false, record.isFinishing());
    }

    /** The video entry: holding the shoot button records (the start's phone gives camera, surface, recorder), the clip
     *  plays, Send sends it. */
    @Test
    @Config(shadows = StartApp.Recorder.class)
    public void heldShootButtonRecordsAClipThatPlaysAndReachesTheAgent() throws Exception {
        // The live server is needed because the last check reads what the agent received.
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatActivity chat = ChatActivityTest.open();
            // The conversation must exist before sending, or the clip would have no agent to
            // reach.
            ChatActivityTest.awaitConversation(server);
            Set<String> before = ChatActivityTest.ids(chat);
            // Recording needs both camera and microphone, granted before dispatch so
            // RecordVideoActivity is started at once.
            shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO);
            StartApp.camera();
            PlusFunctionHandler.getInstance().dispatch(chat, chat.getString(R.string.xn_function_video));
            RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            // Surfaces are prepared only after setup(), once the activity's decor view exists.
            StartApp.surfaces(record.getWindow().getDecorView());

            View shoot = record.findViewById(R.id.btn_shoot);
            long down = SystemClock.uptimeMillis();
            // ACTION_DOWN and ACTION_UP share one down time, as events of one gesture must; the
            // press starts recording.
            shoot.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            ChatFixture.settle(3000); // a clip of at least 1.5 s (the app's timer ticks on the wall clock)
            // The up event is stamped with the current uptime, so the press spans the settle
            // above.
            shoot.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            // A short settle lets recording stop and playback of the new clip begin.
            ChatFixture.settle(300);
            android.media.MediaPlayer player = camera.PlayerManager.getInstance().mediaPlayer;
            // The latest toast is in the message, so a failed recording reports its reason.
            assertTrue("no clip plays: " + ShadowToast.getTextOfLatestToast(), player != null && player.isPlaying());
            record.findViewById(R.id.btn_send).performClick();
            // Send finishes with the same 111 result the preview uses for a confirmed clip.
            assertEquals(111, shadowOf(record).getResultCode());
            ChatMessage sent = ChatActivityTest.waitForRows(chat, before, 1).get(0);
            assertEquals(14, sent.msgType);
            // A clip recorded for about three seconds is expected to exceed 10000 bytes.
            assertTrue(new File(sent.videoPath).length() > 10000);
            assertTrue("no frame at " + sent.picPath, new File(sent.picPath).length() > 0);
            // The match uses the clip's file name preceded by "/", searched for in the body of
            // each visitor message on the server.
            String name = "/" + new File(sent.videoPath).getName();
            // A null result means no visitor message on the server mentioned the file in time.
            assertNotNull("the clip did not reach the agent",
                    ChatActivityTest.awaitVisitorMessage(server, m -> m.body.toString().contains(name)));
        } finally {
            // Stopped in finally so the default ports are released even after a failure.
            server.stop();
        }
    }

    /** The camera entry: a tap on the shoot button takes a picture, Send sends it; leaving tells the recent-photo strip. */
    @Test
    @Config(shadows = StartApp.PhoneCamera.class)
    public void tappedShootButtonTakesAPictureThatIsSent() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        Set<String> before = ChatActivityTest.ids(chat);
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        StartApp.camera();
        PlusFunctionHandler.getInstance().dispatch(chat, chat.getString(R.string.xn_function_camera));
        // The controller is kept, not just the activity, so the screen can be driven through
        // pause, stop and destroy at the end.
        ActivityController<RecordVideoActivity> screen = Robolectric.buildActivity(RecordVideoActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        RecordVideoActivity record = screen.get();
        StartApp.surfaces(record.getWindow().getDecorView());
        View shoot = record.findViewById(R.id.btn_shoot);
        long down = SystemClock.uptimeMillis();
        // A 100 ms press, far shorter than the video test's hold, is a tap, and it takes a
        // picture.
        shoot.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shoot.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits up to 5 s for record.pictureBusy to turn true before pressing Send.
        ChatFixture.waitFor(() -> record.pictureBusy, 5000, "the picture");
        record.findViewById(R.id.btn_send).performClick();

        ChatMessage sent = ChatActivityTest.waitForRows(chat, before, 1).get(0);
        // 12 is the picture type; the captured image is read from filePath, not picPath.
        assertEquals(12, sent.msgType);
        assertTrue("no picture at " + sent.filePath, new File(sent.filePath).length() > 0);
        // A one-element array lets the lambda count. The listener is added only now, so only the
        // event from tearing down the screen is counted.
        final int[] events = {0};
        ui.phone.EventHub.getInstance(constant.ChatConstants.PHOTO_EVENT).addListener(chat,
                (code, params) -> events[0]++);
        // Taking the recorder through pause, stop and destroy must publish exactly one photo
        // event.
        screen.pause().stop().destroy();
        ChatFixture.waitFor(() -> events[0] == 1, 5000, "the photo event");
    }
}
