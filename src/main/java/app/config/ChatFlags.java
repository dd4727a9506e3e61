package app.config;

/**
 * Process-wide state of the chat SDK's setup: initialized once the skin assets are in place,
 * ready once the SDK can open the chat.
 */
public class ChatFlags {

    public static volatile boolean initialized;
    public static volatile boolean ready;

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static boolean isReady() {
        return ready;
    }
}
