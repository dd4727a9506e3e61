package app.callback;

import org.json.JSONObject;

/**
 * Message related callbacks.
 *
 */
public interface MessageListener {

    /**
     * Callbacks here mostly take the session id first. Check each signature, because several carry
     * a different id or none.
     */
    void onRobotMessage(String sessionId, String message);

    void onReset();

    void onConfig(JSONObject config);

    void onStatusMessage(String sessionId, String message, boolean show);

    void onSystemMessage(String sessionId, String message);

    void onInitialized();

    void onSettings(JSONObject settings);

    void onMessageReceived(String sessionId, String message);

    void onMessageSent(String sessionId, String messageId);

    void onMessageRead(String sessionId, String messageId);

    void onRecall(String sessionId, String messageId);

    /**
     * Keyed by message id only, with no session id, so a listener has to map the failed message
     * back to its session itself.
     */
    void onSendFailed(String messageId, int code, String reason);

    void onTyping(String sessionId, boolean typing, long time);

    void onCustomMessage(String sessionId, JSONObject content);

    void onSessionCreated(String sessionId);

    void onEvaluation(String sessionId, String content);

    void onLogout();

    void onTransfer(String sessionId, String targetId);

    void onQueue(String sessionId, int position, String message);

    void onInvitation(String sessionId, String message);

    void onWaiterJoined(String sessionId, String waiterId);

    void onWaiterLeft(String sessionId, String waiterId);

    void onLeaveMessage(String sessionId, String message);

    /**
     * Same connected flag and int code pair as ConnectionListener.onStateChanged.
     */
    void onConnectionChanged(boolean connected, int code);

    void onFileUploaded(String sessionId, String url);

    /**
     * The percentage arrives as a String, so parse it before comparing or doing arithmetic.
     */
    void onFileProgress(String sessionId, String percentage);

    void onKicked(String reason);

    void onError(String message);

    void onNotification(String title, String content);

    void onUnreadCount(String sessionId, int count, String message);

    void onUserInfo(String userId, String userName, String avatar);

}
