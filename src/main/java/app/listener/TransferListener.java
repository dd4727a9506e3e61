package app.listener;

/**
 * Host hook told when a text message's send has finished (ChatManager reports a result for it,
 * whether the server confirmed it or it failed), with the text.
 */
public interface TransferListener {

    void onSendResult(boolean finished, String text);
}
