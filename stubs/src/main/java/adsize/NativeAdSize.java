package adsize;

/**
 * Stand-in for the ad SDK wrapper's default native ad size, in dp.
 */
public class NativeAdSize {

    public static int width() {
        return 300;
    }

    public static int height() {
        return 200;
    }
}
