package app.chat.payload;

/**
 * These fields are not final, so they are not compile-time constants: they cannot serve as switch
 * case labels, and any code can reassign them for every reader.
 */
public class CommandCodes {
    public static int cmdTaskOperation = 5020;
    public static int cmdTaskStatus = 5021;
    public static int cmdTaskCreate = 5026;
    public static int cmdTaskUpdate = 5014;
    public static int cmdTaskTarget = 5031;

    public static int cmdChatStart = 6000;
    public static int cmdChatEnd = 6001;
    public static int cmdChatSync = 6201;
    public static int cmdChatStatus = 6002;

    public static int cmdUserTransfer = 6301;
    public static int cmdUserRecall = 6302;
    public static int cmdUserNotify = 6303;

    public static int cmdMessageSend = 2002;
    public static int cmdMessageRead = 3003;
    public static int cmdMessageRecall = 3006;
    public static int cmdMessageStatus = 3007;
    public static int cmdMessageQuery = 3106;
    public static int cmdMessageReceipt = 3016;
    public static int cmdChatRequest = 3018;
    public static int cmdChatCancel = 3019;

    public static int cmdSubMessage = 3203;
    public static int cmdSubAck = 3204;

    public static int cmdSubQuery = 3202;

    public static int cmdUserOnline = 3101;
    public static int cmdUserOffline = 3102;

    public static int cmdHeartbeat = 3020;

    public static int cmdRobotMessage = 3301;
    public static int cmdRobotReply = 3302;

    public static int cmdAuthRequest = 5000;
    public static int cmdAuthResult = 5001;
    public static int cmdSyncRequest = 5002;
    public static int cmdSyncResult = 5003;
    public static int cmdNoticeRequest = 5004;
    public static int cmdNoticeResult = 5006;
    public static int cmdConfigRequest = 5007;
    public static int cmdConfigResult = 5008;
    public static int cmdQueueRequest = 5010;
    public static int cmdQueueResult = 5012;
}
