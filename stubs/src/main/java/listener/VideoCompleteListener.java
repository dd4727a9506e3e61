package listener;

import adlistener.VideoAdListener;

/**
 * Stand-in for the ad SDK wrapper's rewarded video listener in its abstract-class form (the same
 * callback as adlistener.VideoAdListener).
 */
public abstract class VideoCompleteListener implements VideoAdListener {
}
