/*
 * Wraps one MediaRecorder for a single AMR-NB recording into the session's audio directory. The
 * path is fixed at construction; startRecording configures and starts the encoder, and
 * stopRecording releases the MediaRecorder and sets it to null, so an instance cannot record
 * again. getAmplitude and stopRecording check for that null recorder.
 */
package app.voice;

import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import java.io.File;

public class VoiceRecorder {
    public volatile MediaRecorder recorder = new MediaRecorder();

    public long startTime = 0;

    public boolean recording = false;
    public final String filePath;

    /**
     * Returns the recorder's maximum amplitude, or 0 when the recorder is gone or the call throws.
     */
    public double getAmplitude() {
        double result = 0.0d;
        try {
            if (recorder == null)
                return result;
            result =  recorder.getMaxAmplitude();
        } catch (Exception e) {
        }
        return result;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Appends .amr to a non-empty name and joins it directly to the session's audio directory
     * string; with no session, the path is empty.
     */
    public final String buildPath(String fileName) {
            ChatSession session = ChatSdk.getSession();
            String fullPath = "";
            if (session != null) {
               if (!TextUtils.isEmpty(fileName)) {
                    fileName = fileName + ".amr";
                }
                fullPath = session.audiodir + fileName;
            }
            return fullPath;
    }

    public VoiceRecorder(String fileName) {
        this.filePath = buildPath(fileName);
    }



    public String startRecording() throws RecorderException {

        // Returns an empty string when external storage is not mounted or the parent directory
        // cannot be created; RecordSession treats that as a failure.
        String recordPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File outputDir = new File(this.filePath).getParentFile();
            if (outputDir != null && (outputDir.exists() || outputDir.mkdirs())) {
                startEncoder();
                recordPath = filePath;
            }
        }
        return recordPath;
    }


    public final synchronized void startEncoder() throws RecorderException {
        try {
            // MediaRecorder needs the source, format and encoder set before prepare, and prepare
            // called before start; any failure becomes a RecorderException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecorderException();
        }
    }


    public float stopAndGetDuration() {
        stopRecording();
        // Seconds since the encoder started, never negative.
        return Math.max((System.currentTimeMillis() - startTime) / 1000f, 0f);
    }

    public final synchronized void stopRecording() {
        try {
            if (recorder != null) {
                recording = false;
                try {
                    // stop can throw when no valid audio was captured; the exception is caught so
                    // that reset and release still run.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RecorderException extends Exception{

    }




}
