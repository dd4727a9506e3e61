package ecpm;

import com.android.base.helper.Pref;

/**
 * Keeps the ecpm of completed reward videos: the last one, the running total and the count.
 */
public class EcpmRecorder {

    public static synchronized void record(int ecpm) {
        Pref.edit()
                .putInt("ecpmLast", ecpm)
                .putInt("ecpmTotal", Pref.getInt("ecpmTotal", 0) + ecpm)
                .putInt("ecpmCount", Pref.getInt("ecpmCount", 0) + 1)
                .apply();
    }
}
