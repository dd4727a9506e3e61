package app.listener;

/**
 * A co-browsing session the host runs beside the chat: ChatManager holds it while the chat is
 * open, and closes it when the conversation ends (ChatWindowPresenter.onSessionEnd).
 */
public interface CobrowseCallback {

    void close();
}
