/*
 * Builds the cmdChatRequest command carrying only the headTo value, serialised by the base
 * template JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class RankMessage extends ChatRequestBuilder {
    public RankMessage(int headTo) {
        this.headTo = headTo;
    }


    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdChatRequest;
        String jsonStr = super.buildTemplateJson();
        return jsonStr;
    }
}
