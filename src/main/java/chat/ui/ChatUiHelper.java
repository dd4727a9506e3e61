/*
 * A lazily created singleton whose single method posts work to the main looper, where it cancels
 * the notification ids not yet cancelled and tells the chat view to drop the agent preview.
 */
package chat.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the chat screen does when its conversation ends: the notifications the SDK posted for it
 * (ids 1 .. ChatManager.notificationId - 1) are removed and the agent's typing preview is
 * cleared.
 */
public class ChatUiHelper {

    public static ChatUiHelper instance;

    public static synchronized ChatUiHelper getInstance() {
        if (instance == null) {
            instance = new ChatUiHelper();
        }
        return instance;
    }

    /**
     * Lowest id not yet cancelled: with 1 here and notificationId 4 the ids 1, 2 and 3 are
     * cancelled and 4 is stored, so they are not cancelled again.
     */
    public int cancelledUpTo = 1;

    public void onConversationEnded(final Context context) {
        if (context == null) {
            return;
        }
        // notificationId and chatView are read when the runnable runs on the main thread, not when
        // the method is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChatManager manager = ChatManager.getInstance();
                NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notifications != null) {
                    int last = manager.notificationId;
                    for (int id = cancelledUpTo; id < last; id++) {
                        notifications.cancel(id);
                    }
                    cancelledUpTo = last;
                }
                ChatViewCallback view = manager.chatView;
                if (view != null) {
                    view.showAgent(null);
                }
            }
        });
    }
}
