package app.listener;

/**
 * Host hook for a long press on a text row: position and text; when set, the SDK's copy pop-up is
 * not shown.
 */
public interface VideoListener {

    void onMessageLongClick(int position, String content);
}
