/*
 * Builds the cmdMessageStatus command carrying only a conversation id, serialised by the base
 * class's converId JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class TextMessage extends ChatRequestBuilder {

    public TextMessage(String converId ) {
        this.converId = converId;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdMessageStatus;
        String jsonStr = super.buildConverIdJson();
        return jsonStr;
    }
}
