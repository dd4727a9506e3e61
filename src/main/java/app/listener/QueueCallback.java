package app.listener;

/**
 * Host hook for new agent messages while the chat is not in front (ChatManager.setQueueCallback):
 * sender or template, sender's name, message summary, time, unread count, and whether it came from
 * the host's own key prefix.
 */
public interface QueueCallback {

    void onQueueState(String fromId, String fromName, String desc, long msgTime, int unreadCount, boolean isHost);
}
