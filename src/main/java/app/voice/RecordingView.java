/*
 * Display contract for the recording overlay: visibility, volume level, countdown and hint text.
 */
package app.voice;

public interface RecordingView {

    void hide();

    void updateVolume(int volume);

    void show();

    void updateCountdown(int seconds, String str);

    void showReleaseHint();

    void showSlideHint();
}
