package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ImConnection's routing of a send between the MQTT link and the HTTP link, by mode and link state. */
@RunWith(RobolectricTestRunner.class)
public class LinkChoiceTest {

    @Test
    public void mode0UsesMqttWhileUpAndHttpOtherwise() {
        Links l = new Links(0);
        l.conn.longConnected = true;
        l.conn.sendMessage(Links.chat("a"));
        l.conn.sendMessageWithFlag(Links.chat("b"), 1); // a flag forces HTTP
        l.conn.longConnected = false;
        l.conn.sendMessage(Links.chat("c"));
        assertEquals(Arrays.asList("long:a", "short:b", "short:c"), l.sent);
    }

    @Test
    public void mode0FailedMqttSendGoesOverHttpAndMarksMqttDown() {
        Links l = new Links(0);
        l.conn.longConnected = true;
        l.conn.onSendFailed(Links.chat("a"));
        assertFalse(l.conn.longConnected);
        l.conn.sendMessage(Links.chat("b"));
        assertEquals(Arrays.asList("short:a", "short:b"), l.sent);
    }

    @Test
    public void mode1SendsOverHttpOnlyAfterAHandshake() {
        Links l = new Links(1);
        l.conn.sendMessage(Links.chat("a")); // the refused handshake is tried again 3 s later, then it is sent
        assertEquals(2, l.handshakes);
        assertTrue(l.conn.httpConnected);
        l.conn.sendMessage(Links.chat("b")); // link up: no further handshake
        assertEquals(2, l.handshakes);
        assertEquals(Arrays.asList("short:a", "short:b"), l.sent);
        l.conn.disconnect(1);
    }

    @Test
    public void mode2UsesMqttEvenWhileDown() {
        Links l = new Links(2);
        l.conn.longConnected = false;
        l.conn.sendMessage(Links.chat("a"));
        l.conn.sendMessageWithFlag(Links.chat("b"), 1);
        assertEquals(Arrays.asList("long:a", "long:b"), l.sent);
    }
}
