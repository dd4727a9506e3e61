/*
 * Builds the cmdRobotReply command for a conversation and task, storing the cbType argument as
 * operationCode and serialising through the base session-end JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class StatusMessage extends ChatRequestBuilder {

    public StatusMessage(String converId, String taskId, int cbType, String desc) {
        this.converId = converId;
        this.taskId = taskId;
        this.description = desc;
        this.operationCode = cbType;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdRobotReply;
        String jsonStr = super.buildSessionEndJson();
        return jsonStr;
    }
}
