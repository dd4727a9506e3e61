package app.listener;

/**
 * The host's chat configuration as ChatManager keeps it (ChatManager.getChatConfig). The chat
 * code only hands it back to the host; what it carries is the host's.
 */
public interface ChatConfig {
}
