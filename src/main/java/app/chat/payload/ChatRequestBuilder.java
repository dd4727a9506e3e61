/*
 * Builds the JSON strings the chat client sends and caches, from public fields a caller sets on
 * one instance plus live values read from ChatSdk, its current ChatSession and the
 * ImSessionManager singleton. Most builders fill a body, attach the common head from buildHeadJson
 * and return the serialized head-and-body object. buildRecallJson puts its fields at the top level
 * instead, and cacheMessageJson returns a flat record with no head. The constructor fixes a
 * request id, message id and corrected timestamp, so one instance stands for one message or
 * request. Every builder catches exceptions and returns an empty string, and several also return
 * empty when no session is open, so callers must treat an empty result as failure.
 */
package app.chat.payload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.message3.CooperateMessage;
import im.conversation.ImSessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers assign the public fields they need and then call one build method. Fields that a builder
 * does not read have no effect on its output.
 */
public class ChatRequestBuilder {

    /**
     * Sent as "v" in every head and as "sdk" inside exterinfo.
     */
    public final String sdkVersion = "V3.3.0";
    public final String goodsId;
    public final String requestId;

    public int mode = 0;     //模式
    public int chatStatus = 1;
    public int status = 1;
    /**
     * Copied from ChatSdk.siteId at construction. The head and the target entries read
     * ChatSdk.siteId again at build time, so changing this field does not alter them.
     */
    public String siteId = ChatSdk.siteId;
    public String remark = "";
    public String cbData;
    public String level;
    public String levelName;
    /**
     * The default of -1 lets cacheMessageJson run; a value of 0 makes it return an empty string.
     */
    public int superMsgType = -1;
    public int customResId = 0;
    //消息字段
    public String converId = "";
    public long createTime;
    public String messageId;
    public String message = "";
    public int msgType = 11;
    public String toUsers = "";
    public int sendStatus = 0;
    public int duration = 0;
    public String url = "";
    public String sourceUrl = "";
    public String size = "";
    /**
     * Sent as the operation of buildSessionEndJson, while buildTaskOperationJson sends the
     * separate operation field instead.
     */
    public int operationCode;
    public int operation;
    public String taskId = "";
    public int subMsgType;
    public int coopType = 1;
    public String visitorName = "";
    public CooperateMessage.CooperateTargets[] targets;
    public String description = "";
    public int taskType;

    public int sequenceNo = -1;

    public long createdTimeMillis;

    /**
     * Per-instance memory of the sequence number assigned to each message id. Rebuilding the send
     * payload for the same message reuses its number instead of drawing a new one from the shared
     * counter.
     */
    public Map<String, String> sequenceByMessageId;
    /**
     * Sent only by buildTemplateJson, as "headto".
     */
    public int headTo = 0;
    public String tMessageId;
    public String toUserId;

    public ChatRequestBuilder() {
        // A random value from 0 to 99999, written as decimal text with no padding, followed by the
        // millisecond clock. For example, a random 4213 yields "4213" followed by the clock
        // digits.
        requestId = String.valueOf((int) (Math.random() * 100000)) + System.currentTimeMillis();
        // Read once here; later builds send this stored value as "prid" even if the store changes.
        goodsId = ImSessionManager.getInstance().getConversationInfoStore().goodsId;
        sequenceByMessageId = new HashMap<String, String>();
        // messageId comes from MessageIds, so builders created in the same millisecond still get
        // distinct ids. createTime is shifted by the session's server offset when a session
        // exists.
        messageId = MessageIds.generateMessageId();
        createTime = MessageIds.correctedTimeMillis();
    }

    /**
     * 全量转变结束
     */
    public String buildSessionEndJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            body.put("taskid", taskId);
            // Uses operationCode, not the operation field that buildTaskOperationJson sends.
            body.put("operation", operationCode);
            body.put("description", description);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildStatusJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            // Sends this instance's status field; the device is always the literal "android".
            body.put("status", status);
            body.put("device", "android");
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildSendMessageJson() {
        try {
            ChatSession chatSession = ChatSdk.getSession();

            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();
            JSONObject head = buildHeadJson();
            // With an empty converId and an open session, the session's id is sent. With no
            // session, the empty field is sent as it is.
            if (TextUtils.isEmpty(converId) && chatSession != null) {
                body.put("converid", chatSession.converId);
            } else {
                body.put("converid", converId);
            }
            body.put("messageid", messageId);
            body.put("message", message);
            // org.json drops a key that is put with a null value, so an unset cbData leaves cbData
            // out of the body.
            body.put("cbData", cbData);
            body.put("msgtype", msgType);
            body.put("sys", 0);
            body.put("createat", createTime);
            body.put("status", sendStatus);
            body.put("url", url);
            body.put("sourceurl", sourceUrl);
            body.put("size", size);
            body.put("duration", duration);

            fromuser.put("userid", ImSessionManager.getInstance().getCurrentUserId());
            fromuser.put("status", status);
            fromuser.put("type", ChatSdk.platformType);
            body.put("fromuser", fromuser);
            // 每条消息的序号只分配一次，重发时沿用
            if(!TextUtils.isEmpty(converId)){
                String sequId = sequenceByMessageId.get(messageId);
                if (TextUtils.isEmpty(sequId)) {
                    // The post-increment hands this message the shared counter's current value and
                    // advances the counter, so successive new messages get consecutive values.
                    sequId = String.valueOf(ImSessionManager.getInstance().sessionElapsed++);
                    sequenceByMessageId.put(messageId, sequId);
                }
                // converId.hashCode() times 1000 is computed in int arithmetic, so it wraps on
                // overflow. The manager's sessionStartTime and the stored counter value are then
                // added. For example, hash 7, start S and counter 2 give 7000 + S + 2, and a
                // resend from this instance repeats that sum while those inputs are unchanged.
                body.put("sequId", converId.hashCode() * 1000 + ImSessionManager.getInstance()
                        .sessionStartTime + Integer.parseInt(sequId));
                // Equals createTime, which was fixed at construction, so a resend carries the
                // original time.
                body.put("sendtime", createTime);
            }
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildChatStartJson() {
        // Needs an open session, because the start page, device id and ERP, robot and extra params
        // all come from it.
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();
            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            body.put("usertype", ChatSdk.platformType);
            fromuser.put("userid", ImSessionManager.getInstance().getCurrentUserId());
            fromuser.put("chatstatus", chatStatus);
            fromuser.put("type", ChatSdk.platformType);
            JSONObject userinfo = new JSONObject();
            userinfo.put("username", ImSessionManager.getInstance().getCachedUserName());
            fromuser.put("userinfo", userinfo);
            JSONObject startpage = new JSONObject();
            startpage.put("url", chatSession.startPageUrl);
            startpage.put("pagetitle", chatSession.startPageTitle);
            startpage.put("level", level);
            startpage.put("levelname", levelName);
            startpage.put("prid", goodsId);
            fromuser.put("startpage", startpage);

            body.put("fromuser", fromuser);

            JSONObject exterinfo = new JSONObject();
            exterinfo.put("sdk", sdkVersion);
            exterinfo.put("imei", chatSession.getImei());
            exterinfo.put("devicetype", "android");
            exterinfo.put("erpparam", chatSession.erpparam);
            if (chatSession.robotparams != null) {
                // robotparams and extraparams are parsed into JSON objects. A value that does not
                // parse throws, and the whole method then returns an empty string.
                exterinfo.put("robot", new JSONObject(chatSession.robotparams));
            }
            if (chatSession.extraparams != null) {
                exterinfo.put("extraparams", new JSONObject(chatSession.extraparams));
            }
            exterinfo.put("newchat", chatSession.newchat);
            // exterinfo is sent as a JSON-encoded string inside the body, not as a nested object.
            body.put("exterinfo", exterinfo.toString());
            // Stored setting read with a default of "0". The cast requires a String and parseInt
            // requires digits; otherwise the catch below makes the whole result empty.
            int encryption = Integer.parseInt((String) ImSessionManager.getInstance().readStoredValue(ChatSdk.sdkKeyPrefix +
                    "encryption", "0", "sdkParamData"));
            body.put("encryption", encryption);
            json.put("head", head);
            json.put("body", body);
            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildConverIdJson() {
        // The session serves only as a gate here; the converid sent is this instance's field.
        if (ChatSdk.getSession() == null) return "";
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildTemplateJson() {
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            // templateid comes from the session, while headto comes from this instance.
            body.put("templateid", chatSession.templateId);
            body.put("headto",headTo);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared by every builder except cacheMessageJson. User id and login token are read at call
     * time, so a payload carries whatever values are current when it is built. Being final, it
     * cannot be overridden, so wrapped bodies get the same head.
     */
    public final JSONObject buildHeadJson() throws JSONException {
        JSONObject head = new JSONObject();
        head.put("m", mode);
        head.put("u", ImSessionManager.getInstance().getCurrentUserId());
        head.put("t", ImSessionManager.getInstance().getLoginToken());
        head.put("e", ChatSdk.siteId);
        head.put("c", ChatSdk.platformType);
        head.put("v", sdkVersion);
        return head;
    }

    public String cacheMessageJson() {
        // Produces a flat record for local storage, with no head. It is empty when no session is
        // open or when superMsgType is 0.
        if (ChatSdk.getSession() == null) return "";
        if (superMsgType == 0)
            return "";
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", msgType);
            json.put("msgContent", message);
            json.put("userId", ImSessionManager.getInstance().getCurrentUserId());
            // Platform type 1 stores the toUsers text; any other platform type stores toUserId.
            if (ChatSdk.platformType == 1) {
                json.put("toUsers", toUsers);
            } else {
                json.put("toUsers", toUserId);
            }
            // templateid is converId up to its last underscore; for example, "a_b_7" gives "a_b".
            // A converId with no underscore makes lastIndexOf return -1, substring throws, and the
            // method returns an empty string.
            String templateid = converId.substring(0, converId.lastIndexOf("_"));
            json.put("converId", converId);
            json.put("templateid", templateid);
            json.put("msgTime", createTime);
            json.put("msgId", messageId);
            json.put("fromUser", ImSessionManager.getInstance().getCurrentUserId());
            // superMsgType and msgStatus are stored as strings, while msgType and subMsgType stay
            // numbers.
            json.put("superMsgType", "" + superMsgType);
            json.put("msgStatus", String.valueOf(1));
            json.put("subMsgType", subMsgType);
            json.put("customResId", customResId);
            String waiterId = ImSessionManager.getInstance().getConversationInfoStore().waiterId;
            json.put("waiterId", waiterId);
            Logger.tag("数据库存消息").printJson(json.toString());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildRecallJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject head = buildHeadJson();
            // converid, messageid and tmessageid sit at the top level next to head, with no body
            // object.
            json.put("converid", converId);
            json.put("messageid", messageId);
            // A null tMessageId leaves the key out.
            json.put("tmessageid", tMessageId);
            JSONObject fromuser = new JSONObject();
            fromuser.put("type", ChatSdk.platformType);
            fromuser.put("userid", ImSessionManager.getInstance().getCurrentUserId());
            // The fromuser status here is chatStatus, not the status field used in the send
            // payloads.
            fromuser.put("status", chatStatus);
            json.put("fromuser", fromuser);
            json.put("head", head);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildTargetsJson() {
        try {

            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONArray target = new JSONArray();

            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            body.put("taskid", taskId);
            body.put("vistorname", visitorName);
            body.put("cooptype", coopType);
            body.put("description", description);
            // Null targets give an empty targets array rather than leaving the key out.
            if (targets != null) {
                for (CooperateMessage.CooperateTargets t : targets) {
                    JSONObject to = new JSONObject();
                    to.put("targetid", t.targetId);
                    to.put("type", t.type);
                    // Each entry's siteid is read from ChatSdk.siteId, not from the siteId field.
                    to.put("siteid", ChatSdk.siteId);
                    target.put(to);
                }
            }
            body.put("targets", target);

            json.put("head", head);
            json.put("body", body);
            return json.toString();

        } catch (Exception e) {

        }
        // Any failure here, including one in buildHeadJson, returns an empty string without
        // printing a stack trace.
        return "";
    }

    public String buildTaskOperationJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            body.put("cooptype", coopType);
            body.put("siteid", ChatSdk.siteId);
            body.put("taskid", taskId);
            // Sends the operation field, not the operationCode that buildSessionEndJson uses.
            body.put("operation", operation);
            body.put("description", description);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Puts a caller-built body under the standard head. The body is serialized at once, so later
     * edits to it do not affect the returned string.
     */
    public String wrapBodyJson(final JSONObject body) {
        try {
            JSONObject json = new JSONObject();
            json.put("head", buildHeadJson());
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Performs the same steps as wrapBodyJson, so both give identical output for the same body.
     */
    public String wrapBodyObject(final JSONObject body) {
        try {
            JSONObject json = new JSONObject();
            json.put("head", buildHeadJson());
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildCloseJson() {
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            // Uses the session's converId and ignores this instance's converId field.
            body.put("converid", chatSession.converId);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildMessageJson() {
        ChatSession chatSession = ChatSdk.getSession();
        if (chatSession == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject fromuser = new JSONObject();
            JSONObject head = buildHeadJson();
            fromuser.put("userid", ImSessionManager.getInstance().getCurrentUserId());
            fromuser.put("status", status);
            fromuser.put("type", ChatSdk.platformType);
            body.put("fromuser", fromuser);
            // As in buildCloseJson, converid comes from the session, not from this instance.
            body.put("converid", chatSession.converId);
            body.put("message", message);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public String buildRequestChatJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            json.put("head", head);
            // The head is built before this check, but with no session the method still returns
            // empty.
            ChatSession chatSession = ChatSdk.getSession();
            if (chatSession == null) {
                return "";
            }
            // Platform type 2 sends request type 1 with full visitor details. Platform type 1
            // sends request type 2 with the target user and shop account fields. Any other
            // platform type leaves the body empty.
            if (ChatSdk.platformType == 2) {
                body.put("type", 1);

                JSONObject userinfo = new JSONObject();
                JSONObject fromuser = new JSONObject();
                JSONObject startpage = new JSONObject();

                userinfo.put("username", ImSessionManager.getInstance().getCachedUserName());
                userinfo.put("loginid", ImSessionManager.getInstance().getCachedUserId());

                fromuser.put("userinfo", userinfo);

                startpage.put("url", chatSession.startPageUrl);
                startpage.put("pagetitle", chatSession.startPageTitle);
                startpage.put("level", level);
                startpage.put("levelname", levelName);
                startpage.put("prid", goodsId);

                fromuser.put("usertrail", chatSession.getTrailInfo());
                fromuser.put("startpage", startpage);
                body.put("requestid", requestId);

                body.put("sid", ChatSdk.getSession().getTrail_sid());
                fromuser.put("userid", ImSessionManager.getInstance().getCurrentUserId());
                fromuser.put("chatstatus", chatStatus);

                fromuser.put("isvip", chatSession.getUserLevel());

                fromuser.put("type", ChatSdk.platformType);
                body.put("fromuser", fromuser);

                // A non-empty toUser wins; templateid is sent only when toUser is empty.
                if (!TextUtils.isEmpty(chatSession.toUser)) {
                    body.put("userid", chatSession.toUser);

                } else if (!TextUtils.isEmpty(chatSession.templateId)) {
                    body.put("templateid", chatSession.templateId);
                }
                JSONObject shopExtent = new JSONObject();
                shopExtent.put("shopId", chatSession.shopId);
                body.put("shopExtent", shopExtent.toString());

                // The templateId-to-requestId entry is stored even when toUser was sent instead of
                // templateid. A failure here is caught on its own, so the request is still built.
                try {
                    ImSessionManager.getInstance().getConversationInfoStore().putTargetId2RequestIdMap
                            (chatSession.templateId, requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject exterinfo = new JSONObject();
                exterinfo.put("sdk", sdkVersion);
                exterinfo.put("imei", chatSession.getImei());
                exterinfo.put("devicetype", "android");
                exterinfo.put("erpparam", chatSession.erpparam);
                if (chatSession.robotparams != null) {
                    exterinfo.put("robot", new JSONObject(chatSession.robotparams));
                }
                if (chatSession.extraparams != null) {
                    exterinfo.put("extraparams", new JSONObject(chatSession.extraparams));
                }
                exterinfo.put("newchat", chatSession.newchat);
                body.put("exterinfo", exterinfo.toString());
                int encryption = Integer.parseInt((String) ImSessionManager.getInstance().readStoredValue(ChatSdk.sdkKeyPrefix +
                        "encryption", "0", "sdkParamData"));
                body.put("encryption", encryption);

            } else if (ChatSdk.platformType == 1) {
                body.put("type", 2);
                body.put("userid", chatSession.toUser);
                body.put("username", chatSession.toUserName);
                // In this branch, converid carries ChatSdk.currentUserId.
                body.put("converid", ChatSdk.currentUserId);
                body.put("templateid", chatSession.templateId);
                JSONObject shopExtent = new JSONObject();
                shopExtent.put("accountName", chatSession.accountName);
                shopExtent.put("jdSid", chatSession.jdSid);
                body.put("shopExtent", shopExtent.toString());
            }

            // The body is logged before it is attached.
            Logger.d("----requestChatMsg---" + body.toString());
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The body comes only from the arguments, not from the converId field; readmsgs is inserted as
     * given.
     */
    public String buildReadReceiptJson(String converid, JSONArray readmsgs) {
        try {
            JSONObject json = new JSONObject();
            JSONObject head = buildHeadJson();
            JSONObject body = new JSONObject();
            body.put("converid", converid);
            body.put("readmsgs", readmsgs);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public String buildTaskTypeJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            JSONObject head = buildHeadJson();
            body.put("converid", converId);
            body.put("taskid", taskId);
            // taskType is sent together with the same converid, taskid and description fields as
            // the other task payloads.
            body.put("tasktype", taskType);
            body.put("description", description);
            json.put("head", head);
            json.put("body", body);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
