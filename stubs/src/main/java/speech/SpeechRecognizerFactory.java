package speech;

/**
 * Stand-in for the outside speech SDK wrapper's factory (iFlytek / xfyun speech-to-text): hands
 * out the one recognizer of the process.
 */
public class SpeechRecognizerFactory {
    private static SpeechRecognizer recognizer;

    public static synchronized SpeechRecognizer getRecognizer() {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }
}
