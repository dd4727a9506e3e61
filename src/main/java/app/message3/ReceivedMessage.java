/*
 * Wraps a chat message whose text is a JSON string, filling routing fields from the current
 * session and unpacking type-specific fields before sending. Both constructors read createTime
 * from the message JSON. The first takes toUserId from the session's template id and backfills an
 * empty conversation id. The second takes toUserId from the caller. buildSendMessageJson parses
 * the text again, replaces message with its inner "message" field for the listed types, posts a
 * bus event and hands over to the base send builder.
 */
package app.message3;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;
import app.event.BusEvent;
import app.event.TaskScheduler;

public class ReceivedMessage extends ChatRequestBuilder {

    public ReceivedMessage(int subMsgType, int customRsId, String converId, int msgType, String message, int msgLevel, String messageId) {
        super();
        this.converId = converId;
        this.subMsgType = subMsgType;
        this.customResId = customRsId;
        this.msgType = msgType;
        this.message = message;
        this. messageId = messageId;
        this.superMsgType = msgLevel;
        // Text that is not JSON or lacks createTime throws here; the trace is printed and
        // createTime keeps its default.
        try {
            JSONObject jsonObject = new JSONObject(this.message);
            this. createTime = jsonObject.getLong("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatSession session = ChatSdk.getSession();
        if (session != null) {
            toUserId = session.templateId;//模板id
            // toUsers is copied only when the SDK log level is 1.
            if (ChatSdk.logLevel == 1) {
                toUsers = session.toUser;//发送对象
            }
            // An empty or null converId is replaced by the session's, but only when a session
            // exists.
            if (TextUtils.isEmpty(converId)) {
                this.converId = session.converId;
            }
        }
    }

    public ReceivedMessage(int subMsgType, int customResId, String converId, int msgType, String message, int msgLevel, String messageId, String toUserId) {
        super();
        this.converId = converId;
        this.subMsgType = subMsgType;
        this.customResId = customResId;
        this.msgType = msgType;
        this.message = message;
        this.messageId = messageId;
        this.superMsgType = msgLevel;
        try {
            JSONObject jsonObject = new JSONObject(this.message);
            this. createTime= jsonObject.getLong("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the first constructor, toUserId comes from the caller and converId is not
        // backfilled from the session.
        this.toUserId = toUserId;
        ChatSession session = ChatSdk.getSession();
        if (ChatSdk.logLevel == 1 && session != null) {
            toUsers = session.toUser;//发送对象
        }
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdChatMessage;

        try {
            JSONObject jsonObject = new JSONObject(this.message);
            // createTime is refreshed only when the key is present, so a missing key keeps the
            // value set at construction.
            if(jsonObject.has("createTime")){
                this.createTime= jsonObject.getLong("createTime");
            }
            // For msgType 12, text {"message":"m","url":"u","sourceurl":"s","size":"3"} leaves
            // message "m", url "u", sourceUrl "s" and size "3"; types other than 11, 12, 13, 14
            // and 17 keep message unchanged.
            if (11 == msgType) {
                this.message = jsonObject.optString("message");
                this.cbData = jsonObject.optString("cbData");
            } else if (12 == msgType) {
                this.message = jsonObject.optString("message");
                this.url = jsonObject.optString("url");
                this.sourceUrl = jsonObject.optString("sourceurl");
                this.size = jsonObject.optString("size");
            } else if (13 == msgType) {
                this.message = jsonObject.optString("message");
                this.sourceUrl = jsonObject.optString("sourceurl");
                this.url = jsonObject.optString("url");
                this.duration = jsonObject.optInt("duration");
            } else if (14 == msgType) {
                this.message = jsonObject.optString("message");
                this.url = jsonObject.optString("url");
                this.sourceUrl = jsonObject.optString("sourceurl");
                this.duration = jsonObject.optInt("duration");
            } else if (17 == msgType) {
                this.message = jsonObject.optString("message");
                // Type 17 fills url from the "sourceurl" key and leaves sourceUrl untouched.
                this.url = jsonObject.optString("sourceurl");
                this.size = jsonObject.optString("size");
            }
            // The event is posted only when parsing succeeded; any exception skips it and the
            // remaining unpacking, and the base builder then uses the fields as they stand.
            TaskScheduler.getInstance().post( new BusEvent(),9);
        } catch (Exception e) {
        }
        String jsonStr = super.buildSendMessageJson();
        return jsonStr;
    }
}
