package app.listener;

/**
 * Host observer of new agent messages (e.g. for its own badge or notification): sender, template
 * and agent, the message summary and time, the unread count, and whether it came from the host's
 * own key prefix.
 */
public interface MessageObserver {

    void onNewMessage(String fromId, String templateName, String waiterId, String fromName, String waiterIconUrl,
                      String desc, long msgTime, int unreadCount, boolean isHot);
}
