package wave;

/**
 * Told by the voice tabs (VoiceMessageFragment, VoiceRecoFragment) when a recording or a
 * recognition starts and ends, so the host (VoiceFragment) can lock its pager meanwhile.
 */
public interface VoiceCallback {

    void onRecordStart();

    void onRecordEnd();
}
