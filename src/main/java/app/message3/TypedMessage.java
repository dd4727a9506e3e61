/*
 * Builds the cmdTransferOperation command for a conversation and task, storing the cbType argument
 * as operation alongside coopType and description, serialised by the base task-operation JSON
 * builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class TypedMessage extends ChatRequestBuilder {

    public TypedMessage(String converId, int cbType, String task, int coopType, String desc) {
        this.converId = converId;
        this.taskId = task;
        this.coopType = coopType;
        this.description = desc;
        this.operation = cbType;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdTransferOperation;
        String jsonStr = super.buildTaskOperationJson();
        return jsonStr;
    }
}
