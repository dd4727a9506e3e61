/*
 * Builds the cmdChatCancel command naming a conversation, a message id and a target message id,
 * serialised by the base recall JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class LabelMessage extends ChatRequestBuilder {

    public LabelMessage(String converId, String messageId, String toMessageId) {
        this.converId = converId;
        this.messageId = messageId;
        this.tMessageId = toMessageId;
     }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdChatCancel;
        String jsonStr = super.buildRecallJson();
        return jsonStr;
    }
}
