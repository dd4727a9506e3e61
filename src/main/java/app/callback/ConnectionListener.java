package app.callback;

/**
 * Long connection related callbacks.
 *
 */
public interface ConnectionListener {

    void onConnected();

    /**
     * Same flag and code pair as MessageListener.onConnectionChanged.
     */
    void onStateChanged(boolean connected, int code);

    void onFailed(String message);

}
