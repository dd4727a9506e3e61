package app.listener;

/**
 * What the chat screen hears from ChatManager (set with ChatManager.setUiCallback): video waiting,
 * survey events and links to open, plus errors, retries and system messages, which a screen may
 * leave alone.
 */
public interface EventObserver {

    void onVideoWaiting(int type, String str);

    void sendSurveyEvent(int action, String value);

    void launchLink(String type, String link);

    default void onError(int errorCode, String json) {
    }

    default void onRetry(int errorCode, String json) {
    }

    default void onSystemMessage(String msgType, String desc) {
    }
}
