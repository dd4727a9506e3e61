/*
 * Builds the cmdMessageQuery command from a conversation id, customer id and template id, wrapped
 * by wrapBodyObject rather than the wrapBodyJson that the evaluation and summary builders use.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;
import app.chat.payload.NonEmptyJsonObject;

public class TemplateMessage extends ChatRequestBuilder {
    public String customerId;
    public String templateId;

    /**
     * converId goes into the inherited field, while customerId and templateId are kept in this
     * class's own fields.
     */
    public TemplateMessage(String converId, String customerid, String templateId) {
        this.converId = converId;
        this.customerId = customerid;
        this.templateId = templateId;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdMessageQuery;
        NonEmptyJsonObject json = new NonEmptyJsonObject();
        try {
            json.putIfNotEmpty("converid", converId);
            json.putIfNotEmpty("customerid", customerId);
            json.putIfNotEmpty("templateid", templateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = super.wrapBodyObject(json);
        return jsonStr;
    }
}
