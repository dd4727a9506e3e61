package app.listener;

/**
 * A form the host shows for the chat; ChatManager holds it while the chat window is open and lets
 * go of it when the window closes.
 */
public interface FormCallback {
}
