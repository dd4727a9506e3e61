package speech;

/**
 * Stand-in for the listener interface of the outside speech SDK wrapper (iFlytek speech-to-text).
 * The app's listeners (ChatOperator, SttEditFragment, VoiceRecoFragment, RobotVoiceController)
 * override none of its callbacks, so here it only marks them as listeners the recognizer accepts.
 */
public interface VoiceRecognitionListener {
}
