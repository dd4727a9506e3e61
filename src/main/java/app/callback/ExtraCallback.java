package app.callback;

/**
 * Host hook holding extra (host-side) caches of the chat; cleared with the SDK's caches.
 */
public interface ExtraCallback {

    void clear();
}
