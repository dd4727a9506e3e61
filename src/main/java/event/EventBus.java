package event;

import org.json.JSONObject;

/**
 * The host app's hook for chat events: when a chat window closes, MessageNotifier hands the last
 * message (site, template, sender, text, type and whether the conversation was closed) to the
 * listener the host has set. Without a listener nothing is delivered.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public MessageListener listener;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        void onMessage(JSONObject message);
    }
}
