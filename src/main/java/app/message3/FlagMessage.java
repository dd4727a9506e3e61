/*
 * Builds the cmdMessageRead command with no constructor arguments, setting chatStatus to 1 and
 * then using the base request-chat JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class FlagMessage extends ChatRequestBuilder {


    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdMessageRead;
        this.chatStatus = 1;
        String jsonStr = super.buildRequestChatJson();
        return jsonStr;
    }
}
