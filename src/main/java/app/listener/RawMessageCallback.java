package app.listener;

/**
 * Host hook that receives every incoming chat message as its raw JSON.
 */
public interface RawMessageCallback {

    void onRawMessage(String json);
}
