package app.push;

import android.content.Context;

/**
 * The offline push service the SDK drives (OfflinePushManager): start it after login, report the
 * device for the current user, unbind a user who left, and switch push on (1) or off.
 */
public interface PushCallback {

    void startOfflinePush(Context context);

    void onPushTypeReport(int type);

    void onPushTypeChanged(int pushtype, long delayStart);

    void onUserLogout(String userid, String siteid);
}
