package cn.lorrolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import chat.plus.PlusFunctionHandler;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import message.ChatMessage;

/** Issue 8, video: the preview of a recorded clip sends it with its first frame (111); cancel sends nothing (222). */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Test
    public void doneSendsTheClipWithItsFrameAndCancelDoesNot() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        Set<String> before = ChatActivityTest.ids(chat);
        File clip = new File(chat.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // the device's decoder: the frame getFrameAtTime() answers for the clip (Robolectric keys it at 1 µs)
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(chat, VideoPreviewActivity.class).putExtra("path", clip.getPath());

        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.btn_done).performClick();
        assertEquals(111, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        ChatMessage sent = ChatActivityTest.waitForRows(chat, before, 1).get(0);
        assertEquals(14, sent.msgType);
        assertEquals(clip.getPath(), sent.videoPath);
        assertTrue("no frame at " + sent.picPath, new File(sent.picPath).length() > 0);

        VideoPreviewActivity cancelled = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(222, shadowOf(cancelled).getResultCode());
        ChatActivityTest.settle();
        assertEquals(1, ChatActivityTest.waitForRows(chat, before, 0).size());
    }

    @Test
    public void cameraEntryExplainsAMissingPermissionThenOpensTheCamera() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        String camera = chat.getString(R.string.xn_function_camera);
        PlusFunctionHandler.getInstance().dispatch(chat, camera);
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertTrue(ChatActivityTest.findByText(note.getWindow().getDecorView(), chat.getString(R.string.picture_note)) != null);
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        ChatActivityTest.findByText(note.getWindow().getDecorView(), "下一步").performClick();
        assertEquals(1007, shadowOf(chat).getLastRequestedPermission().requestCode);

        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        PlusFunctionHandler.getInstance().dispatch(chat, camera);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(false, started.getBooleanExtra("isSupportRecord", true));
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, started).setup().get();
        assertEquals(false, record.isFinishing());
    }
}
