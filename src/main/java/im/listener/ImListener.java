package im.listener;

import app.message4.NIMMessage;

/**
 * Receives what the IM connection reports: close, status events, the typing switch, server time,
 * downlink packets and send receipts. Implemented by ImController; ImConnectionManager forwards to
 * it.
 */
public interface ImListener {

    void disconnect();

    void notifyEvent(String event, int code);

    void setActive(boolean active);

    void syncServerTime(long timestamp);

    void sendPacket(NIMMessage pack);

    void subscribe(String sendstatus, boolean isSend, long msgId);
}
