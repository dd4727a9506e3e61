/*
 * Shared holder for a single WindowCallback, so other code can ask whichever window registered it
 * to close. Setting a new callback replaces the old one.
 */
package chat.transfer;

public class TransferWindowManager {

    public static TransferWindowManager instance = new TransferWindowManager();

    public static TransferWindowManager getInstance() {
        if (instance == null) {
            instance = new TransferWindowManager();
        }
        return instance;
    }

    public WindowCallback callback;

    public WindowCallback getCallback() {
        return callback;
    }

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    public interface WindowCallback {
        void closeWindow();
    }
}
