package constant;

/**
 * Keys of the in-process event hubs (ui.phone.EventHub.getInstance(key)). Each key is one channel;
 * the codes dispatched on a channel are chosen by its senders and listeners.
 */
public class ChatConstants {
    /**
     * Chat window events: 1004 a message is being sent (with its time).
     */
    public static final int CHAT_EVENT_TYPE = 1;
    /**
     * Message rows: 1000 and 1006 with a msgID before a resend, 1002 with a msgID (or true) once a
     * hyper-media row has loaded, 1005 with a msgID and view when its size is reported.
     */
    public static final int MESSAGE_HUB = 2;
    /**
     * Connection status for the chat window: 1000 connected, 1001 disconnected, 1002 refreshed.
     */
    public static final int STATUS_EVENT = 3;
    /**
     * The agent's answer to a video call, for the waiting screen: 1 answered, 4 refused or withdrawn
     * (with the reason); the waiting screen's channel.
     */
    public static final int SURVEY_EVENT = 8;
    /**
     * Chat window theme changed (1003) after a skin is saved.
     */
    public static final int CHAT_UPDATE = 5;
    /**
     * A skin preview was picked; carries the theme index.
     */
    public static final int THEME_SELECTION = 6;
    /**
     * Video-chat countdown in the chat window: 2 with the seconds left, 3 when it ends.
     */
    public static final int VIDEO_EVENT = 7;
    /**
     * The video waiting screen: 1 answered, 4 refused (with the reason), 5 closed.
     */
    public static final int VIDEO_WAITING = 8;
    /**
     * The running video call: 2 refreshes the call duration.
     */
    public static final int CHAT_VIDEO = 9;
    /**
     * A photo was saved or scanned; the recent-photo strip reloads.
     */
    public static final int PHOTO_EVENT = 10;
    /**
     * The input bar's function switches changed; the voice tabs are rebuilt.
     */
    public static final int EVENT_FUNCTION_STATE = 11;
    /**
     * The input bar starts speech recognition.
     */
    public static final int EVENT_START_STT = 12;
    /**
     * Stops the input bar's speech recognition.
     */
    public static final int EVENT_STOP_STT = 13;
    /**
     * Stops the voice tab's speech recognition.
     */
    public static final int VOICE_RECO_EVENT = 14;
    /**
     * The voice robot starts listening.
     */
    public static final int VOICE_EVENT = 15;
    /**
     * A voice message row was tapped.
     */
    public static final int VOICE_CLICK = 16;
    /**
     * Stops voice message playback in the message list.
     */
    public static final int PLAYBACK_HUB = 17;
}
