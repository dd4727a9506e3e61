/*
 * Carries the data of one conversation transfer: a task id, the target id and type, the
 * conversation id, and the send and accept times. TransferTimeoutMonitor keys its pending
 * transfers by converId and treats a time of zero as not set. It times out against whichever
 * nonzero time is present.
 */
package chat.transfer;

public class TransferBean {

    public int cooptype;
    /**
     * 事务id
     */
    public String taskId;
    /**
     * 转接目标id
     */
    public String targetId;
    /**
     * 目标会话id
     */
    public String converId;
    /**
     * 目标会话类型
     */
    public int targetType;
    /**
     * 邀请发起时间
     */
    public long sendTransferTime;
    /**
     * 被邀请方接受邀请时间
     */
    public long receiveTransferTime;

    /**
     * Used as the map key in TransferTimeoutMonitor, so two beans with the same conversation id
     * replace each other there.
     */
    public String getConverId() {
        return converId;
    }

    public long getReceiveTransferTime() {
        return receiveTransferTime;
    }

    public long getSendTransferTime() {
        return sendTransferTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setConverId(String converId) {
        this.converId = converId;
    }

    public void setCooptype(int cooptype) {
        this.cooptype = cooptype;
    }

    public void setReceiveTransferTime(long receiveTransferTime) {
        this.receiveTransferTime = receiveTransferTime;
    }

    /**
     * Expects epoch milliseconds, because the monitor subtracts it from
     * System.currentTimeMillis().
     */
    public void setSendTransferTime(long sendTransferTime) {
        this.sendTransferTime = sendTransferTime;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "NTransferBean{" +
                "cooptype=" + cooptype +
                ", taskId='" + taskId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", targetType=" + targetType +
                ", converId='" + converId + '\'' +
                ", sendTransferTime=" + sendTransferTime +
                ", receiveTransferTime=" + receiveTransferTime +
                '}';
    }
}
