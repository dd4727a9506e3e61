package callback;

/**
 * Told when an overlay has been closed.
 */
public interface CloseCallback {
    void onClose();
}
