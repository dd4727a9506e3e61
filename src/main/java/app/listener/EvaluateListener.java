package app.listener;

/**
 * Host hook for the host's own entries in the function menu (registered checked): the tapped
 * entry's title is passed here instead of opening a screen.
 */
public interface EvaluateListener {

    void onFunctionSelected(String function);
}
