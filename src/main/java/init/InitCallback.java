package init;

import java.util.Map;

/**
 * Parameters for opening a chat (AccountApi.init). Only templateId is usually set; the other
 * options start with the same values a new session has, so copying them onto the session changes
 * nothing unless the caller set them.
 */
public class InitCallback {
    /**
     * 接待组(模板)id; a different site prefix switches the site first.
     */
    public String templateId;
    public String templateName;
    /**
     * 0 opens the chat window, 1 the robot chat.
     */
    public int chatType = 0;
    public String goodsId;
    public String goodsDetailUrl;
    public String toUser;
    public String shopId = "";
    public String erpparam = "";
    public String kfSendMsg = "";
    public String visitorSendMsg = "";
    public boolean showVisitorSendMsg = true;
    public boolean showWaiterMsgToVisitor = false;
    public int pageLevel = 1;
    public boolean newchat;
    public Map<String, String> robotparams;
    public Map<String, String> extraparams;
}
