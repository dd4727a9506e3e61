package app.push;

/**
 * Hands out the offline push service the SDK drives.
 */
public class PushManager {

    public static PushCallback getPushCallback() {
        return OfflinePushManager.getInstance();
    }
}
