package session;

/**
 * Information about the current chat session that the SDK facade hands to its callers.
 */
public class SessionInfo {
    /**
     * Video profile of the session's video chat.
     */
    public int profile;

    public int getProfile() {
        return profile;
    }
}
