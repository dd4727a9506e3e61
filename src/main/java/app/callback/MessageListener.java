package app.callback;

import org.json.JSONObject;

/**
 * Message related callbacks.
 *
 */
public interface MessageListener {

    /**
     * Downlink commands, as ImSessionManager dispatches them: the first argument is the site id
     * (or the message id, for receipts), the second the command's JSON ({head, body}).
     */
    void onRoomUpdate(String siteId, String jsonString); // 5003 agent message, 3006

    void onConversationInfo(String siteId, String jsonString, boolean isNewConversation); // 5001

    void onGroupList(String siteId, String jsonString); // 5000

    void onMemberStatus(String siteId, String jsonString); // 5006 member status

    void onConversationTerminated(String siteId, String jsonString); // 5007

    void onQueueUpdate(String siteId, String jsonString); // 5004 typing preview

    void onLineStatus(String siteId, String jsonString); // 5010 queue

    void notifyMessageRead(String siteId, String jsonString); // 5008

    void onEvaluationInvitation(String siteId, String jsonString); // 5031

    void onRetryResult(String siteId, String jsonString); // 6201

    void onFriendRequest(String siteId, String jsonString); // 5002

    void onCoopRequest(String siteId, String jsonString); // 6000 co-op request

    void handleCloseCoop(String siteId, String jsonString); // 6001

    void sendMessageResult(String siteId, String jsonString); // 5020

    void notifyAgentJoin(String siteId, String jsonString); // 5021, 6002

    void onTransferResult(String siteId, String jsonString); // 5026

    void onVideoInvitation(String siteId, int taskType, String description); // 6301 video request

    void onVideoRecall(String siteId, int operation, String description); // 6302 video recall

    void onSystemEvent(String siteId, String userId, String description); // 6303

    void onSystemNotice(String siteId, JSONObject body); // 5050

    void onMessageNotify(String jsonString); // 5012

    void handlePacket(JSONObject body); // 3101

    void handleConfig(JSONObject body); // 3102

    /**
     * Receipt of a sent message: success, and the server's time of it.
     */
    void onSendResult(String msgId, boolean isSuccess, long serverTime);

    void onFileProgress(String msgId, int progress, String percent);

    void onSessionState(boolean connected, int connectCount);

    void onConnected();

    void onConversationEnd();

    /**
     * The chat-window settings were (re)applied.
     */
    void onServerPush();

    void onHyperEvent(String event);

    void onUrlClick(String url);

}
