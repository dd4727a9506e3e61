/*
 * Builds outgoing packets for one session in two wire forms, a JSON object and a protobuf
 * Envelope, from the account config, the session id and an NIMMessage, and maps an incoming
 * Envelope back into a fresh NIMMessage. toJson and toProtobuf both branch on the message type
 * constant, fill one type-specific sub-object, and add common header fields. Both log a
 * "{handshake}" placeholder instead of a handshake packet, which carries the token. The three
 * fields are read by every conversion, and the keepalive and disconnect branches also read
 * session.getLastActivity() at call time.
 */
package app.message4;

import android.text.TextUtils;

import logging.Logger;

import messages.SessionProto;

import model.NimClientConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageConverter {
    /**
     * 会话管理
     */
    public MessageManager session;

    /**
     * 配置信息
     */
    public NimClientConfig account;

    /**
     * 会话id
     */
    public String sessionId;

    /**
     * 消息转换
     *
     * @param session   会话管理
     * @param sessionId 会话id
     * @param account   配置信息
     */
    public MessageConverter(MessageManager session, String sessionId, NimClientConfig account) {
        this.account = account;
        this.session = session;
        this.sessionId = sessionId;
    }

    /**
     * 包装Json格式数据
     *
     * @param type    消息类型
     * @param message 消息体
     */
    public JSONObject toJson(int type, NIMMessage message) {
        // Every packet gets userid, siteid and sessionid first. The "message" key then holds a
        // one-element array for keepalive and document, a single object for handshake, and is
        // absent for any other type.
        JSONObject packet = new JSONObject();
        try {
            packet.put("userid", account.getUserId()); // 用户标识
            packet.put("siteid", account.getAppKey()); // 站点标识
            packet.put("sessionid", sessionId); // 会话唯一标识id
            // The keepalive id is the current milliseconds followed by "android", so a clock value
            // of 123 gives "123android". The message parameter is not read here.
            if (NIMMessage.MESSAGE_TYPE_KEEPALIVE == type) {
                JSONArray jsonArray = new JSONArray();
                JSONObject json = new JSONObject(); // 底层消息体
                json.put("fromUser", account.getUserId()); // 发送方
                json.put("type", 1); // 消息类型
                json.put("messageid", System.currentTimeMillis() + "android"); // 消息id
                JSONObject keepAlive = new JSONObject(); // 底层消息
                keepAlive.put("sessionid", sessionId); // 回话id
                // The last activity value is read from the session at the moment the packet is
                // built, not cached.
                keepAlive.put("lastversion", session.getLastActivity()); // 最近的消息
                json.put("keepAliveMessage", keepAlive);
                jsonArray.put(json);
                packet.put("message", jsonArray);
            } else if (NIMMessage.MESSAGE_TYPE_HANDSHAKE == type) {
                // If building the handshake object throws, the exception is printed and the packet
                // keeps only its three header fields, with no "message" key.
                try {
                    JSONObject json = new JSONObject(); // 底层消息体
                    json.put("fromUser", account.getUserId()); // 发送方
                    json.put("messageid", System.currentTimeMillis() + "android"); // 消息id
                    json.put("sendStatus", 1);
                    json.put("type", 0); // 消息类型
                    json.put("sendTime", 0); // 发送时间
                    JSONObject handshake = new JSONObject(); // 底层消息
                    // The JSON handshake sends an empty ip, while toProtobuf sends
                    // account.getIp().
                    handshake.put("ip", "");
                    handshake.put("appkey", account.getAppKey());
                    handshake.put("sessionid", sessionId);
                    handshake.put("device", account.getDevice().toString());
                    handshake.put("userid", account.getUserId());
                    handshake.put("token", account.getToken());
                    json.put("handshakeMessage", handshake);
                    packet.put("message", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (NIMMessage.MESSAGE_TYPE_DOCUMENT == type) {
                JSONArray jsonArray = new JSONArray();
                JSONObject json = new JSONObject(); // 底层消息体
                JSONObject document = new JSONObject(); // 底层消息
                // This branch is the only one that reads the message parameter, so message must be
                // non-null for document packets. Any exception is printed, and the partly filled
                // object is still appended to the array below.
                try {
                    json.put("messageid", message.getMessageId()); // 消息id
                    json.put("type", message.getMessageType()); // 消息类型
                    // sendTime is stamped with the current time here rather than taken from the
                    // message.
                    json.put("sendTime", System.currentTimeMillis()); // 发送时间
                    json.put("sendStatus", 1); // 发送状态
                    json.put("fromUser", account.getUserId()); // 发送方
                    json.put("toUser", message.getToUser()); // 接收方
                    document.put("versionid", message.getVersionId()); // 版本id
                    document.put("contentString", message.getContentString()); // 内容
                    document.put("type", message.getSubType()); // 消息类型
                    json.put("documentMessage", document);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);
                packet.put("message", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 握手消息含token，不写入日志
        String logged = NIMMessage.MESSAGE_TYPE_HANDSHAKE == type ? "{handshake}" : packet.toString();
        Logger.tag("IMCC-消息").log("创建发送消息json  : %s ", logged);
        return packet;
    }

    /**
     * 包装pb消息
     *
     * @param message 消息
     */
    public SessionProto.Envelope toProtobuf(NIMMessage message) {
        // Each branch fills one sub-message and also mutates the caller's message: fromUser is
        // always the account user, and keepalive, disconnect and handshake get a new millisecond
        // id. The header fields after the switch are read back from message, so these setters must
        // run first.
        SessionProto.Envelope.Builder builder = SessionProto.Envelope.newBuilder();
        String token;
        switch (message.getMessageType()) {
            // Document and order messages keep the message id the caller set.
            case NIMMessage.MESSAGE_TYPE_DOCUMENT: // 6 文档消息
                message.setFromUser(account.getUserId());
                SessionProto.Envelope.Content.ContentBuilder document = SessionProto.Envelope.Content.newBuilder();
                document.setContentString(message.getContentString());
                document.setType(message.getSubType());
                document.setVersionId(message.getVersionId());
                builder.setDocumentMessage(document);
                break;
            case NIMMessage.MESSAGE_TYPE_MESSAGE:  // 5 订单消息
                message.setFromUser(account.getUserId());
                SessionProto.Envelope.OrderMessage.VersionedMessageBuilder order = SessionProto.Envelope.OrderMessage.newBuilder();
                order.setType(message.getSubType());
                order.setTargetid(message.getTargetId());
                order.setExpire(message.getExpire());
                order.setVersionid(message.getVersionId());
                order.setValidtime(message.getValidTime());
                order.setContent(message.getContent());
                builder.setOrderMessage(order);
                break;
            case NIMMessage.MESSAGE_TYPE_KEEPALIVE: // 1 心跳
                // The id here is bare milliseconds as a string, e.g. "123", without the "android"
                // suffix the JSON form adds.
                message.setMessageId(String.valueOf(System.currentTimeMillis()));
                message.setFromUser(account.getUserId());
                SessionProto.Envelope.KeepaliveMessage.SessionInfoBuilder keepAlive = SessionProto.Envelope.KeepaliveMessage.newBuilder();
                keepAlive.setSessionId(sessionId);
                keepAlive.setLastVersion(session.getLastActivity());
                builder.setKeepaliveMessage(keepAlive);
                break;
            case NIMMessage.MESSAGE_TYPE_DISCONNECT: // 2 断线重连
                message.setMessageId(String.valueOf(System.currentTimeMillis()));
                message.setFromUser(account.getUserId());
                SessionProto.Envelope.DisconnectMessage.SessionPayloadBuilder payload = SessionProto.Envelope.DisconnectMessage.newBuilder();
                payload.setSessionId(sessionId);
                // The disconnect payload carries the app key as its content and the session's last
                // activity as its version id.
                payload.setContent(account.getAppKey());
                payload.setVersionId(session.getLastActivity());
                builder.setDisconnectMessage(payload);
                break;
            case NIMMessage.MESSAGE_TYPE_HANDSHAKE: // 0 握手
                // A null or empty token falls back to the user id, since TextUtils.isEmpty is true
                // for both.
                token = account.getToken();
                if (TextUtils.isEmpty(token)) {
                    token = account.getUserId();
                }
                message.setMessageId(String.valueOf(System.currentTimeMillis()));
                message.setFromUser(account.getUserId());
                SessionProto.Envelope.Credentials.CredentialsBuilder credentials = SessionProto.Envelope.Credentials.newBuilder();
                credentials.setAppkey(account.getAppKey());
                credentials.setDevice(account.getDevice().toString());
                credentials.setIp(account.getIp());
                credentials.setSessionid(sessionId);
                credentials.setToken(token);
                credentials.setUserid(account.getUserId());
                builder.setHandshakeMessage(credentials);
                break;
            // Unknown types get no sub-message and no mutation, only the header fields copied
            // below.
            default:
                break;
        }
        builder.setMessageId(message.getMessageId());
        builder.setFromUser(message.getFromUser());
        builder.setType(message.getMessageType());
        // The three optional routing fields are set only when non-null and are otherwise left
        // unset on the builder.
        if (null != message.getToUser()) {
            builder.setToUser(message.getToUser());
        }
        if (message.getFromConversation() != null) {
            builder.setFromConversation(message.getFromConversation());
        }

        if (message.getToConversation() != null) {
            builder.setToConversation(message.getToConversation());
        }
        // 握手消息含token，不写入日志
        String logged = message.getMessageType() == NIMMessage.MESSAGE_TYPE_HANDSHAKE ? "{handshake}" : builder.toString();
        Logger.tag("IMCC-消息").log("创建发送消息pb : %s ", logged);
        return builder.build();
    }

    /**
     * pb转换
     *
     * @param message pb消息
     */
    public NIMMessage fromProtobuf(SessionProto.Envelope message) {
        // Header fields are copied first for every type, then the type-specific fields. Any type
        // not listed keeps only the header.
        NIMMessage mMessage = new NIMMessage();
        mMessage.setMessageId(message.getMessageid());
        mMessage.setFromUser(message.getFromUser());
        mMessage.setToUser(message.getToUser());
        mMessage.setFromConversation(message.getFromConversation());
        mMessage.setToConversation(message.getToConversation());
        mMessage.setMessageType(message.getType());
        switch (message.getType()) { // 原始信息处理
            case NIMMessage.MESSAGE_TYPE_MESSAGE:  // 5 订单
                SessionProto.Envelope.OrderMessage order = message.getOrderMessage();
                mMessage.setVersionId(order.getVersionid());
                mMessage.setContent(order.getContent());
                mMessage.setExpire(order.getExpire());
                mMessage.setTargetId(order.getTargetid());
                mMessage.setSubType(order.getType());
                mMessage.setValidTime(order.getValidtime());
                // The envelope's id from above is replaced by the order's version id plus
                // "android", so version 42 becomes "42android".
                mMessage.setMessageId(order.getVersionid() + "android");
                // If reading the receive time throws, it is printed and serverMsgTime keeps the
                // new object's default of 0.
                try {
                    mMessage.setServerMsgTime(order.getReviceMsgTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NIMMessage.MESSAGE_TYPE_DOCUMENT: // 文档消息
                SessionProto.Envelope.Content document = message.getDocumentMessage();
                mMessage.setContentString(document.getContentString());
                mMessage.setSubType(document.getType());
                mMessage.setVersionId(document.getVersionid());
                break;
            // A keepalive receipt maps the result message's type to subType and its content to
            // content.
            case NIMMessage.MESSAGE_TYPE_KEEPALIVE_RESPONSE:
                SessionProto.Envelope.Response2 response = message.getResultMessage();
                mMessage.setSubType(response.getType());
                mMessage.setContent(response.getContent());
                break;
            default:
                break;
        }
        return mMessage;
    }
}
