/*
 * Probes whether the camera and microphone can actually be opened, and turns ChatSdk's permission
 * check into numeric result codes. requestPermissions returns 50001 for missing arguments or any
 * exception, 50003 when ChatSdk's check returns anything but 50002, and 50002 otherwise, after
 * requesting the permissions ChatSdk collected.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.chat2.ChatSdk;
import app.util.ToastManager;

public class PermissionChecker {

    public static boolean isCameraAvailable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // If no camera opens, Camera.open() may return null; getParameters then throws, and
            // the catch sets canUse to false.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        // Released whether or not the probe succeeded; errors from release are only logged.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canUse;
    }

    public static boolean isMicrophoneAvailable(Context context) {
        //权限检测
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int format = AudioFormat.ENCODING_PCM_16BIT;
        // Uses 44100 Hz, stereo, 16-bit PCM with the smallest buffer the device reports for that
        // setup.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, format, bufferSize);
        try {
            // An IllegalStateException here is only logged; the state checks below decide the
            // result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Returns true whenever recording did not start or a read gets no data; false only after a
        // positive read. Every path releases the recorder.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED &&
                audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return true;
        } else if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            audioRecord.release();
            return true;
        } else {
            // Reads one 1024-byte buffer; status is the byte count or a negative error code.
            int size = 1024;
            byte[] data = new byte[size];
            int status = audioRecord.read(data, 0, size);
            // ERROR_INVALID_OPERATION is negative, so status <= 0 already covers it.
            if (status == AudioRecord.ERROR_INVALID_OPERATION || status <= 0) {
                audioRecord.stop();
                audioRecord.release();
                return true;
            } else {
                audioRecord.stop();
                audioRecord.release();
                return false;
            }
        }
    }

    /**
     * 判断权限
     *
     * @param activity 当前activity
     * @param tag      请求码
     * @return 结果码
     */
    public static int requestPermissions(Activity activity, int tag, String... permissions) {
        // 50001 is returned for a null activity or a null varargs array.
        if (activity == null || permissions == null) {
            return 50001;// 参数缺失
        }
        try {
            new ToastManager();
            // Only a 50002 answer from ChatSdk leads to a request; any other value maps to 50003.
            if (ChatSdk.getInstance().checkPermissions(activity, tag, permissions) == 50002) {
                // Runtime permissions cannot be requested below API 23, so 50002 is returned
                // without asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return 50002;
                }
                ActivityCompat.requestPermissions(activity, ChatSdk.getInstance().permissionsToRequest.toArray(new
                        String[0]), tag);
                // Only the first permission is checked, right after the request call, which
                // returns before the user answers.
                boolean permissionDenial = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                // Empties ChatSdk's pending list so the next call starts fresh.
                ChatSdk.getInstance().permissionsToRequest.clear();
                // Every tag branch and the fall-through return 50002, so neither tag nor the
                // rationale flag changes the result.
                if (!permissionDenial) {
                    if (tag == 1) {
                        return 50002;
                    } else if (tag == 3) {
                        return 50002;
                    } else if (tag == 4) {
                        return 50002;
                    } else if (tag == 5) {
                        return 50002;
                    } else if (tag == 6) {
                        return 50002;
                    }
                }
            } else {
                return 50003;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50001;
        }
        return 50002;
    }
}
