package tracker;

/**
 * Tracks the chat window's current visit: ChatWindowPresenter resets it whenever a chat window is
 * created, so the visit's start time always refers to the window on screen.
 */
public class SessionTracker {

    private static final SessionTracker INSTANCE = new SessionTracker();

    /**
     * When the current chat window visit started, in milliseconds; 0 before the first reset.
     */
    private long startTime;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new visit from now.
     */
    public synchronized void reset() {
        startTime = System.currentTimeMillis();
    }
}
