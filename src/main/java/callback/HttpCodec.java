package callback;

/**
 * Hands one result back to the caller.
 */
public interface HttpCodec<T> {
    void back(T value);
}
