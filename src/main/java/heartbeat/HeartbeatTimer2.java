package heartbeat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.im.ImConnection;
import app.message4.MessageManager;
import app.message4.NIMMessage;
import logging.Logger;
import model.NimClientConfig;

/**
 * Per-session receive state of the message layer: the last version/receive time (sent as
 * lastVersion in keep-alives), the receipts (type 5, versionid = the received version) for
 * downlink messages, and the link state (0 = idle, 1 = waiting for an answer).
 */
public class HeartbeatTimer2 {

    public NimClientConfig config;
    public String clientId;
    public ImConnection connection;
    public MessageManager manager;

    public volatile long lastReceiveTime;
    public volatile int state;
    public volatile boolean running;

    /**
     * Versions already acknowledged on the current link.
     */
    public final Set<Long> acked = Collections.synchronizedSet(new LinkedHashSet<Long>());

    public HeartbeatTimer2(NimClientConfig config, String clientId, ImConnection connection, MessageManager manager) {
        this.config = config;
        this.clientId = clientId;
        this.connection = connection;
        this.manager = manager;
    }

    /**
     * @param version the last version the server reported in the handshake
     */
    public void start(long version) {
        running = true;
        state = 0;
        if (version > lastReceiveTime) {
            lastReceiveTime = version;
        }
    }

    public void stop() {
        running = false;
        state = 0;
    }

    /**
     * The previous link is gone: its receipts are forgotten and nothing is waiting any more.
     */
    public void disconnect() {
        acked.clear();
        state = 0;
    }

    /**
     * Sends the receipt of a downlink message of the given version, once per version.
     */
    public void ack(long version) {
        if (!running || !acked.add(version)) {
            return;
        }
        if (acked.size() > 500) {
            synchronized (acked) {
                acked.remove(acked.iterator().next());
            }
        }
        NIMMessage receipt = new NIMMessage();
        receipt.setMessageType(NIMMessage.MESSAGE_TYPE_MESSAGE);
        receipt.setMessageId(version + "ack");
        receipt.setFromUser(config.getUserId());
        receipt.setVersionId(version);
        receipt.setContentString("");
        receipt.setContent("");
        Logger.tag("IMCC-消息").log("回执 version: %s", version);
        connection.sendMessage(receipt);
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
        state = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
