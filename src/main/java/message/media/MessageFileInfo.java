/*
 * Serializable record linking a message id to the local and remote paths of its file. Equality and
 * hash use msgId only, so two records for one message with different paths are equal and a hash
 * set keeps only one of them.
 */
package message.media;

import java.io.Serializable;

public class MessageFileInfo implements Serializable {

    public String localPath;
    public String remotePath;
    public String msgId;


    public MessageFileInfo(String msgId, String localPath, String remotePath) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.msgId = msgId;
    }

    @Override
    public boolean equals(Object o) {
        // Any other type falls back to Object identity.
        if (o instanceof MessageFileInfo) {
            return msgId.equals(((MessageFileInfo) o).msgId);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return msgId != null ? msgId.hashCode() : 0;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
