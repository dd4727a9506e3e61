/*
 * Mutable message record passed between the converter, queue and worker, made of public fields
 * with plain accessors, type constants and a toString. Which fields matter depends on messageType,
 * as MessageConverter reads them. Order messages (5) use subType, targetId, expire, versionId,
 * validTime and content. Document messages (6) use contentString, subType and versionId. Keepalive
 * receipts (8) use subType and content. Handshake, keepalive and disconnect rely on the header
 * fields. siteId and connectionType are not read by either converter.
 */
package app.message4;

/**
 * Nim消息体
 *
 */
public class NIMMessage {
    /**
     * 版本id
     */
    public long versionId;
    /**
     * 消息id
     */
    public String messageId;
    /**
     * 站点信息
     */
    public String siteId;

    /**
     * 消息类型
     */
    public int messageType;

    /**
     * 消息子类型
     */
    public int subType;
    /**
     * 发送放
     */
    public String fromUser;
    /**
     * 来自对话id
     */
    public String fromConversation;
    /**
     * 接收方
     */
    public String toUser;
    /**
     * 去往对话id
     */
    public String toConversation;
    /**
     * 内容字符串
     */
    public String contentString;

    /**
     * Set and read only for order messages (type 5).
     */
    public String targetId;

    /**
     * Order-message field copied to and from the protobuf validtime.
     */
    public long validTime;

    /**
     * Order-message field copied to and from the protobuf expire.
     */
    public long expire;

    /**
     * Holds order content for type 5 and the receipt content for keepalive receipts (type 8).
     */
    public String content;

    /**
     * Filled only for incoming order messages from their receive time; otherwise 0.
     */
    public long serverMsgTime;

    /**
     * 连接类型
     */
    public int connectionType;

    /**
     * 握手消息 type = 0
     */
    public static final int MESSAGE_TYPE_HANDSHAKE = 0x00;


    /**
     * 保活消息 type = 1
     */
    public static final int MESSAGE_TYPE_KEEPALIVE = 0x01;

    /**
     * 断线重连消息 type = 2
     */
    public static final int MESSAGE_TYPE_DISCONNECT = 0x02;


    /**
     * 消息推送 type = 5
     */
    public static final int MESSAGE_TYPE_MESSAGE = 0x05;

    /**
     * 文档消息 type = 6
     */
    public static final int MESSAGE_TYPE_DOCUMENT = 0x06;


    /**
     * 保活消息回执 type = 8
     */
    public static final int MESSAGE_TYPE_KEEPALIVE_RESPONSE = 0x08;


    /**
     * Every field starts at its default, null strings and zero numbers. So messageType equals
     * MESSAGE_TYPE_HANDSHAKE (0) until it is set.
     */
    public NIMMessage() {
        super();
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * versionId is a long. fromProtobuf builds an order's message id from it, e.g. 42 becomes
     * "42android".
     */
    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getFromConversation() {
        return fromConversation;
    }

    public void setFromConversation(String fromConversation) {
        this.fromConversation = fromConversation;
    }


    public String getToUser() {
        return toUser;
    }

    public String getToConversation() {
        return toConversation;
    }

    public void setToConversation(String toConversation) {
        this.toConversation = toConversation;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getExpire() {
        return expire;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getServerMsgTime() {
        return serverMsgTime;
    }

    public void setServerMsgTime(long serverMsgTime) {
        this.serverMsgTime = serverMsgTime;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }


    /**
     * Prints every field, including both content fields. The record holds no token, so printing it
     * exposes no handshake credentials.
     */
    @Override
    public String toString() {
        return "NIMMessage{" +
                "versionid=" + versionId +
                ", messageid='" + messageId + '\'' +
                ", siteid='" + siteId + '\'' +
                ", type=" + messageType +
                ", subType=" + subType +
                ", fromUser='" + fromUser + '\'' +
                ", fromConversation='" + fromConversation + '\'' +
                ", toUser='" + toUser + '\'' +
                ", toConversation='" + toConversation + '\'' +
                ", contentString='" + contentString + '\'' +
                ", targetid='" + targetId + '\'' +
                ", validtime=" + validTime +
                ", expire=" + expire +
                ", content='" + content + '\'' +
                ", serverMsgTime=" + serverMsgTime +
                ", connectionType=" + connectionType +
                '}';
    }


}
