package app.listener;

/**
 * What the chat screen hears from ChatManager (set with ChatManager.setUiCallback): an agent's video
 * invitation, the agent's answer to a video call (sendSurveyEvent: the recall's operation and
 * description) and links to open, plus retries and system messages, which a screen may leave alone.
 */
public interface EventObserver {

    void onVideoWaiting(int type, String str);

    void sendSurveyEvent(int action, String value);

    void launchLink(String type, String link);

    default void onRetry(int errorCode, String json) {
    }

    default void onSystemMessage(String msgType, String desc) {
    }
}
