/*
 * Drives the chat window under Robolectric to test voice messages. touch sends one synthetic press
 * or release to a view. talk holds the record button while writing bytes into the recorder's file,
 * as a microphone would. The tests check the row that is sent, that a 0 ms hold sends nothing,
 * that the input grid still answers afterwards, and that tapping a received voice downloads it
 * from a local HTTP server, plays it, and ends each player.
 */
package app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorrolor.xnchatui.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import app.chat.ChatSdk;
import app.chat.adapter.ChatMessageHelper;
import app.chat.input.InputState;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import message.ChatMessage;

/** Voice: hold-to-talk on the input bar sends the recording; tapping a received voice downloads and plays it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    /**
     * Down time and event time are both now, the point (10, 10) lies inside the view, and
     * metaState is 0.
     */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Presses the talk button, lets the microphone (the host: Robolectric writes nothing) fill the file, releases. */
    static String talk(ChatActivity chat, long holdMs) throws Exception {
        View talk = chat.findViewById(R.id.btn_voice_record);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The path is read after ACTION_DOWN, once the record session exists. The casts expect
        // talkHelper to be a VoicePresenter whose controller is a RecordSession.
        String path = ((RecordSession) ((VoicePresenter) chat.chatOperator.talkHelper).controller).filePath;
        // The file is filled before the hold, so it has content when ACTION_UP ends the recording.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(new byte[600]);
        }
        // A real-time sleep, because the hold's length decides the outcome: 1100 ms gives the
        // duration of 1 checked below, and 0 ms gives a recording that is dropped.
        Thread.sleep(holdMs);
        touch(talk, MotionEvent.ACTION_UP);
        return path;
    }

    @Test
    public void holdToTalkSendsTheRecordingAndDropsAShortOne() throws Exception {
        // Microphone permission and mounted storage are set before the window opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = ChatActivityTest.open();
        // The row ids present before the send, so waitForRows can pick out the new ones.
        Set<String> before = ChatActivityTest.ids(chat);

        String path = talk(chat, 1100);
        List<ChatMessage> rows = ChatActivityTest.waitForRows(chat, before, 1);
        assertEquals(1, rows.size());
        ChatMessage sent = rows.get(0);
        // 13 is the message type both tests use for voice. superMsgType is 1 for this sent row and
        // 2 for the received one below.
        assertEquals(13, sent.msgType);
        assertEquals(1, sent.superMsgType);
        assertEquals(path, sent.filePath);
        assertTrue(path.startsWith(ChatSdk.getSession().audiodir) && path.endsWith(".amr"));
        assertEquals(1f, sent.duration, 0f);

        talk(chat, 0);
        ChatActivityTest.settle();
        // Still one new row: the 0 ms hold added nothing.
        assertEquals(1, ChatActivityTest.waitForRows(chat, before, 0).size());
    }

    /** The input bar's grid answers taps again once a voice message is recorded. */
    @Test
    public void theGridAnswersAfterAVoiceMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = ChatActivityTest.open();
        talk(chat, 1100);
        ChatActivityTest.settle();
        ChatActivityTest.tapGrid(chat, R.string.xn_function_emoji);
        assertEquals(InputState.EMOJI, chat.chatOperator.currentMode);
    }

    @Test
    public void tappedVoiceIsDownloadedAndPlayed() throws Exception {
        final byte[] audio = "#!AMR\n-received-voice".getBytes("UTF-8");
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v.amr", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        http.start();
        try {
            // Every source Robolectric's MediaPlayer opens reports a 2000 ms duration and no
            // preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            ChatActivity chat = ChatActivityTest.open();
            ChatMessage voice = new ChatMessage();
            voice.msgID = "v1";
            voice.msgType = 13;
            voice.superMsgType = 2;
            // thumbUrl is the download source, and msgContent becomes the local file name checked
            // at audiodir/v1.amr.
            voice.thumbUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/v.amr";
            voice.msgContent = "v1.amr";
            voice.duration = 2;
            ChatActivityTest.show(chat, voice).findViewById(R.id.rl_contaner).performClick();

            ChatMessageHelper helper = chat.messageAdapter.itemHelper;
            long end = System.currentTimeMillis() + 10000;
            // Advances the main looper 50 ms at a time, with a short real sleep for the download
            // thread, for up to 10 s until playback starts.
            while (!helper.playing && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            File local = new File(ChatSdk.getSession().audiodir, "v1.amr");
            assertTrue("not playing", helper.playing);
            assertEquals(local.getPath(), new File(helper.playingPath).getPath());
            // The downloaded file must match the served bytes exactly.
            assertArrayEquals(audio, Files.readAllBytes(local.toPath()));

            // playing again releases the first player; the window's end releases the last
            MediaPlayer first = helper.mediaPlayer;
            Thread.sleep(600); // past the rapid-click guard
            // Plays the same file again, which must end the first player and keep playing.
            helper.playVoice(helper.playingSide, helper.playingPath, helper.voiceImageView);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            assertTrue(helper.playing);
            // Tearing the window down must end the player that is current at that point.
            ChatActivityTest.opened.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(helper.mediaPlayer).getState());
        } finally {
            // stop(0) closes the server without waiting for exchanges to finish.
            http.stop(0);
        }
    }
}
