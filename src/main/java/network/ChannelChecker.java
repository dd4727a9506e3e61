package network;

/**
 * Where this build's backend lives, and whether it is the special channel build. Read from system
 * properties so a run can point the app at another server; the defaults point at this machine.
 */
public class ChannelChecker {

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /** Root of the game backend, ending in "/" (property game.baseUrl). */
    public static String baseUrl() {
        return System.getProperty("game.baseUrl", DEFAULT_BASE_URL);
    }

    /** Root of the shared service backend, ending in "/" (property game.apiUrl, else baseUrl()). */
    public static String apiUrl() {
        return System.getProperty("game.apiUrl", baseUrl());
    }

    /** True for the special channel build (property game.specialChannel=true). */
    public static boolean check() {
        return Boolean.getBoolean("game.specialChannel");
    }
}
