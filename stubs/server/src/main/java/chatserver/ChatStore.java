// Stand-in for the chat service's servers: what the service keeps (sites with their reception groups, agents and
// line of waiting visitors, visitors, conversations and every message, leave messages, evaluations, summaries,
// trails, products, files, push devices, the questions input suggestions come from).
// Everything lives in memory for the life of one ChatServer.
package chatserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class ChatStore {

    /** A site (enterprise) and its configuration, as the setting server hands it out. */
    public static class Site {
        public final String id;
        public String name;
        public final Map<String, Template> templates = new LinkedHashMap<>();
        /** Leave-message form: field name to its title (order kept). */
        public final Map<String, String> leaveFields = new LinkedHashMap<>();
        /** The questions the input suggestions are drawn from (what visitors often ask). */
        public final List<String> questions = new ArrayList<>();
        /** Evaluation choices offered to visitors (satisfaction levels, best first). */
        public final List<String> evaluationOptions = new ArrayList<>();
        /** Fast-response groups ("solveMex") entered from the console: {groupId, groupName, templateid, shopid, fastResponses}. */
        public final List<JsonObject> fastGroups = new ArrayList<>();
        /** Summary topics entered from the console: {summaryid, content, parentid, ...}; children are found by parentid. */
        public final List<JsonObject> summaries = new ArrayList<>();
        /** How often each summary topic was chosen in a conversation summary. */
        public final Map<String, Integer> summaryUse = new LinkedHashMap<>();
        public final Map<String, JsonObject> products = new LinkedHashMap<>();
        public final List<JsonObject> leaveMessages = new ArrayList<>();
        public final List<JsonObject> trails = new ArrayList<>();
        public final Map<String, JsonObject> blacklist = new LinkedHashMap<>();
        /** The push vendor's keys for the site's Android app (imstatus/queryAppSecret), made per server start. */
        public final JsonObject pushKeys = new JsonObject();
        /** Per user, the device the SDK reported for offline push: devicetoken, appid, devicetype, apppushtype, status. */
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public long disconnectTime = 10 * 60 * 1000L;

        Site(String id) {
            this.id = id;
            this.name = id;
        }

        public Template defaultTemplate() {
            return templates.values().iterator().next();
        }

        public boolean isBlacklisted(String userId, long now) {
            JsonObject entry = blacklist.get(userId);
            if (entry == null) {
                return false;
            }
            long relieve = entry.has("relieveTime") ? entry.get("relieveTime").getAsLong() : 0;
            return relieve == 0 || relieve > now;
        }
    }

    /** A reception group (template), the agents who answer in it, and its robot (answering while none is online). */
    public static class Template {
        public final String id;
        public final String name;
        public final List<Agent> agents = new ArrayList<>();
        public final Agent robot;
        /** Visitors waiting while every online agent is busy, first in line first: their requests (visitor, requestid, templateid). */
        public final List<JsonObject> queue = new ArrayList<>();

        Template(String id, String name) {
            this.id = id;
            this.name = name;
            this.robot = new Agent(id + "_robot", "Robot");
        }
    }

    public static class Agent {
        public final String userId;
        public final String name;
        public boolean online = true;
        /** An online agent who takes no new visitor (the console's /busy): new visitors wait in line. */
        public boolean busy;

        Agent(String userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("userid", userId);
            o.addProperty("username", name);
            o.addProperty("showname", name);
            o.addProperty("status", online ? 1 : 0);
            return o;
        }
    }

    /** A visitor as the IM service knows it from the handshake. */
    public static class Visitor {
        public final String userId;
        public String siteId;
        public String replyTopic;
        public boolean online;
        public String clientId;
        public final List<Envelope> undelivered = new ArrayList<>();

        Visitor(String userId) {
            this.userId = userId;
        }
    }

    public static class Conversation {
        public final String id;
        public final Site site;
        public final Template template;
        public final String visitorId;
        public Agent agent;
        public String requestId;
        public final long startTime;
        public long endTime;
        public long lastActive;
        public JsonObject evaluation;
        public JsonObject summary;
        /** The visitor's last transfer request (cooptype, taskid, targets). */
        public JsonObject transfer;
        /** The task id of the agent's latest video invitation. */
        public String videoTask;
        public final List<Message> messages = new ArrayList<>();

        Conversation(String id, Site site, Template template, String visitorId, Agent agent, String requestId, long startTime) {
            this.id = id;
            this.site = site;
            this.template = template;
            this.visitorId = visitorId;
            this.agent = agent;
            this.requestId = requestId;
            this.startTime = startTime;
            this.lastActive = startTime;
        }

        public boolean isOpen() {
            return endTime == 0;
        }
    }

    /** One stored chat message: the body as it went over the wire, plus the server's version number. */
    public static class Message {
        public final long version;
        public final String converId;
        public final JsonObject body;
        public final boolean fromVisitor;

        Message(long version, String converId, JsonObject body, boolean fromVisitor) {
            this.version = version;
            this.converId = converId;
            this.body = body;
            this.fromVisitor = fromVisitor;
        }

        public String text() {
            return body.has("message") ? body.get("message").getAsString() : "";
        }
    }

    public static class StoredFile {
        public final String id;
        public final String name;
        public final byte[] data;

        StoredFile(String id, String name, byte[] data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }
    }

    public final Map<String, Site> sites = new LinkedHashMap<>();
    public final Map<String, Visitor> visitors = new LinkedHashMap<>();
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Map<String, JsonObject> guests = new LinkedHashMap<>();
    private final AtomicLong versions = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong ids = new AtomicLong();
    private final List<String> agentNames;

    public ChatStore(List<String> agentNames) {
        this.agentNames = agentNames;
    }

    /**
     * A site is set up the first time it is named: one reception group answered by the console's agents, the
     * usual leave-message form and a five-level satisfaction evaluation.
     */
    public synchronized Site site(String siteId) {
        Site site = sites.get(siteId);
        if (site == null) {
            site = new Site(siteId);
            Template template = new Template(siteId + "_" + 1000, siteId);
            for (int i = 0; i < agentNames.size(); i++) {
                template.agents.add(new Agent(siteId + "_agent" + (i + 1), agentNames.get(i)));
            }
            site.templates.put(template.id, template);
            site.leaveFields.put("name", "Name");
            site.leaveFields.put("phone", "Phone");
            site.leaveFields.put("email", "Email");
            site.leaveFields.put("content", "Message");
            site.questions.add("How do I recharge my account?");
            site.questions.add("How do I exchange my coins for a prize?");
            site.questions.add("When will my prize be delivered?");
            site.questions.add("How do I change my delivery address?");
            site.questions.add("Why was my withdrawal refused?");
            site.evaluationOptions.add("Very satisfied");
            site.evaluationOptions.add("Satisfied");
            site.evaluationOptions.add("Neutral");
            site.evaluationOptions.add("Dissatisfied");
            site.evaluationOptions.add("Very dissatisfied");
            for (String key : new String[]{"appkey", "xkey", "mkey"}) {
                site.pushKeys.addProperty(key, siteId + "_" + key);
            }
            for (String secret : new String[]{"mastersecret", "usecret", "xsecret", "msecret"}) {
                site.pushKeys.addProperty(secret, UUID.randomUUID().toString().replace("-", ""));
            }
            site.pushKeys.addProperty("url", "");
            site.pushKeys.addProperty("devicetype", 1);
            site.pushKeys.addProperty("apppushtype", 1);
            sites.put(siteId, site);
        }
        return site;
    }

    /**
     * The reception group asked for by id, set up with the site's agents the first time it is asked for (a
     * conversation opens and is kept under the group the visitor asked for); null for no id.
     */
    public synchronized Template template(Site site, String templateId) {
        if (templateId.isEmpty()) {
            return null;
        }
        Template template = site.templates.get(templateId);
        if (template == null) {
            template = new Template(templateId, site.name);
            template.agents.addAll(site.defaultTemplate().agents);
            site.templates.put(templateId, template);
        }
        return template;
    }

    public synchronized Visitor visitor(String userId) {
        return visitors.computeIfAbsent(userId, Visitor::new);
    }

    public long nextVersion() {
        return versions.incrementAndGet();
    }

    public String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /**
     * The visitor's open conversation in the template (now answering this request; an agent who has come online
     * takes it over from the robot), or a new one with the least busy online agent, or the robot.
     */
    public synchronized Conversation openConversation(Site site, Template template, String visitorId, String requestId,
                                                      long now) {
        for (Conversation c : conversations.values()) {
            if (c.isOpen() && c.template == template && c.visitorId.equals(visitorId)) {
                c.requestId = requestId;
                Agent free = c.agent == template.robot ? leastBusy(template) : null;
                if (free != null) {
                    c.agent = free;
                }
                return c;
            }
        }
        Agent agent = leastBusy(template);
        String converId = template.id + "_" + ids.incrementAndGet();
        Conversation c = new Conversation(converId, site, template, visitorId, agent != null ? agent : template.robot,
                requestId, now);
        conversations.put(converId, c);
        return c;
    }

    /** The online agent of the template with the fewest open conversations, or null. */
    synchronized Agent leastBusy(Template template) {
        Agent agent = null;
        int load = Integer.MAX_VALUE;
        for (Agent a : template.agents) {
            int n = 0;
            for (Conversation c : conversations.values()) {
                if (c.isOpen() && c.agent == a) {
                    n++;
                }
            }
            if (a.online && !a.busy && n < load) {
                agent = a;
                load = n;
            }
        }
        return agent;
    }

    /**
     * The visitor's place in the template's line (1 is first), joining it (or renewing the request) when agents are
     * online but every one is busy and the visitor has no open conversation there; 0 when the visitor is served now.
     */
    public synchronized int queue(Template template, String visitorId, JsonObject request) {
        int place = leaveQueue(template, visitorId);
        boolean online = false;
        for (Agent a : template.agents) {
            if (a.online && !a.busy) {
                return 0;
            }
            online |= a.online;
        }
        for (Conversation c : conversations.values()) {
            if (c.isOpen() && c.template == template && c.visitorId.equals(visitorId)) {
                return 0;
            }
        }
        if (!online) {
            return 0;
        }
        request.addProperty("visitor", visitorId);
        template.queue.add(place < 0 ? template.queue.size() : place, request);
        return template.queue.indexOf(request) + 1;
    }

    /** Takes the visitor out of the template's line; where the visitor stood (0 is first), or -1. */
    public synchronized int leaveQueue(Template template, String visitorId) {
        for (int i = 0; i < template.queue.size(); i++) {
            if (visitorId.equals(template.queue.get(i).get("visitor").getAsString())) {
                template.queue.remove(i);
                return i;
            }
        }
        return -1;
    }

    public synchronized Message addMessage(Conversation c, JsonObject body, boolean fromVisitor) {
        Message m = new Message(nextVersion(), c.id, body, fromVisitor);
        c.messages.add(m);
        c.lastActive = System.currentTimeMillis();
        return m;
    }

    /** The visitor's message of this id in the conversation, if it is already kept. */
    public synchronized Message sentByVisitor(Conversation c, String messageId) {
        for (Message m : c.messages) {
            if (m.fromVisitor && messageId.equals(m.body.has("messageid") ? m.body.get("messageid").getAsString() : "")) {
                return m;
            }
        }
        return null;
    }

    public synchronized Conversation conversation(String converId) {
        return converId == null ? null : conversations.get(converId);
    }

    /** The visitor's conversations in a site, newest first. */
    public synchronized List<Conversation> conversationsOf(String siteId, String visitorId) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.site.id.equals(siteId) && c.visitorId.equals(visitorId)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** The most recently active open conversation (where a console line with no address goes). */
    public synchronized Conversation latestOpen() {
        Conversation latest = null;
        for (Conversation c : conversations.values()) {
            if (c.isOpen() && (latest == null || c.lastActive >= latest.lastActive)) {
                latest = c;
            }
        }
        return latest;
    }

    public synchronized StoredFile addFile(String name, byte[] data) {
        StoredFile f = new StoredFile(Long.toString(ids.incrementAndGet()), name, data);
        files.put(f.id, f);
        return f;
    }
}
