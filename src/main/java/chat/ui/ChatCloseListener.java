/*
 * Declares one no-argument callback that implementers supply.
 */
package chat.ui;

public interface ChatCloseListener {
    void onNotifyCloseChatActivity();
}
