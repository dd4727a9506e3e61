/*
 * Contract for attaching a recording view and touch target, clearing the view, and finishing a
 * recording.
 */
package app.voice;

import android.view.View;

public interface VoiceViewController {

    void finishRecording(boolean cancel);

    void reset();

    void attach(RecordingView view, View holder);

}
