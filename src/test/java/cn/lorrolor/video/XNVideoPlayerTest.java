/*
 * Serves a 4096-byte clip from a JDK HttpServer on a loopback port and shows it as a received
 * video in the chat window. It then follows the play tap into XNVideoPlayer. The player must fetch
 * the clip to a local file, give that file's path to its VideoView and start it. The downloaded
 * bytes are compared with the served ones.
 */
package cn.lorrolor.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.lorrolor.xnchatui.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import message.ChatMessage;

/** Video: tapping a received video opens the player, which downloads the clip and plays the copy. */
@RunWith(RobolectricTestRunner.class)
public class XNVideoPlayerTest {

    @Test
    public void receivedVideoIsDownloadedAndPlayed() throws Exception {
        // Only used for the byte-for-byte comparison at the end, so zeros are enough.
        final byte[] clip = new byte[4096];
        // Port 0 lets the system pick a free port, which is read back when building the URL;
        // backlog 0 means the default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Declares the exact body length and closes the exchange, so the client receives a
        // complete response.
        http.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        http.start();
        try {
            ChatActivity chat = ChatActivityTest.open();
            ChatMessage video = new ChatMessage();
            video.msgID = "vd1";
            // 14 is the video message type, with super type 2.
            video.msgType = 14;
            video.superMsgType = 2;
            video.sourceUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/clip.mp4";
            // The thumbnail is fetched from the same URL; no separate image is served.
            video.thumbUrl = video.sourceUrl;
            video.msgContent = "clip.mp4";
            // show returns the row's view, so its play icon can be tapped directly.
            ChatActivityTest.show(chat, video).findViewById(R.id.iv_play).performClick();
            Intent intent = shadowOf(chat).getNextStartedActivity();
            assertEquals(XNVideoPlayer.class.getName(), intent.getComponent().getClassName());

            XNVideoPlayer player = Robolectric.buildActivity(XNVideoPlayer.class, intent).setup().get();
            VideoView view = player.findViewById(R.id.vv_videoplayer);
            // The path is set only after the download finishes. Each round advances the main
            // looper 50 ms and sleeps 10 ms of real time, for up to 10 s.
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf(view).getVideoPath() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            String played = shadowOf(view).getVideoPath();
            // The played path must be a local file holding exactly the served bytes.
            assertArrayEquals(clip, Files.readAllBytes(new File(played).toPath()));
            // START means start() was called on the view after the path was set.
            assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            http.stop(0);
        }
    }
}
