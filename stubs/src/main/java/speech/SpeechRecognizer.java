package speech;

import android.content.Context;

/**
 * Stand-in for the outside speech SDK wrapper (iFlytek / xfyun speech-to-text), which no registry
 * serves. It keeps the recognizer's state so the app's speech screens run: it is initialised with
 * an app key and a listener, starts and stops listening (printing when it does), and is destroyed.
 * It has no recognition engine, so it recognises nothing and reports no text.
 */
public class SpeechRecognizer {
    private Context context;
    private String appKey;
    private VoiceRecognitionListener listener;
    private boolean listening;
    private boolean initialized;

    public void init(Context context, String appKey, VoiceRecognitionListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.listener = listener;
        this.initialized = true;
    }

    public void setRecognitionListener(VoiceRecognitionListener listener) {
        this.listener = listener;
    }

    public void setListener(VoiceRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * Listening needs init first; before it (or after destroy) this does nothing.
     */
    public void startListening() {
        if (initialized && !listening) {
            listening = true;
            System.out.println("[speech] listening");
        }
    }

    public void stopListening() {
        if (listening) {
            System.out.println("[speech] stopped listening");
        }
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public void destroy() {
        listening = false;
        initialized = false;
        listener = null;
        context = null;
    }
}
