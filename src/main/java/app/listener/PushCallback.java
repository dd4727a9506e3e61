package app.listener;

/**
 * Host hook for the hyper-media events the chat pushes to the app (ChatManager.onHyperEvent); when
 * none is set ChatManager handles the event itself.
 */
public interface PushCallback {

    void onEvent(String event);
}
