package app.callback;

/**
 * Long connection related callbacks.
 *
 */
public interface ConnectionListener {

    void onConnected();

    /**
     * Same flag and code pair as MessageListener.onSessionState.
     */
    void onStateChanged(boolean connected, int code);

    /**
     * Raw downlink text (operator mode).
     */
    void onText(String text);

}
