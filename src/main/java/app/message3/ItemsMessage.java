/*
 * Sends the cmdHeartbeat command with a conversation id and a caller-supplied JSON array, both
 * passed straight to the base read-receipt builder; converId3 is kept apart from the inherited
 * converId.
 */
package app.message3;

import org.json.JSONArray;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class ItemsMessage extends ChatRequestBuilder {
    public JSONArray items;
    public String converId3;
    public ItemsMessage(String converId, JSONArray items) {
        super();
        this.converId3 = converId;
        this.items = items;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdHeartbeat;
        String jsonStr = super.buildReadReceiptJson(converId3,items);
        return jsonStr;
    }

}
