/*
 * Builds the cmdMessageReceipt command from one message string, which the base class's message
 * JSON builder serialises.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class OptionMessage extends ChatRequestBuilder {

    public OptionMessage(String message ) {
        this.message = message;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdMessageReceipt;
        String jsonStr = super.buildMessageJson();
        return jsonStr;
    }
}
