/*
 * Drives one voice recording at a time: it creates a VoiceRecorder for each start, reports start,
 * level, stop and error to a SessionCallback, and on a normal finish hands the file to ChatManager
 * to be sent. After a successful start, a background thread polls the amplitude every 50 ms and
 * ends the recording after 60 seconds. The recording flag is volatile because that thread reads it
 * while the synchronized start and finish methods change it; reset clears the flag and so ends the
 * loop. As a PhoneStateListener, it cancels the recording when the call state reports a call.
 */
package app.voice;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;

import chat.ui.ChatManager;

import java.io.File;

public class RecordSession extends PhoneStateListener implements RecordController {

    public SessionCallback listener;
    public Context context;
    public VoiceRecorder recorder;
    public volatile boolean recording;
    public float elapsedSeconds;
    public boolean inCall;
    public File outputFile;
    public long startTime = 0;
    /**
     * Path of the last file sent; saveRecord compares against it so the same file is never sent
     * twice.
     */
    public String lastSavedPath = "";
    public String filePath;

    public RecordSession(Context context, SessionCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public synchronized void finishRecording(boolean cancel) {
        if (recorder != null) {
            elapsedSeconds = recorder.stopAndGetDuration();
        }
        if (listener != null) {
            listener.onStopped();
        }
        if (!cancel)
            saveRecord();
        reset();
    }

    @Override
    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    public synchronized void startRecording() {
        if (!recording) {
            // The file name is the current time in milliseconds plus as; VoiceRecorder adds .amr
            // and the audio directory.
            String fileName = System.currentTimeMillis() + "as";
            recorder = new VoiceRecorder(fileName);
            recording = true;
            elapsedSeconds = 0;
            try {
                filePath = recorder.startRecording();
            } catch (VoiceRecorder.RecorderException recorderException) {
                finishRecording(true);
                if (listener != null)
                    listener.onError();
                return;
            }
            // An empty path means storage was unavailable; that case cancels silently, without
            // onError.
            if (hasFilePath()) {
                this.outputFile = new File(this.filePath);
                outputFile.setWritable(true);
                if (this.listener != null) {
                    // Before Android M, the recorder must already report recording and the file
                    // must contain bytes, otherwise the start counts as an error.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !hasRecordedData()) {
                        finishRecording(true);
                        this.listener.onError();
                    } else {
                        this.listener.onStarted();
                        startTimer();
                    }

                }
            } else {
                finishRecording(true);
            }
        }
    }

    public final void saveRecord() {
        // Sends only when the duration and file checks pass; seconds are rounded and capped at 60,
        // so 12.6 becomes 13 and 60.8 becomes 60.
        if (isDurationValid() && hasValidFile() && !lastSavedPath.equals(filePath)) {
            lastSavedPath = filePath;
            ChatManager.getInstance().sendVoiceFile(filePath, Math.min((int) (elapsedSeconds + 0.5f), 60));
        }
    }

    public final boolean hasValidFile() {
        // A file of 500 bytes or less is treated as empty.
        return outputFile.exists() && outputFile.length() > 500;
    }

    public final boolean isDurationValid() {
        return elapsedSeconds > 1.0f && elapsedSeconds <= 61.0f;
    }

    public void release() {
        listener = null;
        if (recorder != null) {
            if (recorder.isRecording()) {
                finishRecording(true);
            }
            recorder = null;
        }
    }

    public final float getElapsedSeconds() {
        return Math.abs(System.currentTimeMillis() - startTime) / 1000.0f;
    }

    public final boolean hasFilePath() {
        return !TextUtils.isEmpty(this.filePath);
    }


    public final boolean hasRecordedData() {
        return recorder.isRecording() && this.outputFile.exists() && this.outputFile.length() > 0;
    }


    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case 0:
                inCall = false;
                break;
            case 1:
            case 2:
                inCall = true;
                break;
        }
        if (inCall) {
            finishRecording(true);
        }
    }


    public Runnable timerTask = new Runnable() {
        public void run() {
            try {
                startTime = System.currentTimeMillis();
                while (recording) {
                    if (listener != null)
                        listener.onLevelChanged((int) Math.pow(Math.log(Math.max(1, recorder.getAmplitude())), 3) >> 3);
                    if (isTimeUp())
                        finishRecording(false);
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void startTimer() {
        new Thread(timerTask).start();
    }

    public final boolean isTimeUp() {
        return getElapsedSeconds() > 60.0f;

    }

    public final void reset() {
        recording = false;
        elapsedSeconds = 0.0f;
    }

    public interface SessionCallback {

        void onStopped();

        void onLevelChanged(int level);

        void onStarted();

        void onError();
    }
}
