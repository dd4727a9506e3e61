/*
 * Builds the cmdSubMessage command for one conversation, serialised through the base class's close
 * JSON builder; only converId is set.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class HintMessage extends ChatRequestBuilder {
    public HintMessage(String converId) {
        this.converId = converId;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdSubMessage;
        String jsonStr = super.buildCloseJson();
        return jsonStr;
    }
}
