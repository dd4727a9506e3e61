package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lifecycle2.TaskScheduler;
import app.message4.MessageManager;
import app.message4.NIMMessage;
import messages.SessionProto;

/**
 * MessageManager's tracking of a send: without a type-5 receipt it is resent (5 s: MQTT, later
 * bands: by mode) and reported failed at 60 s; a receipt that arrives over MQTT clears it.
 * The checker runs on the wall clock, so each step back-dates the send and runs the checker once.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    static void age(MessageManager mm, String id, long ms) {
        NIMMessage m = mm.pendingMessages.get(id);
        m.setExpire(System.currentTimeMillis() - ms);
        mm.timeoutTask.run();
    }

    static List<String> only(List<String> list, String id) {
        List<String> out = new ArrayList<>();
        synchronized (list) {
            for (String s : list) if (s.endsWith(":" + id) || s.startsWith(id + "=")) out.add(s);
        }
        return out;
    }

    static boolean await(long ms, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (done.call()) return true;
        }
        return false;
    }

    @Test
    public void unansweredSendIsResentThenFailedAt60s() {
        Links l = new Links(0);
        l.conn.longConnected = true;
        MessageManager mm = l.conn.messageManager;
        mm.storeAndSend(Links.chat("m1"));
        TaskScheduler.unschedule(mm.timeoutTask); // the test runs the checker itself
        age(mm, "m1", 3000);  // too early: nothing
        age(mm, "m1", 6000);  // 5 s: again over MQTT
        l.conn.longConnected = false;
        age(mm, "m1", 12000); // 10 s: by mode (MQTT down: HTTP)
        assertEquals(Arrays.asList("long:m1", "long:m1", "short:m1"), only(l.sent, "m1"));
        assertTrue(l.results.isEmpty());
        age(mm, "m1", 60000);
        assertEquals(Collections.singletonList("m1=false"), l.results);
        assertTrue(mm.pendingMessages.isEmpty());
    }

    @Test
    public void receiptOverMqttClearsTheSend() throws Exception {
        Links l = new Links(0);
        l.conn.longConnected = true;
        MessageManager mm = l.conn.messageManager;
        mm.storeAndSend(Links.chat("m2"));
        TaskScheduler.unschedule(mm.timeoutTask);
        SessionProto.Envelope receipt = SessionProto.Envelope.newBuilder().setMessageId("r1").setType(5)
                .setOrderMessage(SessionProto.Envelope.OrderMessage.newBuilder().setTargetid("m2").setVersionid(41))
                .build();
        l.conn.longConnection.onMessageArrived("c/im/kf_1/message/visitor1/" + l.conn.clientId,
                new MqttMessage(receipt.toByteArray()));
        assertTrue(await(3000, () -> !l.results.isEmpty()));
        assertEquals(Collections.singletonList("m2=true"), l.results);
        assertTrue(mm.pendingMessages.isEmpty());
        mm.timeoutTask.run(); // nothing left to resend
        assertEquals(Collections.singletonList("long:m2"), only(l.sent, "m2"));
    }
}
