/*
 * Holds the integer command codes of the chat protocol as public static fields, grouped roughly by
 * their leading digit. The class has no methods, and no logic here maps a code to a builder.
 */
package app.chat.payload;

public class CommandCodes {
    /**
     * These fields are static but not final, so any code can reassign a command code at runtime,
     * and every later reader sees the new value.
     */
    public static int cmdTaskOperation = 5020;
    public static int cmdTaskStatus = 5021;
    public static int cmdTaskCreate = 5026;
    /**
     * Numeric order is not kept within a group; this 5014 sits among the 502x task codes.
     */
    public static int cmdTaskUpdate = 5014;
    public static int cmdEvaluationInvitation = 5031;

    public static int cmdChatStart = 6000;
    public static int cmdChatEnd = 6001;
    public static int cmdChatSync = 6201;
    public static int cmdChatStatus = 6002;

    public static int cmdVideoInvitation = 6301;
    public static int cmdVideoRecall = 6302;
    public static int cmdUserNotify = 6303;

    /**
     * The message codes cover the 2xxx and 3xxx ranges, and several later groups continue in the
     * 3xxx range.
     */
    public static int cmdMessageSend = 2002;
    public static int cmdMessageRead = 3003;
    public static int cmdChatMessage = 3006;
    public static int cmdMessageStatus = 3007;
    public static int cmdMessageQuery = 3106;
    public static int cmdMessageReceipt = 3016;
    public static int cmdChatRequest = 3018;
    public static int cmdChatCancel = 3019;

    public static int cmdSubMessage = 3203;
    public static int cmdEvaluation = 3204;

    public static int cmdSummary = 3202;

    public static int cmdTransfer = 3101;
    public static int cmdTransferOperation = 3102;

    public static int cmdHeartbeat = 3020;

    public static int cmdRobotMessage = 3301;
    public static int cmdRobotReply = 3302;

    public static int cmdGroupList = 5000;
    public static int cmdConversationInfo = 5001;
    public static int cmdSyncRequest = 5002;
    public static int cmdAgentMessage = 5003;
    public static int cmdNoticeRequest = 5004;
    public static int cmdMemberStatus = 5006;
    public static int cmdConversationEnd = 5007;
    public static int cmdConfigResult = 5008;
    public static int cmdLineStatus = 5010;
    public static int cmdQueueResult = 5012;
}
