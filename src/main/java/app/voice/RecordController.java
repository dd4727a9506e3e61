/*
 * Contract for starting a voice recording, finishing or cancelling it, and querying whether it is
 * active.
 */
package app.voice;

public interface RecordController {

    void finishRecording(boolean cancel);

    boolean isRecording();

    void startRecording();
}
