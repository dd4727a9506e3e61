package model;

/**
 * 历史会话列表的一项：会话id和开始时间。
 */
public class Conversation {
    public String conversationId;
    /**
     * Start time in milliseconds.
     */
    public long timestamp;
}
