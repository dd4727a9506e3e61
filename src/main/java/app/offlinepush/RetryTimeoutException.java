package app.offlinepush;

/**
 * A push report whose retry window is over: the scheduler does not report it again.
 */
public class RetryTimeoutException extends Exception {

    public RetryTimeoutException(String message) {
        super(message);
    }
}
