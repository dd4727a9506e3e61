/*
 * Builds the cmdMessageSend command carrying only a status value, serialised by the base class's
 * status JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class IndexMessage extends ChatRequestBuilder {
    public IndexMessage(int status) {
        this.status = status;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdMessageSend;
        String jsonStr = super.buildStatusJson();
        return jsonStr;
    }
}
