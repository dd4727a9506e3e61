package listener;

/**
 * Told the length of a video, in ms, once the player has prepared it (PlayerManager.play).
 */
public interface DurationListener {

    void onDuration(int duration);
}
