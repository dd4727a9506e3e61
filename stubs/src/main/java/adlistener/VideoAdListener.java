package adlistener;

/**
 * Stand-in for the ad SDK wrapper's rewarded video listener: told when the video was watched to
 * the end, with the ad's ecpm.
 */
public interface VideoAdListener {

    void videoComplete(int ecpm);
}
