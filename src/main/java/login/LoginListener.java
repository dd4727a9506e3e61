package login;

/**
 * Result of an SDK init or login request: onSuccess, or onError with the error code (for example
 * 10002, 20003, 30001, 504).
 */
public interface LoginListener {

    void onSuccess();

    void onError(int errorCode);
}
