/*
 * Builds the cmdTransfer command carrying task, visitor name, cooperation type, description and
 * target list, serialised by the base class's targets JSON builder.
 */
package app.message3;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class CooperateMessage extends ChatRequestBuilder {

    /**
     * One target of the command; type is 1 unless the caller changes it.
     */
    public static class CooperateTargets{
        public String targetId;
        public int type = 1;
        @Override
        public String toString() {
            return "NCooperateTargets{" +
                    "targetid='" + targetId + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
     /**
      * Targets are varargs, so a call with none stores an empty array rather than null.
      */
     public CooperateMessage(String converId, String task, String vName, int coopType, String desc, CooperateTargets... aiIds) {
        this.converId = converId;
        this.taskId = task;
        this.visitorName = vName;
        this.coopType = coopType;
        this.description = desc;
        this.targets = aiIds;
    }

    @Override
    public String buildSendMessageJson() {
         this.mode = CommandCodes.cmdTransfer;
        String jsonStr = super.buildTargetsJson();
        return jsonStr;
    }
}
