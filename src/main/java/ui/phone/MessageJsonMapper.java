/*
 * Converts a chat message to JSON with its time and content plus fixed sys 0 and sendstatus 1; a
 * put failure is printed and the partly filled object returned.
 */
package ui.phone;

import org.json.JSONException;
import org.json.JSONObject;

import message.ChatMessage;

public class MessageJsonMapper {

    public static JSONObject toJson(ChatMessage chatMessage) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("createTime", chatMessage.msgTime);
            temp.put("sys", 0);
            temp.put("message", chatMessage.msgContent);
            temp.put("sendstatus", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }
}
