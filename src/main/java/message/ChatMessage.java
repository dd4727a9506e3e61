package message;

/**
 * 聊天消息：一条会话消息在界面、本地数据库和发送队列之间传递的数据。
 * <p>
 * msgType is the content kind (11 text, 12 picture, 13 voice, 14 video, 15 hyper media, ...),
 * superMsgType the side (0 system, 1 sent, 2 received). Two messages are equal when their msgID
 * is, so a list can be searched with a probe that carries only the id.
 */
public class ChatMessage {

    public int msgType;
    public int superMsgType;
    public int subMsgType;
    public int customResId;
    public String msgID;
    public long msgTime;
    public String converID;
    public String toUser;
    public String userName;
    public int sys;
    /**
     * 0 sending, 1 sent, 2 failed.
     */
    public int sendStatus;
    public String msgContent;
    public String cbData;
    public int isemotion;
    public boolean isShow = true;
    public boolean savetodb = true;
    public boolean msg_recall;
    public boolean isNewMsg;

    // 图片、语音、视频、文件
    public String picName;
    public String thumbPath;
    public String thumbUrl;
    public String sourceUrl;
    public String filePath;
    public String filesize;
    public String extension;
    public String picPath;
    public String videoPath;
    public String videoUrl;
    public float duration;
    public int progress;

    // 图文、机器人
    public boolean isPicText;
    public boolean isShowRobotTag;
    public String showRobotText;

    // 超媒体、模板
    public int position;
    public String hyperurl;
    public String hyperhtml;
    public String hypertext;
    public int template_auto;
    public int xn_cmtid;
    public String template_data;

    public ChatMessage() {
    }

    public ChatMessage(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage other = (ChatMessage) o;
        return msgID != null && msgID.equals(other.msgID);
    }

    @Override
    public int hashCode() {
        return msgID != null ? msgID.hashCode() : 0;
    }
}
