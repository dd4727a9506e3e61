package app.callback;

/**
 * One abstract method only, so a lambda can implement it.
 */
public interface StatusListener {

    /**
     * status change
     *
     * @param result new status
     * @param error  error code
     */
    void onChanged(boolean result, int error);

}
