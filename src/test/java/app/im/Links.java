/*
 * Builds an ImConnection for a test and swaps its long and short links for subclasses that record
 * each send in sent instead of reaching a server. The connection's listener records each send
 * result in results, so a test can tell which link carried a message and how it was reported. The
 * short link's handshake is refused a set number of times before it succeeds. chat builds a type
 * 6, subtype 11 message with the given id.
 */
package app.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import app.connection.ShortConnection;
import app.message4.NIMMessage;
import model.NimClientConfig;

/** An ImConnection whose two links record what is sent over them instead of reaching a server. */
class Links {
    /**
     * Synchronized wrappers, so that adds from other threads and the test's reads do not race;
     * callers that iterate must hold the list's lock.
     */
    final List<String> sent = Collections.synchronizedList(new ArrayList<String>()); // "long:id" / "short:id"
    final List<String> results = Collections.synchronizedList(new ArrayList<String>()); // "id=true|false"
    int handshakesRefused = 1; // how many short handshakes are refused (3) before one succeeds (2)
    int handshakes;
    final ImConnection conn;

    Links(int mode) {
        NimClientConfig config = new NimClientConfig();
        config.setConnectionType(mode);
        config.setAppKey("kf_1");
        config.setUserId("visitor1");
        config.setVersion("V_3_3_0");
        config.setMqttBrokerUrl("tcp://127.0.0.1:1");
        config.setMqttClientId("AD_testV_3_3_0");
        conn = new ImConnection(config, new ConnectionListener() {
            public void onClosed() { }
            public void onTypingSwitch(boolean on) { }
            public void onServerTime(long serverTime) { }
            public void onMessage(NIMMessage message) { }
            public void onMessageSendResult(String messageId, boolean success, long serverMsgTime) {
                results.add(messageId + "=" + success);
            }
            public void onDisconnect(String appKey, int errorCode) { }
            public void onReset() { }
            public void onConnectStateChanged(boolean b) { }
        });
        // The links are replaced after the ImConnection is built, because they take its clientId
        // and the connection itself; assigning the fields sends later traffic through these
        // overrides.
        conn.longConnection = new app.im2.ImConnection(config, conn.clientId, conn) {
            @Override
            public void sendMessage(NIMMessage m) {
                sent.add("long:" + m.getMessageId());
            }
        };
        conn.shortConnection = new ShortConnection(config, conn) {
            @Override
            public void sendMessage(int pushType, String id, JSONObject data) {
                sent.add("short:" + id);
            }

            @Override
            public int handshake(JSONObject data) {
                // handshakes counts every call: with handshakesRefused 1, the first call (0 < 1)
                // returns 3 and the second (1 < 1 is false) succeeds.
                if (handshakes++ < handshakesRefused) {
                    return 3;
                }
                // The listener hears of an empty result before 2 is returned.
                listener.onHandshakeResult(new JSONObject());
                return 2;
            }
        };
    }

    static NIMMessage chat(String id) {
        NIMMessage m = new NIMMessage();
        m.setMessageType(6);
        m.setSubType(11);
        m.setMessageId(id);
        m.setContentString("{\"m\":2001}");
        return m;
    }
}
