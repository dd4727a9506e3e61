package app.listener;

import android.view.View;

/**
 * Host hook for custom-layout rows (RightCustomHolder): the inflated layout, the message's
 * sub-type (subMsgType % 100) and the message's lines.
 */
public interface RobotListener {

    void showCustomView(View view, int type, String[] params);
}
