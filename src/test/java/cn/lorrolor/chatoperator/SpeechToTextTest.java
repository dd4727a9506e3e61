/*
 * Checks that the talk button starts the shared recogniser returned by SpeechRecognizerFactory and
 * that tapping the emoji button on the same input bar stops it.
 */
package cn.lorrolor.chatoperator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import speech.SpeechRecognizerFactory;

/** Speech-to-text: the talk button starts the recogniser listening; any other input-bar tap stops it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {

    @Test
    public void talkButtonStartsListeningAndAnotherTapStopsIt() {
        // Granting RECORD_AUDIO before the window opens lets the permission check pass without a
        // dialog, so the click reaches the recogniser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = ChatActivityTest.open();
        chat.findViewById(R.id.btn_stt_direct).performClick();
        assertTrue(SpeechRecognizerFactory.getRecognizer().isListening());
        chat.findViewById(R.id.iv_emoji).performClick();
        assertFalse(SpeechRecognizerFactory.getRecognizer().isListening());
    }
}
