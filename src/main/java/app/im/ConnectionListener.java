package app.im;

import app.message4.NIMMessage;

/**
 * IM 监听
 */
public interface ConnectionListener {
    /**
     * IM 关闭
     */
    void onClosed();

    void onTypingSwitch(boolean on);

    void onServerTime(long serverTime);

    void onMessage(NIMMessage message);

    /**
     * The receipt of a sent message: success with the server's time, or failure after the resends.
     */
    void onMessageSendResult(String messageId, boolean success, long serverMsgTime);
    /**
     * ImConnection.disconnect passes code 20, except when reason is 1.
     */
    void onDisconnect(String appKey, int errorCode);

    void onReset();

    /**
     * true when either the long or the short link is up.
     */
    void onConnectStateChanged(boolean connected);
}
