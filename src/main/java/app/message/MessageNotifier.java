/*
 * Turns chat messages into listener events, stored callback values and conversation-list records.
 * sendMessageEvent reduces a message's content to display text and forwards it, with type and
 * close flag, to the EventBus listener. reportGroup stores a callback group and content through
 * ImSessionManager. notifyNewMessage runs on a cached thread pool and writes the latest message
 * summary into the current database's template records. The class holds no state of its own; each
 * method reads shared singletons.
 */
package app.message;

import android.content.res.Resources;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.db.ChatDbManager;
import app.network.ThreadPoolManager;
import chat.ui.ChatManager;
import message.ChatMessage;
import im.conversation.ImSessionManager;
import event.EventBus;

import com.lorrolor.xnchatui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotifier {

    /**
     * Fills the caller's htc_jsonobj in place, overwriting msg, usertype, msgType and
     * isCloseConversation, then hands it to the listener. An exception while filling or
     * dispatching is printed and stops the event.
     */
    public void sendMessageEvent(JSONObject htc_jsonobj, ChatMessage message, boolean isCloseConversation) {
        try {
            String msgContent = null;
            try {
                msgContent = message.msgContent;
                // Content containing "notText" is parsed as a JSON object whose imgName or
                // fileName becomes the text. fileName wins when both exist because it is checked
                // second.
                if (msgContent.contains("notText")) {
                    try {
                        JSONObject msgContentObj = new JSONObject(msgContent);
                        if (msgContentObj.has("imgName")) {
                            msgContent = msgContentObj.optString("imgName");
                        }
                        if (msgContentObj.has("fileName")) {
                            msgContent = msgContentObj.optString("fileName");
                        }
                    } catch (Exception e) {
                        // When the content isn't a bare object, it is read as an array whose first
                        // element's "text" holds the object. For example,
                        // [{"text":"{\"fileName\":\"a.pdf\"}"}] gives "a.pdf".
                        JSONArray msgTextJson = new JSONArray(message.msgContent);
                        JSONObject msgTextObj = msgTextJson.getJSONObject(0);
                        msgContent = msgTextObj.optString("text");
                        JSONObject msgContentObj = new JSONObject(msgContent);
                        if (msgContentObj.has("imgName")) {
                            msgContent = msgContentObj.optString("imgName");
                        }
                        if (msgContentObj.has("fileName")) {
                            msgContent = msgContentObj.optString("fileName");
                        }
                    }
                } else {
                    // Other content is expected as an array like [{"text":"hi"}], which gives
                    // "hi".
                    JSONArray msgTextJson = new JSONArray(message.msgContent);
                    JSONObject msgTextObj = msgTextJson.getJSONObject(0);
                    msgContent = msgTextObj.optString("text");
                }
            } catch (Exception e) {
                // Any parse failure falls back to the raw content. This includes text that isn't a
                // JSON object in the fallback path, and a null content, which yields null.
                msgContent = message.msgContent;
            }

            htc_jsonobj.put("msg", msgContent);
            htc_jsonobj.put("usertype", 6);
            htc_jsonobj.put("msgType", message.msgType);
            htc_jsonobj.put("isCloseConversation", isCloseConversation);
            EventBus.getInstance().listener.onMessage(htc_jsonobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存回调的分组和内容
     */
    public void reportGroup(String group, String content) {
        // A null or empty group stores nothing. The group is written first; content is written
        // only when non-empty, so a call without content leaves any earlier stored content
        // untouched.
        if (TextUtils.isEmpty(group)) {
            return;
        }
        JSONObject callback = new JSONObject();
        try {
            callback.put("group", group);

            ImSessionManager.getInstance().writeStoredValue("group", group, "callback");

            if (!TextUtils.isEmpty(content)) {
                ImSessionManager.getInstance().writeStoredValue("content", content, "callback");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void notifyNewMessage(final ChatSession session, final ChatMessage message) {
        // Queues the work and returns at once; all database reads and writes happen on a pool
        // thread.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                im.session.ChatSession currentSession = ChatManager.getInstance().getChatState();
                // Covers three outcomes. If there is no database, no message, or superMsgType is
                // 0, it only updates the template record, skipping that when the session is
                // missing or the chat is queuing. Messages with sys 1 are ignored. Everything else
                // is summarized and saved.
                if (ChatDbManager.getInstance().waitForCurrentDb() == null || message == null || message.superMsgType == 0) {
                    if (session == null || ChatDbManager.getInstance().waitForCurrentDb() == null) {
                        return;
                    }
                    if (currentSession.isQueuing) {
                        return;
                    }
                    // Refreshes the template row with empty text fields, the value 3 and true,
                    // using agent details from the current chat state.
                    ChatDbManager.getInstance().waitForCurrentDb().updateTemplate(session.templateId, currentSession.templateName, ChatDbManager.getInstance().getVistorTemplateTableName(), currentSession.waiterId, currentSession.waitername,
                            "", "", 3, true);
                    return;
                } else if (message.sys == 1) {
                    return;
                }
                Resources resources = ChatSdk.appContext.getResources();
                String msgContent = "";
                // Type 11 content containing "text" is parsed as an array, and its first element's
                // text is used, keeping the raw content if parsing fails. Types 12 to 15 map to
                // localized strings. Any other type leaves the summary empty.
                switch (message.msgType) {
                    case 11:
                        msgContent = message.msgContent;
                        if (!TextUtils.isEmpty(msgContent) && msgContent.contains("text")) {
                            try {
                                JSONObject msgTextObj = new JSONArray(msgContent).getJSONObject(0);
                                msgContent = msgTextObj.optString("text");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 12:
                        msgContent = resources.getString(R.string.nt_picture_message);
                        break;
                    case 13:
                        msgContent = resources.getString(R.string.nt_voice_message);
                        break;
                    case 14:
                        msgContent = resources.getString(R.string.nt_video_message);
                        break;
                    case 15:
                        msgContent = resources.getString(R.string.nt_hypermedia_message);
                        break;
                }
                // A null session skips saving. msgTime is stored as its decimal string, alongside
                // the fixed "0" and the agent's icon URL.
                if (session != null) {
                    ChatDbManager.getInstance().waitForCurrentDb().saveTemplate(session.templateId, currentSession.templateName,
                            currentSession.waiterId, currentSession.waitername, msgContent, "0", "" + message.msgTime, currentSession.waiterIconUrl);
                }
            }
        });
    }
}
