package app.listener;

/**
 * Host hook for http links the chat opens (ChatManager.onUrlClick).
 */
public interface UrlCallback {

    void onUrlClick(String url);
}
