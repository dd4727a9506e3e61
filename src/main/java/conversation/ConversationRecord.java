package conversation;

import java.io.Serializable;

/**
 * 会话信息：one conversation with an agent, as reported by the server (5001) and kept per
 * conversation id in im.session.ChatSession.
 */
public class ConversationRecord implements Serializable {
    private String converId;
    /**
     * The conversation JSON from the server, reused to re-enter the conversation.
     */
    private String conversationJson;
    private String requestId;
    private String templateId;
    private long startTime;
    private long endTime;
    /**
     * Last activity; a conversation idle for 10 minutes is left.
     */
    private long updateTime;
    private int forbidden;
    private boolean closed;
    /**
     * 0 not evaluated yet, 1 evaluated.
     */
    private int evaluateStatus;
    /**
     * The visitor may evaluate this conversation from the app.
     */
    private boolean canEvaluate;
    /**
     * Closing the chat window asks for an evaluation first.
     */
    private boolean enforceEvaluate;

    public String getConverId() {
        return converId;
    }

    public void setConverId(String converId) {
        this.converId = converId;
    }

    public String getConversationInfo() {
        return conversationJson;
    }

    public void setConversationJson(String conversationJson) {
        this.conversationJson = conversationJson;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void updateActiveTime(long time) {
        this.updateTime = time;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluated(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public boolean canEvaluate() {
        return canEvaluate;
    }

    public void setEvaluatedFlag(boolean canEvaluate) {
        this.canEvaluate = canEvaluate;
    }

    public boolean isEvaluateEnabled() {
        return enforceEvaluate;
    }

    public void setEnforceEvaluate(boolean enforceEvaluate) {
        this.enforceEvaluate = enforceEvaluate;
    }
}
