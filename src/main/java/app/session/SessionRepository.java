/*
 * Singleton that returns conversation summaries for ChatSdk.siteId from the receipt manager,
 * reached through ImSessionManager's service locator; it keeps no state of its own.
 */
package app.session;

import app.chat.ChatSdk;
import app.summary2.ConversationSummary;
import im.conversation.ImSessionManager;

import java.util.List;

public class SessionRepository {
    public static SessionRepository instance = new SessionRepository();

    /**
     * Recreates the instance if the public field has been set to null.
     */
    public static SessionRepository getInstance() {
        if (instance == null){
            instance = new SessionRepository();
        }
        return instance;
    }

    public List<ConversationSummary> listSessions(){

        List<ConversationSummary> list = ImSessionManager.getInstance().getServiceLocator().getReceiptManager().fetchOftenSummary(ChatSdk.siteId);

        return list;
    }


    public List<ConversationSummary> listPinnedSessions(){

        List<ConversationSummary> list = ImSessionManager.getInstance().getServiceLocator().getReceiptManager().fetchEntireSummary(ChatSdk.siteId);

        return list;
    }


}
