// Stand-in for the chat service's servers: the IM service. An embedded MQTT broker (moquette) carries the
// SessionProto envelopes; this handler reads what visitors publish on s/im/{appKey}/route|message/{user}/{s} and
// answers on c/im/{appKey}/message/{user}/{s}: handshake (result 61), keep-alive (63), disconnect (62), a receipt
// (type 5) for every document, an agent when one is requested (or a place in line while every agent is busy), a
// transfer to another agent, and the agents' replies.
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImService extends AbstractInterceptHandler {

    // chat commands (the "m" of a chat JSON), as the SDK names them in app.chat.payload.CommandCodes
    static final int REQUEST_CHAT = 3003;
    static final int QUEUE_EXIT = 3018;
    static final int ENTER_CONVERSATION = 3005;
    static final int CHAT_MESSAGE = 3006;
    static final int LEAVE_CONVERSATION = 3007;
    static final int TRANSFER_TO_AGENT = 3106;
    static final int TRANSFER = 3101;
    static final int TRANSFER_OPERATION = 3102;
    static final int SUMMARY = 3202;
    static final int EVALUATION = 3204;
    static final int CONVERSATION_INFO = 5001;
    static final int AGENT_MESSAGE = 5003;
    static final int MEMBER_STATUS = 5006;
    static final int LINE_STATUS = 5010;
    static final int VIDEO_INVITATION = 6301;
    static final int VIDEO_RECALL = 6302;
    static final int EVALUATION_INVITATION = 5031;
    static final int TRANSFER_STATUS = 5021;

    /** What the server tells its console about (the server prints it; tests can watch it). */
    public interface Console {
        void onVisitorMessage(ChatStore.Conversation conversation, ChatStore.Message message);

        void onEvent(String text);
    }

    private final ChatStore store;
    private final Console console;
    private Server broker;
    /** What goes out a moment after another message (the window handles each message on a thread of its own). */
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    public ImService(ChatStore store, Console console) {
        this.store = store;
        this.console = console;
    }

    public void start(String host, int tcpPort, int wssPort, Tls tls, File dataDir) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(tcpPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("secure_websocket_port", String.valueOf(wssPort));
        p.setProperty("websocket_path", "/mqtt");
        p.setProperty("ssl_provider", "JDK");
        p.setProperty("jks_path", tls.keyStore.getAbsolutePath());
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", Tls.PASSWORD);
        p.setProperty("key_manager_password", Tls.PASSWORD);
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", dataDir.getAbsolutePath());
        p.setProperty("netty.mqtt.message_size", String.valueOf(1024 * 1024));
        // one thread reads what clients publish, so a visitor's messages are handled in the order sent
        p.setProperty("intercept.thread_pool.size", "1");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(this));
    }

    public void stop() {
        later.shutdownNow();
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    @Override
    public String getID() {
        return "chatserver-im";
    }

    @Override
    public void onSessionLoopError(Throwable error) {
        console.onEvent("broker error: " + error);
    }

    @Override
    public void onConnectionLost(InterceptConnectionLostMessage msg) {
        offline(msg.getClientID());
    }

    @Override
    public void onDisconnect(InterceptDisconnectMessage msg) {
        offline(msg.getClientID());
    }

    /** The client's link is gone: its visitor's messages wait in the undelivered list until it shakes hands again. */
    private synchronized void offline(String clientId) {
        for (ChatStore.Visitor v : new ArrayList<>(store.visitors.values())) {
            if (v.online && clientId.equals(v.clientId)) {
                v.online = false;
                console.onEvent("visitor " + v.userId + " went offline");
            }
        }
    }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        String topic = msg.getTopicName();
        if (!topic.startsWith("s/im/")) {
            return;
        }
        ByteBuf buf = msg.getPayload();
        byte[] payload = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), payload);
        try {
            handle(topic, msg.getClientID(), Envelope.parse(payload));
        } catch (Exception e) {
            console.onEvent("bad message on " + topic + ": " + e);
        }
    }

    /**
     * s/im/{appKey}/route|message/{user}[/{s}]: the answer goes to c/im/{appKey}/message/{user}[/{s}].
     */
    synchronized void handle(String topic, String clientId, Envelope e) {
        String[] parts = topic.split("/");
        if (parts.length < 5) {
            return;
        }
        String appKey = parts[2];
        String user = parts[4];
        String replyTopic = "c/im/" + appKey + "/message/" + user + (parts.length > 5 ? "/" + parts[5] : "");
        ChatStore.Visitor visitor = store.visitor(user);
        long now = System.currentTimeMillis();
        switch (e.type) {
            case Envelope.HANDSHAKE:
                visitor.clientId = clientId;
                handshake(visitor, appKey, replyTopic, e, now);
                break;
            case Envelope.KEEPALIVE: {
                visitor.replyTopic = replyTopic;
                JsonObject content = new JsonObject();
                content.addProperty("serverTime", now);
                content.addProperty("lastVersion", e.num(Envelope.KA_LAST_VERSION));
                send(visitor, result(63, true, content));
                break;
            }
            case Envelope.DISCONNECT: {
                JsonObject content = new JsonObject();
                content.addProperty("serverTime", now);
                send(visitor, result(62, true, content));
                visitor.online = false;
                console.onEvent("visitor " + user + " disconnected");
                break;
            }
            case Envelope.RECEIPT:
                // the visitor confirms a downlink message of this version
                visitor.undelivered.removeIf(d -> d.num(Envelope.DOC_VERSION_ID) == e.num(Envelope.ORD_VERSIONID));
                break;
            case Envelope.DOCUMENT:
                visitor.replyTopic = replyTopic;
                document(visitor, appKey, e, now);
                break;
            default:
                break;
        }
    }

    private void handshake(ChatStore.Visitor visitor, String appKey, String replyTopic, Envelope e, long now) {
        visitor.replyTopic = replyTopic;
        JsonObject content = acceptHandshake(visitor, appKey, e.str(Envelope.CRED_APPKEY), e.str(Envelope.CRED_USERID),
                e.str(Envelope.CRED_TOKEN), now);
        if (content == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("serverTime", now);
            refused.addProperty("reason", "credentials do not match the topic");
            send(visitor, result(61, false, refused));
            return;
        }
        send(visitor, result(61, true, content));
        // what could not be delivered (or was not confirmed) goes out again
        List<Envelope> pending = new ArrayList<>(visitor.undelivered);
        visitor.undelivered.clear();
        for (Envelope d : pending) {
            deliver(visitor, d);
        }
    }

    /**
     * Checks the credentials against the address they came on (site = app key, user id, a token) and gives the
     * handshake's content: server time, the last version kept for the visitor, the message switches and the
     * statistics settings; null when refused.
     */
    synchronized JsonObject acceptHandshake(ChatStore.Visitor visitor, String appKey, String credAppKey, String userId,
                                            String token, long now) {
        if (!appKey.equals(credAppKey) || !visitor.userId.equals(userId) || token.isEmpty()) {
            console.onEvent("handshake refused for " + visitor.userId);
            return null;
        }
        visitor.siteId = appKey;
        visitor.online = true;
        store.site(appKey);
        long lastVersion = 0;
        for (ChatStore.Conversation c : store.conversationsOf(appKey, visitor.userId)) {
            for (ChatStore.Message m : c.messages) {
                lastVersion = Math.max(lastVersion, m.version);
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("serverTime", now);
        content.addProperty("versionid", lastVersion);
        JsonObject switches = new JsonObject();
        switches.addProperty("typingSwitch", "off");
        switches.addProperty("orderSwitch", "on");
        content.addProperty("messageSwitch", switches.toString());
        content.addProperty("messagestat", 0);
        content.addProperty("freq", 60);
        console.onEvent("visitor " + visitor.userId + " connected to site " + appKey);
        return content;
    }

    /** A chat document from a visitor (over MQTT or the short link). */
    synchronized void handleDocument(ChatStore.Visitor visitor, String appKey, Envelope e, long now) {
        document(visitor, appKey, e, now);
    }

    private void document(ChatStore.Visitor visitor, String appKey, Envelope e, long now) {
        JsonObject chat;
        try {
            chat = JsonParser.parseString(e.str(Envelope.DOC_CONTENT_STRING)).getAsJsonObject();
        } catch (RuntimeException ex) {
            chat = new JsonObject();
        }
        JsonObject head = obj(chat, "head");
        JsonObject body = obj(chat, "body");
        int command = head.has("m") ? head.get("m").getAsInt() : chat.has("m") ? chat.get("m").getAsInt() : 0;
        String siteId = text(head, "e", appKey);
        ChatStore.Site site = store.site(siteId);
        String converId = text(body, "converid", e.toConversation);
        ChatStore.Conversation c = store.conversation(converId);

        switch (command) {
            case REQUEST_CHAT:
            case TRANSFER_TO_AGENT: {
                ChatStore.Template template = store.template(site, text(body, "templateid", ""));
                if (template == null && c != null) {
                    template = c.template;
                }
                if (template == null) {
                    template = site.defaultTemplate();
                }
                receipt(visitor, e, 0, now);
                int place = store.queue(template, visitor.userId, body);
                if (place > 0) {
                    console.onEvent("visitor " + visitor.userId + " asks for an agent: every agent is busy, number "
                            + place + " in line");
                    tellPlace(site, template, body, place);
                } else {
                    seat(visitor, site, template, body, now);
                }
                return;
            }
            case QUEUE_EXIT:
                // the visitor gives up waiting: the ones behind move up
                receipt(visitor, e, 0, now);
                for (ChatStore.Template t : site.templates.values()) {
                    if (store.leaveQueue(t, visitor.userId) >= 0) {
                        console.onEvent("visitor " + visitor.userId + " left the line of " + t.id);
                        for (int i = 0; i < t.queue.size(); i++) {
                            tellPlace(site, t, t.queue.get(i), i + 1);
                        }
                    }
                }
                return;
            case ENTER_CONVERSATION:
                receipt(visitor, e, 0, now);
                if (c != null && c.visitorId.equals(visitor.userId)) {
                    c.endTime = 0;
                    if (c.site.isBlacklisted(visitor.userId, now)) {
                        // a blacklisted visitor rejoining hears so, as one seated anew does
                        sendChat(visitor, c, CONVERSATION_INFO, conversationInfo(c, now));
                    }
                    sendChat(visitor, c, MEMBER_STATUS, memberStatus(c, c.agent != null && c.agent.online));
                } else {
                    conversationGone(visitor, siteId, converId);
                }
                return;
            case CHAT_MESSAGE:
                ChatStore.Message resent = c != null ? store.sentByVisitor(c, text(body, "messageid", e.messageId)) : null;
                if (resent != null) {
                    // a resend of what is already kept: confirmed again, not kept twice
                    receipt(visitor, e, resent.version, now);
                } else if (c != null && c.visitorId.equals(visitor.userId)) {
                    JsonObject stored = body.deepCopy();
                    stored.addProperty("converid", c.id);
                    if (!stored.has("createat") || stored.get("createat").getAsLong() == 0) {
                        stored.addProperty("createat", now);
                    }
                    ChatStore.Message m = store.addMessage(c, stored, true);
                    receipt(visitor, e, m.version, now);
                    console.onVisitorMessage(c, m);
                    if (!c.isOpen()) {
                        // the conversation was ended: the visitor is told that nobody is in it any more
                        sendChat(visitor, c, MEMBER_STATUS, memberStatus(c, false));
                    }
                } else {
                    receipt(visitor, e, 0, now);
                    console.onEvent("message for unknown conversation " + converId + " from " + visitor.userId);
                    conversationGone(visitor, siteId, converId);
                }
                return;
            case TRANSFER: {
                // a transfer (cooptype 3) to an agent (type 1) or a reception group (type 2): told back as started; an
                // online target takes the conversation at once (status 5021, operation 1), else it waits until the
                // visitor's transfer watch gives up and cancels it (3102)
                receipt(visitor, e, 0, now);
                if (c == null) {
                    return;
                }
                c.transfer = body;
                sendCoop(visitor, c, TRANSFER, body);
                ChatStore.Agent target = null;
                JsonObject to = new JsonObject();
                for (JsonElement t : arr(body, "targets")) {
                    String id = text(t.getAsJsonObject(), "targetid", "");
                    for (ChatStore.Template group : site.templates.values()) {
                        for (ChatStore.Agent a : group.agents) {
                            if (target == null && a.online && (id.equals(a.userId) || id.equals(group.id))) {
                                target = a;
                                to.addProperty("targetid", id);
                                to.addProperty("targetname", id.equals(a.userId) ? a.name : group.name);
                            }
                        }
                    }
                }
                console.onEvent("transfer of " + c.id + " to " + arr(body, "targets") + ": "
                        + (target != null ? "taken by " + target.name : "waiting (target not online)"));
                if (target != null) {
                    c.agent = target;
                    JsonObject status = new JsonObject();
                    status.addProperty("converid", c.id);
                    status.addProperty("cooptype", 3);
                    status.addProperty("taskid", text(body, "taskid", ""));
                    status.addProperty("operation", 1);
                    status.addProperty("description", "");
                    status.add("targets", to);
                    sendChat(visitor, c, TRANSFER_STATUS, status);
                }
                return;
            }
            case TRANSFER_OPERATION:
                // the visitor's transfer watch gave up (operation 1: the transfer was not taken up): cancelled
                receipt(visitor, e, 0, now);
                if (c != null) {
                    console.onEvent("transfer of " + c.id + " cancelled: " + body);
                    sendCoop(visitor, c, TRANSFER_OPERATION, body);
                }
                return;
            case LEAVE_CONVERSATION:
                receipt(visitor, e, 0, now);
                if (c != null && c.isOpen()) {
                    c.endTime = now;
                    console.onEvent("visitor " + visitor.userId + " left conversation " + c.id);
                }
                return;
            case EVALUATION:
                receipt(visitor, e, 0, now);
                if (c != null) {
                    c.evaluation = body;
                    console.onEvent("evaluation of " + c.id + ": " + body);
                }
                return;
            case SUMMARY:
                receipt(visitor, e, 0, now);
                if (c != null) {
                    c.summary = body;
                    for (JsonElement item : arr(body, "summary")) {
                        String id = text(item.getAsJsonObject(), "id", "");
                        if (!id.isEmpty()) {
                            site.summaryUse.merge(id, 1, Integer::sum);
                        }
                    }
                    console.onEvent("summary of " + c.id + ": " + body);
                }
                return;
            default:
                receipt(visitor, e, 0, now);
                console.onEvent("command " + command + " from " + visitor.userId + ": " + body);
        }
    }

    /**
     * The visitor gets a conversation: the agent who takes it (5010: its id and name), the conversation (5001) and
     * the agent present (5006).
     */
    private void seat(ChatStore.Visitor visitor, ChatStore.Site site, ChatStore.Template template, JsonObject request,
                      long now) {
        ChatStore.Conversation opened = store.openConversation(site, template, visitor.userId,
                text(request, "requestid", ""), now);
        console.onEvent("visitor " + visitor.userId + " asks for an agent: conversation " + opened.id + ", agent "
                + (opened.agent != null ? opened.agent.name : "(none online)"));
        sendChat(visitor, opened, LINE_STATUS, lineStatus(site, template, request, opened.agent, 0));
        // the conversation follows once the window has read the agent (else it could read them the other way round)
        later.schedule(() -> {
            synchronized (this) {
                sendChat(visitor, opened, CONVERSATION_INFO, conversationInfo(opened, System.currentTimeMillis()));
                if (opened.agent != null) {
                    sendChat(visitor, opened, MEMBER_STATUS, memberStatus(opened, true));
                }
            }
        }, 30, TimeUnit.MILLISECONDS);
    }

    /** A visitor in line hears its place (5010; no conversation yet). */
    private void tellPlace(ChatStore.Site site, ChatStore.Template template, JsonObject request, int place) {
        String visitorId = request.get("visitor").getAsString();
        deliver(store.visitor(visitorId), chatEnvelope(site.id, visitorId, "", chat(LINE_STATUS,
                lineStatus(site, template, request, null, place)), store.nextVersion()));
    }

    /** The agents are free again: the visitors in line get conversations, the first in line first. */
    public synchronized void seatQueue() {
        synchronized (store) {
            for (ChatStore.Site site : store.sites.values()) {
                for (ChatStore.Template t : site.templates.values()) {
                    while (!t.queue.isEmpty() && store.leastBusy(t) != null) {
                        JsonObject request = t.queue.remove(0);
                        seat(store.visitor(request.get("visitor").getAsString()), site, t, request, System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * The visitor's request as the window reads it (5010, answering the template it asked for; support 1: the window
     * shows the notice, 0 would send the visitor to leave a message): in line with its place, the notice's wording
     * and the way to give up, or seated with the agent's id and name.
     */
    private JsonObject lineStatus(ChatStore.Site site, ChatStore.Template template, JsonObject request,
                                  ChatStore.Agent agent, int place) {
        int waiting = place > 0 ? 1 : 0;
        JsonObject web = new JsonObject();
        web.addProperty("shownums", waiting);
        web.addProperty("leavemessage", waiting);
        web.addProperty("giveupqueue", waiting);
        web.addProperty("content", agent != null ? agent.name + " is serving you"
                : "You are number {$queue} in line ({$giveUp} / {$leaveMessage})");
        JsonObject queueConfig = new JsonObject();
        queueConfig.add("web", web);
        JsonObject body = new JsonObject();
        body.addProperty("templateid", text(request, "templateid", template.id));
        body.addProperty("requestid", text(request, "requestid", ""));
        body.addProperty("siteid", site.id);
        body.addProperty("support", 1);
        body.addProperty("number", place);
        body.add("queueConfig", queueConfig);
        if (agent != null) {
            body.addProperty("waiterid", agent.userId);
            body.addProperty("waitername", agent.name);
        }
        return body;
    }

    /** An agent's text into a conversation: stored, then delivered to the visitor. */
    public synchronized ChatStore.Message agentReply(ChatStore.Conversation c, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("msgtype", 11);
        body.addProperty("message", text);
        return agentMessage(c, body);
    }

    /** An agent's template message (msgtype 15, template_auto): template {@code cmtid}'s row with its data. */
    public synchronized ChatStore.Message agentTemplate(ChatStore.Conversation c, int cmtid, String templateData) {
        JsonObject extend = new JsonObject();
        extend.addProperty("template_auto", 1);
        extend.addProperty("template_data", templateData);
        JsonObject params = new JsonObject();
        params.addProperty("xn_cmtid", cmtid);
        params.addProperty("extend", extend.toString());
        JsonObject body = new JsonObject();
        body.addProperty("msgtype", 15);
        body.addProperty("message", "");
        body.add("params", params);
        return agentMessage(c, body);
    }

    /** An agent's picture (12) or video (14): url is the picture or the video's cover, sourceurl the picture or the video. */
    public synchronized ChatStore.Message agentMedia(ChatStore.Conversation c, int msgtype, String name, String url,
                                                     String sourceUrl) {
        JsonObject body = new JsonObject();
        body.addProperty("msgtype", msgtype);
        body.addProperty("message", name);
        body.addProperty("url", url);
        body.addProperty("sourceurl", sourceUrl);
        return agentMessage(c, body);
    }

    private ChatStore.Message agentMessage(ChatStore.Conversation c, JsonObject body) {
        long now = System.currentTimeMillis();
        body.addProperty("converid", c.id);
        body.addProperty("sys", 0);
        body.addProperty("createat", now);
        body.add("fromuser", agentUser(c));
        ChatStore.Message m = store.addMessage(c, body, false);
        body.addProperty("messageid", "s" + m.version);
        JsonObject chat = new JsonObject();
        chat.addProperty("m", AGENT_MESSAGE);
        chat.add("body", body);
        deliver(store.visitor(c.visitorId), chatEnvelope(c, chat, m.version));
        return m;
    }

    /** The agent invites the visitor to a video call (task type 1): the visitor's window rings. Returns the task id. */
    public synchronized String videoInvitation(ChatStore.Conversation c, String description) {
        String taskId = "video" + store.nextVersion();
        JsonObject body = new JsonObject();
        body.addProperty("converid", c.id);
        body.addProperty("taskid", taskId);
        body.addProperty("tasktype", 1);
        body.addProperty("description", description);
        c.videoTask = taskId;
        sendChat(store.visitor(c.visitorId), c, VIDEO_INVITATION, body);
        return taskId;
    }

    /** The agent withdraws its video invitation (operation 1): the visitor's waiting screen closes with the reason. */
    public synchronized void cancelVideo(ChatStore.Conversation c, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("converid", c.id);
        body.addProperty("taskid", c.videoTask);
        body.addProperty("operation", 1);
        body.addProperty("description", description);
        c.videoTask = null;
        sendChat(store.visitor(c.visitorId), c, VIDEO_RECALL, body);
    }

    /** The agent invites the visitor to evaluate the conversation: the visitor's window opens its evaluation. */
    public synchronized void evaluationInvitation(ChatStore.Conversation c) {
        JsonObject body = new JsonObject();
        body.addProperty("converid", c.id);
        sendChat(store.visitor(c.visitorId), c, EVALUATION_INVITATION, body);
    }

    /** The agent leaves: the conversation ends and the visitor is told. */
    public synchronized void endConversation(ChatStore.Conversation c) {
        c.endTime = System.currentTimeMillis();
        sendChat(store.visitor(c.visitorId), c, MEMBER_STATUS, memberStatus(c, false));
    }

    private JsonObject agentUser(ChatStore.Conversation c) {
        JsonObject from = new JsonObject();
        from.addProperty("type", c.agent == c.template.robot ? 3 : 1);
        if (c.agent != null) {
            from.addProperty("userid", c.agent.userId);
            from.addProperty("showname", c.agent.name);
            from.addProperty("username", c.agent.name);
        }
        return from;
    }

    JsonObject conversationInfo(ChatStore.Conversation c, long now) {
        JsonObject info = new JsonObject();
        info.addProperty("newconver", c.messages.isEmpty() ? 1 : 0);
        info.addProperty("servertime", now);
        info.addProperty("starttime", c.startTime);
        info.addProperty("templateid", c.template.id);
        info.addProperty("templatename", c.template.name);
        info.addProperty("convertype", c.agent != null ? 1 : 0);
        info.addProperty("requestid", c.requestId);
        info.addProperty("customerid", c.visitorId);
        info.addProperty("siteid", c.site.id);
        info.addProperty("name", c.site.name);
        info.addProperty("evaluated", c.evaluation != null ? 1 : 0);
        info.addProperty("summarized", c.summary != null ? 1 : 0);
        info.addProperty("supervised", 0);
        info.addProperty("status", c.isOpen() ? 1 : 5);
        info.addProperty("forbiddend", c.site.isBlacklisted(c.visitorId, now) ? 1 : 0);
        info.addProperty("sendRead", 1);
        JsonObject initiative = new JsonObject();
        initiative.addProperty("useable", c.site.evaluationOptions.isEmpty() ? 0 : 1);
        JsonArray terminals = new JsonArray();
        terminals.add(2);
        initiative.add("terminal", terminals);
        JsonObject method = new JsonObject();
        method.add("initiative", initiative);
        info.add("evaluatemethod", method);
        JsonArray members = new JsonArray();
        if (c.agent != null) {
            JsonObject agent = agentUser(c);
            agent.addProperty("chatstatus", c.agent.online ? 1 : 0);
            members.add(agent);
        }
        JsonObject visitor = new JsonObject();
        visitor.addProperty("type", 2);
        visitor.addProperty("userid", c.visitorId);
        visitor.addProperty("chatstatus", 1);
        members.add(visitor);
        info.add("members", members);
        JsonObject body = new JsonObject();
        body.addProperty("converid", c.id);
        body.addProperty("type", 1);
        body.add("conversationInfo", info);
        return body;
    }

    private JsonObject memberStatus(ChatStore.Conversation c, boolean present) {
        JsonObject member = agentUser(c);
        member.addProperty("chatstatus", present ? 1 : 0);
        JsonObject body = new JsonObject();
        body.addProperty("converid", c.id);
        body.add("member", member);
        return body;
    }

    /** A conversation this server does not have (or not for this visitor): nobody is in it. */
    private void conversationGone(ChatStore.Visitor visitor, String siteId, String converId) {
        if (converId.isEmpty()) {
            return;
        }
        JsonObject member = new JsonObject();
        member.addProperty("type", 1);
        member.addProperty("chatstatus", 0);
        JsonObject body = new JsonObject();
        body.addProperty("converid", converId);
        body.add("member", member);
        JsonObject chat = new JsonObject();
        chat.addProperty("m", MEMBER_STATUS);
        chat.add("body", body);
        deliver(visitor, chatEnvelope(siteId, visitor.userId, converId, chat, store.nextVersion()));
    }

    private void sendChat(ChatStore.Visitor visitor, ChatStore.Conversation c, int command, JsonObject body) {
        deliver(visitor, chatEnvelope(c, chat(command, body), store.nextVersion()));
    }

    private static JsonObject chat(int command, JsonObject body) {
        JsonObject chat = new JsonObject();
        chat.addProperty("m", command);
        chat.add("body", body);
        return chat;
    }

    /** A co-operation command goes back with its code in the head, as the visitor sent it. */
    private void sendCoop(ChatStore.Visitor visitor, ChatStore.Conversation c, int command, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("m", command);
        JsonObject chat = new JsonObject();
        chat.add("head", head);
        chat.add("body", body);
        deliver(visitor, chatEnvelope(c, chat, store.nextVersion()));
    }

    private Envelope chatEnvelope(ChatStore.Conversation c, JsonObject chat, long version) {
        return chatEnvelope(c.site.id, c.visitorId, c.id, chat, version);
    }

    private Envelope chatEnvelope(String siteId, String visitorId, String converId, JsonObject chat, long version) {
        Envelope d = new Envelope(Envelope.DOCUMENT);
        d.messageId = "s" + version;
        d.fromUser = siteId + ":NDolphin";
        d.toUser = visitorId;
        d.fromConversation = converId;
        d.put(Envelope.DOC_CONTENT_STRING, chat.toString());
        d.put(Envelope.DOC_TYPE, 11);
        d.put(Envelope.DOC_VERSION_ID, version);
        return d;
    }

    /** A document stays in the visitor's undelivered list until its receipt comes back. */
    private void deliver(ChatStore.Visitor visitor, Envelope d) {
        visitor.undelivered.add(d);
        if (visitor.online && visitor.replyTopic != null) {
            publish(visitor.replyTopic, d);
        }
    }

    private void receipt(ChatStore.Visitor visitor, Envelope sent, long version, long now) {
        Envelope r = new Envelope(Envelope.RECEIPT);
        r.messageId = "r" + sent.messageId;
        r.toUser = visitor.userId;
        r.put(Envelope.ORD_TYPE, sent.type);
        r.put(Envelope.ORD_TARGETID, sent.messageId);
        r.put(Envelope.ORD_VERSIONID, version != 0 ? version : store.nextVersion());
        r.put(Envelope.ORD_REVICE_MSG_TIME, now);
        send(visitor, r);
    }

    private Envelope result(int type, boolean ok, JsonObject content) {
        Envelope r = new Envelope(Envelope.RESULT);
        r.messageId = "res" + store.nextVersion();
        r.put(Envelope.RES_TYPE, type);
        r.put(Envelope.RES_RESULT, ok);
        r.put(Envelope.RES_CONTENT, content.toString());
        return r;
    }

    private void send(ChatStore.Visitor visitor, Envelope e) {
        if (visitor.replyTopic != null) {
            publish(visitor.replyTopic, e);
        }
    }

    private void publish(String topic, Envelope e) {
        if (broker == null) {
            return;
        }
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.wrappedBuffer(e.toByteArray()))
                .build(), getID());
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    static String text(JsonObject o, String key, String fallback) {
        JsonElement v = o.get(key);
        if (v == null || v.isJsonNull()) {
            return fallback;
        }
        String s = v.isJsonPrimitive() ? v.getAsString() : v.toString();
        return s.isEmpty() ? fallback : s;
    }
}
