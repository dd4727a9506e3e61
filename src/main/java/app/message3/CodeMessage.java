/*
 * Builds an outgoing message for a given conversation by setting mode 3005 and delegating to the
 * base class's chat-start JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;

public class CodeMessage extends ChatRequestBuilder {

    public CodeMessage(String converId ) {
        super();
        this.converId = converId;
     }

    @Override
    public String buildSendMessageJson() {
        this.mode = 3005;
        String jsonStr = super.buildChatStartJson();
        return jsonStr;
    }
}
