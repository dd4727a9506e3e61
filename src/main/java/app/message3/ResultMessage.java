/*
 * Builds the cmdRobotMessage command for a conversation and task, storing the cbType argument as
 * taskType and serialising through the base task-type JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class ResultMessage extends ChatRequestBuilder {

    public ResultMessage(String converId, String task, int cbType, String desc) {
        this.converId = converId;
        this.taskId = task;
        this.description = desc;
        this.taskType = cbType;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdRobotMessage;
        String jsonStr = super.buildTaskTypeJson();
        return jsonStr;
    }
}
