package app.chat.model;

/**
 * 已咨询列表的一行：一个接待组(模板)最后一条消息、客服和未读数。
 */
public class ChatMessage2 {
    public String templateId;
    public String templateName;
    public String templateIcon;
    public String waiterId;
    public String waiterName;
    public String lastMsgText;
    public long lastMsgTime;
    /**
     * Unread count as stored in the database, a decimal string such as "3".
     */
    public String unreadCount;
    /**
     * Set when the template belongs to the current sdk key prefix.
     */
    public boolean highlighted;
}
