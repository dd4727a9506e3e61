/*
 * Fetches a site's conversation list and a conversation's message history over HTTP and turns the
 * JSON replies into Conversation and ChatMessage objects for one registered listener. Both loaders
 * read the server base from ImSessionManager's SDK params. They parse a reply only when the value
 * under key "10" holds JSON with code 200, and they print parse errors instead of throwing them.
 * History flows through the shared messageList: loadMessageHistory clears it, parseMessage appends
 * one or more messages per item, and sortAndNotifyMessages orders it by msgTime before handing it
 * to the listener. Conversation results that reach a null listener are dropped, while history
 * stays only in messageList.
 */
package app.chat.conversation;

import android.text.TextUtils;

import app.hyper.HyperLinkLoader;
import im.conversation.ImSessionManager;
import logging.Logger;
import message.ChatMessage;
import model.Conversation;
import app.network.HttpClient;
import app.richtext.RichTextParser;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.util.Md5Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话列表管理类
 */
public class ConversationManager {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed instance.
     */
    public static volatile ConversationManager instance;

    public static ConversationManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据 ChatSdk.logLevel 和发送方类型设置 SuperMsgType
     *
     * @param msg        要更新的消息
     * @param sendStatus fromuser 的 type
     */
    public final void applySuperMsgType(ChatMessage msg, int sendStatus) {
        // The mapping is mirrored by ChatSdk.logLevel. At logLevel 2, a type of 2 gives 1 and
        // anything else gives 2; at any other logLevel, a type of 2 gives 2 and anything else
        // gives 1. For example, logLevel 1 with type 2 yields 2. Whatever superMsgType held before
        // is always overwritten.
        if (ChatSdk.logLevel == 2) {
            if (sendStatus == 2) {
                msg.superMsgType = 1;
            } else {
                msg.superMsgType = 2;
            }
        } else {
            if (sendStatus == 2) {
                msg.superMsgType = 2;
            } else {
                msg.superMsgType = 1;
            }
        }
    }

    /**
     * 获取会话列表
     */
    public void loadConversationList(String siteId, String accessToken) {
        // server地址
        Map<String, String> httpParams = ImSessionManager.getInstance().getSdkParams("会话列表");
        String nCrocodileServer = httpParams.get("nCrocodileServer");
        // 生成request url
        String url = nCrocodileServer + "/conversation/convers/list?siteId=" + siteId + "&guestId=" + accessToken + "&count=5";

        // 请求header参数
        Map<String, String> headers = new HashMap<String, String>();
        // The header "action" carries the login token.
        headers.put("action", ImSessionManager.getInstance().getCachedToken());
        // Sends siteId and the access token as guestId query values, asks for five conversations
        // per request, and puts the cached login token in the action header.
        Map<String, String> result = HttpClient.getInstance().getWithParams(url, headers);

        Logger.tag("会话列表").log("获取某个人会话列表的url: %s; 结果： %s", url, result.toString());
        // The response body is looked up under key "10"; an empty or missing body skips parsing,
        // and the listener is not called.
        String jsonResult = result.get("10");
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                JSONObject jsonRet = new JSONObject(jsonResult);
                int code = jsonRet.optInt("code");
                // Any code other than 200 leaves the listener uncalled, so callers see no update
                // rather than an empty list.
                if (code == 200) {
                    JSONArray datas = jsonRet.optJSONArray("data");
                    // 会话列表
                    List<Conversation> conversationList = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        // 构建会话列表对象
                        JSONObject data = datas.getJSONObject(i);
                        Conversation conversation = new Conversation();

                        // 会话类型
                        data.optInt("type");
                        String converId = data.optString("converid");
                        // starttime is multiplied by 1000 to match the millisecond timestamps that
                        // Date and formatTime use; a starttime of 1500 becomes 1500000, and a
                        // missing field yields 0.
                        long startTime = data.optLong("starttime") * 1000;
                        conversation.conversationId = converId;
                        conversation.timestamp = startTime;

                        conversationList.add(conversation);
                    }
                    // notify
                    if (listener != null) {
                        // The listener gets a fresh list built for this call, in the order the
                        // server returned.
                        listener.notifyConversationList(conversationList);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON ends here, and nothing is reported to the listener.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取历史消息列表接口
     */
    public void loadMessageHistory(String siteid, String conversationId, int page, int per_page, int order) {
        // server地址
        Map<String, String> httpParams = ImSessionManager.getInstance().getSdkParams("历史消息");
        String nCrocodileServer = httpParams.get("nCrocodileServer");
        // 生成request url
        String url = nCrocodileServer + "/conversation/message/list?siteId=" + siteid + "&conversationId=" + conversationId + "&page=" + page + "&per_page=" + per_page + "&order=" + order;

        // Cleared before the request, so each history call starts from an empty list even if the
        // request fails; the listener's previously received list is this same object and is
        // emptied too.
        messageList.clear();
        // Unlike the conversation list request, this one sends no action header.
        Map<String, String> resultMap = HttpClient.getInstance().get(url);
        Logger.tag("业务层历史消息").log("获取历史消息的url: %s; 结果：%s", url, resultMap.toString());
        String response = resultMap.get("10");
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        // Each item may add zero, one or several messages: a rich-text item with
                        // embedded images adds one picture message per image as well as its text
                        // message.
                        parseMessage(array.getJSONObject(i));
                    }

                    // Sorting happens once, after all items are parsed, so the notified list is
                    // ordered by msgTime whatever order the server used.
                    sortAndNotifyMessages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化时间
     */
    public String formatTime(long time) {
        // A new SimpleDateFormat per call keeps this non-thread-safe class out of shared state;
        // output uses the device's default time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * Shared accumulator for history: parseMessage appends, sortAndNotifyMessages sorts in place,
     * and loadMessageHistory clears it.
     */
    public List<ChatMessage> messageList = new ArrayList<>();

    /**
     * 对消息列表进行排序
     */
    public final void sortAndNotifyMessages() {
        // 排序
        Collections.sort(messageList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage lhs, ChatMessage rhs) {
                // Ascending msgTime; Collections.sort is stable, so messages with equal times keep
                // their insertion order.
                return Long.compare(lhs.msgTime, rhs.msgTime);
            }
        });

        // 消息加载完成
        if (listener != null) {
            // Passes the live list, not a copy.
            listener.notifyMessageList(messageList);
        }
    }

    /**
     * Converts one history item into ChatMessage objects appended to messageList; a null item or a
     * missing ChatSdk session adds nothing, and exceptions are printed rather than thrown.
     */
    public final void parseMessage(JSONObject item) {
        if (item == null) {
            return;
        }
        try {
            ChatMessage message = null;
            // 会话id
            String converid = item.optString("converid", "");
            // 消息id
            String messageid = item.optString("messageid", "");
            // 创建时间
            long createat = item.optLong("createat", 0);
            // 消息类型
            int msgtype = item.optInt("msgtype", 11);
            // sys
            int sys = item.optInt("sys", -1);
            String text = "";
            JSONObject fromuser = null;
            // Defaults used when fromuser is absent: an empty sender name and type 1, which
            // applySuperMsgType treats as the non-2 case.
            int sendstatus = 1;
            String username = "";
            try {
                ChatSession session2 = ChatSdk.getSession();
                // Without a session there are no local directories to build file paths from, so
                // the item is skipped.
                if (session2 == null) {
                    return;
                }
                if (item.has("fromuser")) {
                    try {
                        fromuser = item.getJSONObject("fromuser");
                        sendstatus = fromuser.optInt("type");
                        username = fromuser.optString("showname", "");
                    } catch (Exception e) {
                        // A fromuser value that is not an object resets both fields to their
                        // defaults.
                        username = "";
                        sendstatus = 1;
                    }
                }
                text = item.optString("message", "");
                if (11 == msgtype) {
                    // Paragraph and break tags are stripped only when both <p> and </p> appear; a
                    // <br> in other text is left for the rich-text parser.
                    if (text.contains("<p>") && text.contains("</p>")) {
                        text = text.replace("<p>", "");
                        text = text.replace("</p>", "");
                        text = text.replace("<br>", "");
                        text = text.replace("</br>", "");
                    }
                    RichTextParser parser = new RichTextParser();
                    //效果化文字
                    JSONArray array = parser.parse(text);
                    message = new ChatMessage();
                    message.msgType = 11;
                    message.superMsgType = 2;
                    message.msgID = messageid;
                    message.userName = username;
                    message.sys = sys;
                    message.converID = converid;
                    // Each image entry becomes its own picture message. Removing the entry and
                    // stepping ii back keeps the next entry from being skipped and leaves only
                    // non-image entries in array for the text message.
                    for (int ii = 0; ii < array.length(); ii++) {
                        JSONObject item2 = array.getJSONObject(ii);
                        String richType = item2.optString("richType");
                        if (richType.equals("image")) {//richText中有图片，变成图片类型发起消息
                            //是图片消息
                            String url = item2.optString("data");
                            // The picture ID appends the URL's MD5 to the parent message ID, so
                            // each distinct image URL in one message gets a distinct ID.
                            String messageID = messageid + Md5Util.md5(url);
                            ChatMessage pic = new ChatMessage();
                            pic.msgType = 12;
                            pic.picName = Md5Util.md5(url) + ".png";
                            pic.msgID = messageID;
                            pic.thumbPath = ChatSdk.getSession().picthumbdir + pic.picName;
                            pic.msgContent = pic.picName;
                            pic.thumbUrl = url;
                            pic.sourceUrl = url;
                            pic.filePath = pic.thumbPath;
                            pic.filesize = String.valueOf(0);
                            pic.extension = "";
                            pic.sys = sys;
                            pic.superMsgType = 2;
                            pic.userName = username;
                            // Two less than the parent's createat, so after sorting each image
                            // appears just before the text of the same message; with createat 1000
                            // the images get 998 and the text 1000.
                            pic.msgTime = createat - 2;
                            pic.converID = converid;
                            pic.sendStatus = 1;
                            applySuperMsgType(pic, sendstatus);
                            array.remove(ii);//图片从richText中删除掉
                            ii--;
                            // 添加到消息列表
                            messageList.add(pic);
                        }
                    }
                    // If every entry was an image, the pictures are already in messageList and no
                    // empty text message is added.
                    if (array.length() == 0) {//如果全是图片，就没有文字消息了。
                        return;
                    }
                    // The text message keeps the remaining parser output as a JSON array string
                    // rather than as plain text.
                    message.msgContent = array.toString();
                    message.sendStatus = 1;
                    applySuperMsgType(message, sendstatus);
                } else if (12 == msgtype) {
                    //是图片消息
                    String url = item.optString("url");
                    String sourceUrl = item.optString("sourceurl");
                    // Only the last path segment of the message text is kept as the file name; for
                    // example, "a/b/c.png" becomes "c.png".
                    text = baseFileName(text);
                    // An empty name, or a sourceurl that is the literal string "null" in any case,
                    // falls back to the MD5 of the thumbnail URL plus .png.
                    if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(sourceUrl)) {
                        text = Md5Util.md5(url) + ".png";
                    }
                    String filePath = session2.picthumbdir + text;
                    // The thumbnail and the original go to separate session directories under the
                    // same file name.
                    String originPath = session2.picdir + text;
                    String filesize = item.optString("size");
                    String filesuffix = item.optString("extension");
                    message = new ChatMessage();
                    message.msgType = 12;
                    message.msgID = messageid;
                    message.picName = text;
                    message.msgContent = text;
                    message.thumbPath = filePath;
                    message.thumbUrl = url;
                    message.sourceUrl = sourceUrl;
                    message.filePath = originPath;
                    message.filesize = filesize;
                    message.extension = filesuffix;
                    message.sys = sys;
                    message.superMsgType = 2;
                    message.userName = username;
                    message.converID = converid;
                    message.sendStatus = 1;
                    applySuperMsgType(message, sendstatus);
                } else if (13 == msgtype) {
                    //是语音消息
                    String url = item.optString("sourceurl");
                    String path = item.optString("url");
                    // Prefers sourceurl as the audio URL and falls back to url when sourceurl is
                    // empty or the literal string "null".
                    if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
                        url = item.optString("url");
                    }
                    text = baseFileName(text);
                    // After that fallback, url is "null" only if the url field itself was, so the
                    // usual trigger for the MD5 .mp3 name is an empty file name.
                    if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(url)) {
                        text = Md5Util.md5(url) + ".mp3";
                    }
                    String filePath = session2.audiodir + text;//音频路径和文件名
                    String filesize = item.optString("size");
                    int duration = item.optInt("duration");
                    message = new ChatMessage();
                    message.msgType = 13;
                    message.msgID = messageid;
                    message.picName = text;
                    message.msgContent = text;
                    message.thumbUrl = path;
                    message.thumbPath = filePath;
                    message.filesize = filesize;
                    message.duration = duration;
                    message.sys = sys;
                    message.superMsgType = 2;
                    message.userName = username;
                    message.converID = converid;
                    message.sendStatus = 1;
                    applySuperMsgType(message, sendstatus);
                } else if (14 == msgtype) {
                    String thumbUrl = item.optString("url");
                    String sourceUrl = item.optString("sourceurl");
                    int duration = item.optInt("duration");
                    message = new ChatMessage();
                    message.msgID = messageid;
                    message.userName = username;
                    message.msgType = 14;
                    message.thumbUrl = thumbUrl;
                    message.sourceUrl = sourceUrl;
                    message.duration = duration;
                    // The cover image, the video file and msgContent all derive from the MD5 of
                    // the thumbnail URL, so the same url always maps to the same local files.
                    message.picPath = session2.picthumbdir + Md5Util.md5(message.thumbUrl) + ".jpg";
                    message.videoPath = session2.videodir + Md5Util.md5(message.thumbUrl) + ".mp4";
                    message.msgContent = Md5Util.md5(message.thumbUrl);
                    message.sendStatus = 1;
                    message.converID = converid;
                    message.sys = sys;
                    applySuperMsgType(message, sendstatus);
                } else if (15 == msgtype) {
                    HyperLinkLoader loader = new HyperLinkLoader();
                    JSONObject hyperData = loader.buildHyperData(item);
                    message = new ChatMessage();
                    message.userName = username;
                    message.msgType = 15;
                    message.msgID = messageid;
                    message.sys = sys;
                    message.converID = converid;
                    message.sendStatus = 1;
                    // Template items keep the template fields as given; other items are read as
                    // hyperlink data.
                    if (hyperData.has("template_auto") && 1 == hyperData.optInt("template_auto")) {
                        message.template_auto = 1;
                        message.xn_cmtid = hyperData.optInt("xn_cmtid");
                        message.position = hyperData.optInt("position");
                        message.template_data = hyperData.optString("template_data");
                    } else {
                        // 解析hyper信息
                        int position = hyperData.optInt("position");
                        String hyperUrl = hyperData.optString("hyperurl");
                        String hyperHtml = hyperData.optString("hyperhtml");
                        // Positions 10 and 11 set nothing beyond the common fields, leaving
                        // position, URL, HTML and content unset.
                        if (position != 10 && position != 11) {
                            message.position = position;
                            String msg = hyperData.optString("message");
                            // Only the segment after the first "##" becomes the content: "a##b##c"
                            // gives "b", and a message without "##" leaves msgContent and
                            // hypertext unset.
                            String[] fixed = msg.split("##");
                            message.hyperurl = hyperUrl;
                            message.hyperhtml = hyperHtml;
                            if (fixed.length > 1) {
                                msg = fixed[1];
                                message.msgContent = message.hypertext = msg;
                            }
                        }
                    }
                    applySuperMsgType(message, sendstatus);
                } else if (17 == msgtype) {
                    text = baseFileName(text);
                    String filePath = session2.filedir + text;
                    String url = item.optString("url");
                    String filesize = item.optString("size");
                    String filesuffix = item.optString("extension");
                    message = new ChatMessage();
                    message.msgContent = text;
                    // The kind is chosen by the file name's lowercase extension: .mp3 becomes 13,
                    // .mp4 becomes 14, the listed image extensions become 12, and anything else
                    // stays 17. For example, "Clip.MP4" takes the 14 path.
                    String loweredName = text.toLowerCase();
                    if (loweredName.endsWith(".mp3")) {
                        message.msgType = 13;
                        message.thumbUrl = url;
                        message.thumbPath = filePath;
                        message.filesize = filesize;
                        message.duration = 0;
                    } else if (loweredName.endsWith(".mp4")) {
                        message.msgType = 14;
                        message.msgContent = text;
                        message.thumbUrl = url;
                        message.picPath = session2.picthumbdir + Md5Util.md5(message.thumbUrl) + ".jpg";
                        message.sourceUrl = url;
                        // Unlike the 14 branch above, the video path uses the file name itself
                        // rather than an MD5.
                        message.videoPath = session2.videodir + message.msgContent;
                        message.filesize = filesize;
                        message.duration = 0;
                    } else if (loweredName.endsWith(".png") || loweredName.endsWith(".jpg") || loweredName.endsWith(".jpeg") || loweredName.endsWith(".gif") || loweredName.endsWith(".bmp")) {
                        //是图片消息
                        message.msgType = 12;
                        message.picName = text;
                        message.msgContent = text;
                        message.thumbPath = filePath;
                        message.thumbUrl = url;
                        message.sourceUrl = url;
                        message.filePath = filePath;
                        message.filesize = filesize;
                    } else {
                        message.msgType = 17;
                        message.filesize = filesize;
                        message.sourceUrl = url;
                        message.msgContent = text;
                    }

                    message.msgID = messageid;
                    message.sys = sys;
                    message.userName = username;
                    // This branch takes the conversation ID from the current session instead of
                    // from the item's converid.
                    message.converID = ChatSdk.getSession().converId;
                    // 此条信息是谁发送的
                    if (ChatSdk.logLevel == 1) {
                        message.superMsgType = 2;
                    } else {
                        message.superMsgType = 2;
                    }
                    message.sendStatus = 1;
                    applySuperMsgType(message, sendstatus);
                }
                // Each branch's message gets the item's createat unchanged; only pictures split
                // out of rich text are shifted earlier.
                message.msgTime = createat;
                messageList.add(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the part after the last '/' or '\\'; with neither present the whole name is kept,
     * because lastIndexOf gives -1. "." and ".." become empty, and so does "dir/". In the picture
     * and audio branches, an empty result triggers the MD5 name.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    /**
     * Single listener; setting a new one replaces the old one, and null stops notifications.
     */
    public ConversationListener listener;

    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run synchronously on whatever thread called the matching load method.
     */
    public interface ConversationListener {
        void notifyConversationList(List<Conversation> list);

        // 历史消息加载完成
        void notifyMessageList(List<ChatMessage> messageList);
    }
}
