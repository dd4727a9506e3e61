/*
 * Covers picture sending end to end against a local ChatServer. pickAndSend follows the plus-panel
 * entry to ShowAlbumActivity, checks that the activity fires a system pick, feeds it a generated
 * PNG and reads the new chat row. The strip test seeds a Gallery provider with two JPEGs and sends
 * one through the recent-photo strip. The remaining tests cover a cancelled pick, a result without
 * data, and compressImage on a file that does not decode.
 */
package cn.lorrolor.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import chat.plus.PlusFunctionHandler;
import chatserver.ChatServer;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import cn.lorrolor.uiview.CameraSelectView;
import message.ChatMessage;
import start.Gallery;

/**
 * Pictures: the plus panel's picture entry opens the album; a picked picture is compressed and sent; a photo
 * of the phone's gallery is sent from the recent-photo strip.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAlbumActivityTest {

    @Test
    public void pickedPictureIsSentAsARowAndReachesTheAgent() throws Exception {
        // The finally block stops the server even when an assertion or a timeout fails inside.
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            final ChatMessage sent = pickAndSend(server);
            // The row's local copy and the uploaded URL share a file name, so matching on "/" plus
            // that name ties the agent's message to this exact picture.
            final String name = new File(sent.filePath).getName();
            assertNotNull("the picture did not reach the agent", ChatActivityTest.awaitVisitorMessage(server,
                    m -> m.body.has("url") && m.body.get("url").getAsString().endsWith("/" + name)));
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheRecentStripReachesTheAgent() throws Exception {
        // Registering Gallery under the MediaStore authority routes the strip's media queries to
        // it. The two files written into its folder make the expected photo count exactly 2.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        for (String name : new String[] {"beach.jpg", "sea.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(Gallery.folder(), name))) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            ChatActivityTest.login();
            ChatActivity chat = ChatActivityTest.open();
            ChatActivityTest.awaitConversation(server);
            CameraSelectView strip = chat.findViewById(R.id.xn_camera_select);
            // photos stays null until loading finishes, so the loop settles up to 100 times before
            // the size check.
            for (int i = 0; i < 100 && strip.photos == null; i++) {
                ChatActivityTest.settle();
            }
            assertEquals(2, strip.photos.size());
            AdapterView<?> list = chat.findViewById(R.id.xn_list_photo);
            ChatActivityTest.tapGrid(chat, R.string.xn_function_album);
            ChatActivityTest.settle();
            // each photo takes its row's own width, so both stand side by side and the second can be picked
            assertEquals(2, list.getChildCount());
            // Passing position 1 picks the second photo. The counter label below must then read
            // one selected.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(chat.getString(R.string.xn_camera_select, 1), ((TextView) chat.findViewById(R.id.xn_tv_select_num)).getText().toString());
            strip.findViewById(R.id.xn_btn_send).performClick();
            assertNotNull("the photo did not reach the agent", ChatActivityTest.awaitVisitorMessage(server,
                    m -> m.body.has("url") && m.body.get("url").getAsString().endsWith(".jpg")));
        } finally {
            server.stop();
        }
    }

    /**
     * Ids are snapshotted before the dispatch so that waitForRows sees only the row this send
     * adds. Robolectric records started activities instead of running them, so each one is built
     * by hand from its recorded intent.
     */
    ChatMessage pickAndSend(ChatServer server) throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        ChatActivityTest.awaitConversation(server);
        Set<String> before = ChatActivityTest.ids(chat);
        // The plus-panel handler is dispatched by the entry's label text, the same string the
        // panel shows.
        PlusFunctionHandler.getInstance().dispatch(chat, chat.getString(R.string.xn_function_picture));
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowAlbumActivity.class.getName(), album.getComponent().getClassName());

        ShowAlbumActivity activity = Robolectric.buildActivity(ShowAlbumActivity.class, album).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning a file URI for the pick must finish the album screen and hand the picture to
        // the chat.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(activity.isFinishing());

        ChatMessage sent = ChatActivityTest.waitForRows(chat, before, 1).get(0);
        // The type values here are the ones the chat stores for a sent picture. The copy must be
        // non-empty and a thumbnail file must exist.
        assertEquals(12, sent.msgType);
        assertEquals(1, sent.superMsgType);
        assertTrue("no copy at " + sent.filePath, new File(sent.filePath).length() > 0);
        assertNotNull(sent.thumbPath);
        assertTrue(new File(sent.thumbPath).exists());
        return sent;
    }

    @Test
    public void cancelledPickSendsNothing() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        Set<String> before = ChatActivityTest.ids(chat);
        // No server and no launching intent are needed: the album starts its pick on creation
        // either way.
        ShowAlbumActivity activity = Robolectric.buildActivity(ShowAlbumActivity.class).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        ChatActivityTest.settle();
        // A count of 0 asks waitForRows for no new rows, so any row added after the cancel fails
        // the equality.
        assertEquals(0, ChatActivityTest.waitForRows(chat, before, 0).size());
    }

    @Test
    public void pickWithoutAPictureClosesTheAlbum() throws Exception {
        ShowAlbumActivity activity = Robolectric.buildActivity(ShowAlbumActivity.class).setup().get();
        // An OK result whose intent carries no data must still close the album.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }

    /** A picked file of 100 KB or more that is no picture is kept as it is instead of crashing the compression. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFileThatIsNoPictureIsKeptAsItIs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Two hundred kilobytes of zeros exceed the 100 KB threshold but do not decode as an
            // image, so compressImage must return the input path unchanged.
            out.write(new byte[200 * 1024]);
        }
        assertEquals(picked.getPath(), image.ImageUtils.compressImage(picked.getPath()));
    }
}
