package app.listener;

/**
 * Host hook told when the chat's connection comes up.
 */
public interface LifecycleListener {

    void onConnect();
}
