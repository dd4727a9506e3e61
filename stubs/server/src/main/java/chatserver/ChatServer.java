// Stand-in for the chat service's servers: a small working replacement on loopback for the gate, the setting,
// history, account, reception-group, trail and file services, and the IM service (an embedded MQTT broker), with
// an agent console. What a visitor sends is printed; a line on standard input (or POST /console/reply) is the
// agent's answer. Started by the start command and by the tests that need it:
//     ChatServer server = ChatServer.start(8765, 18830);  ...  server.stop();
// src/main/assets/xnsdkconfig.xml points the SDK's gate at http://127.0.0.1:8765.
package chatserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ChatServer implements ImService.Console {

    /** The ports xnsdkconfig.xml names (HTTP gate; MQTT over TCP; MQTT over wss is the next port). */
    public static final int DEFAULT_HTTP_PORT = 8765;
    public static final int DEFAULT_MQTT_PORT = 18830;

    public final String host = "127.0.0.1";
    public final int httpPort;
    public final int mqttPort;
    public final int wssPort;
    public final ChatStore store;

    private final ImService im;
    private final HttpApi http;
    private final PrintStream out;
    private final BlockingQueue<ChatStore.Message> visitorMessages = new LinkedBlockingQueue<>();
    private File dataDir;

    private ChatServer(int httpPort, int mqttPort, List<String> agents, PrintStream out) {
        this.httpPort = httpPort;
        this.mqttPort = mqttPort;
        this.wssPort = mqttPort + 1;
        this.out = out;
        this.store = new ChatStore(agents);
        this.im = new ImService(store, this);
        this.http = new HttpApi(store, im, this);
    }

    /** Starts the services on loopback: HTTP on httpPort, MQTT on mqttPort (tcp) and mqttPort + 1 (wss). */
    public static ChatServer start(int httpPort, int mqttPort) throws IOException {
        return start(httpPort, mqttPort, Arrays.asList("Agent 1"), System.out);
    }

    public static ChatServer start(int httpPort, int mqttPort, List<String> agents, PrintStream out) throws IOException {
        ChatServer server = new ChatServer(httpPort, mqttPort, agents, out);
        server.dataDir = Files.createTempDirectory("chatserver").toFile();
        Tls tls = tls();
        // the SDK in this JVM trusts the wss endpoint (as a device with the certificate installed would)
        tls.trustInThisJvm();
        server.im.start(server.host, mqttPort, server.wssPort, tls, server.dataDir);
        server.http.start(server.host, httpPort);
        server.event("chat server on http://" + server.host + ":" + httpPort + ", mqtt tcp " + mqttPort
                + ", mqtt wss " + server.wssPort + " (trust store " + tls.trustStore + ")");
        return server;
    }

    private static Tls tls;

    /** One certificate per JVM, so that a client that trusted it keeps trusting a restarted server. */
    private static synchronized Tls tls() throws IOException {
        if (tls == null) {
            File dir = Files.createTempDirectory("chatserver-tls").toFile();
            tls = Tls.create(dir);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteAll(dir)));
        }
        return tls;
    }

    public void stop() {
        http.stop();
        im.stop();
        deleteAll(dataDir);
    }

    /** The gate's address (what xnsdkconfig.xml holds). */
    public String gateUrl() {
        return "http://" + host + ":" + httpPort;
    }

    /**
     * The agent's reply: into the given conversation, or (null) the one most recently active. Returns the stored
     * message, or null when there is no such open conversation.
     */
    public ChatStore.Message reply(String converId, String text) {
        ChatStore.Conversation c = converId != null && !converId.isEmpty() ? store.conversation(converId) : store.latestOpen();
        if (c == null || text == null || text.isEmpty()) {
            return null;
        }
        ChatStore.Message m = im.agentReply(c, text);
        event("agent -> " + c.visitorId + " [" + c.id + "]: " + text);
        return m;
    }

    /** The agent's template message (cmtid 11-55, data as the template's row reads it) into the most recently active conversation. */
    public ChatStore.Message template(int cmtid, String templateData) {
        ChatStore.Conversation c = store.latestOpen();
        if (c == null) {
            return null;
        }
        ChatStore.Message m = im.agentTemplate(c, cmtid, templateData);
        event("agent -> " + c.visitorId + " [" + c.id + "]: template " + cmtid + " " + templateData);
        return m;
    }

    /**
     * The agent sends a picture (one file of this machine) or a video (the video and its cover picture) into the most
     * recently active conversation; the files are kept by the file service.
     */
    public ChatStore.Message media(String... paths) throws IOException {
        ChatStore.Conversation c = store.latestOpen();
        if (c == null) {
            return null;
        }
        String[] urls = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            File f = new File(paths[i]);
            ChatStore.StoredFile stored = store.addFile(f.getName(), Files.readAllBytes(f.toPath()));
            urls[i] = HttpApi.fileJson(gateUrl() + "/file/download/", stored).get("url").getAsString();
        }
        ChatStore.Message m = im.agentMedia(c, paths.length > 1 ? 14 : 12, new File(paths[0]).getName(), urls[urls.length - 1], urls[0]);
        event("agent -> " + c.visitorId + " [" + c.id + "]: " + String.join(" ", urls));
        return m;
    }

    /** The agent invites the visitor of the most recently active conversation to a video call; the task id, or null. */
    public String videoInvitation(String description) {
        ChatStore.Conversation c = store.latestOpen();
        if (c == null) {
            return null;
        }
        String taskId = im.videoInvitation(c, description);
        event("agent -> " + c.visitorId + " [" + c.id + "]: video call " + taskId);
        return taskId;
    }

    /** The agent leaves the conversation (null: the most recently active one). */
    public boolean end(String converId) {
        ChatStore.Conversation c = converId != null ? store.conversation(converId) : store.latestOpen();
        if (c == null) {
            return false;
        }
        im.endConversation(c);
        event("agent left " + c.id);
        return true;
    }

    /** The next message a visitor sent (what the console printed), or null after the timeout. */
    public ChatStore.Message nextVisitorMessage(long timeout, TimeUnit unit) throws InterruptedException {
        return visitorMessages.poll(timeout, unit);
    }

    @Override
    public void onVisitorMessage(ChatStore.Conversation c, ChatStore.Message m) {
        String url = m.body.has("url") ? m.body.get("url").getAsString() : "";
        event("visitor " + c.visitorId + " [" + c.id + "]: " + m.text() + (url.isEmpty() ? "" : " " + url));
        visitorMessages.add(m);
    }

    @Override
    public void onEvent(String text) {
        event(text);
    }

    void event(String text) {
        synchronized (out) {
            out.println("[chatserver] " + text);
        }
    }

    /**
     * The agent console on standard input: "text" answers the most recently active conversation,
     * "@converId text" a given one; "/template CMTID DATA" sends a template message; "/picture FILE" and "/clip VIDEO COVER" send files of this machine; "/video [TEXT]" invites to a video call, "/cancel [TEXT]" withdraws the invitation; "/evaluate" invites to evaluate; "/away" and "/back" take the agents off and on line (the robot answers
     * while none is); "/busy" and "/free": the agents take no new visitor (they wait in line), and take them again;
     * "/black [REASON]" blacklists the visitor; "/end [converId]" leaves it;
     * "/list" shows the conversations.
     */
    public void runConsole(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            console(line.trim());
        }
    }

    /** One line of the agent console. */
    public void console(String line) {
        if (line.isEmpty()) {
            return;
        }
        if (line.equals("/list")) {
            for (ChatStore.Conversation c : new ArrayList<>(store.conversations.values())) {
                event(c.id + " visitor " + c.visitorId + " agent " + (c.agent != null ? c.agent.name : "-")
                        + (c.isOpen() ? " open, " : " ended, ") + c.messages.size() + " messages");
            }
        } else if (line.startsWith("/template ") && line.indexOf(' ', 10) > 0) {
            String[] words = line.split(" ", 3);
            if (template(Integer.parseInt(words[1]), words[2]) == null) {
                event("no open conversation");
            }
        } else if (line.startsWith("/picture ") || line.startsWith("/clip ")) {
            try {
                String[] words = line.split(" +");
                if (media(Arrays.copyOfRange(words, 1, line.startsWith("/clip ") ? 3 : 2)) == null) {
                    event("no open conversation");
                }
            } catch (IOException | RuntimeException e) {
                event("cannot send: " + e);
            }
        } else if (line.startsWith("/cancel")) {
            ChatStore.Conversation c = store.latestOpen();
            if (c == null || c.videoTask == null) {
                event("no video invitation to cancel");
            } else {
                String reason = line.substring(7).trim();
                event("agent -> " + c.visitorId + " [" + c.id + "]: video call " + c.videoTask + " cancelled");
                im.cancelVideo(c, reason.isEmpty() ? "The agent cancelled the video call" : reason);
            }
        } else if (line.startsWith("/video")) {
            if (videoInvitation(line.substring(6).trim()) == null) {
                event("no open conversation");
            }
        } else if (line.equals("/away") || line.equals("/back")) {
            for (ChatStore.Site site : new ArrayList<>(store.sites.values())) {
                for (ChatStore.Template t : site.templates.values()) {
                    for (ChatStore.Agent a : t.agents) {
                        a.online = line.equals("/back");
                    }
                }
            }
            event("agents " + (line.equals("/back") ? "online" : "away: the robot answers new conversations"));
        } else if (line.equals("/busy") || line.equals("/free")) {
            for (ChatStore.Site site : new ArrayList<>(store.sites.values())) {
                for (ChatStore.Template t : site.templates.values()) {
                    for (ChatStore.Agent a : t.agents) {
                        a.busy = line.equals("/busy");
                    }
                }
            }
            event("agents " + (line.equals("/busy") ? "busy: new visitors wait in line" : "free"));
            if (line.equals("/free")) {
                im.seatQueue();
            }
        } else if (line.equals("/evaluate")) {
            ChatStore.Conversation c = store.latestOpen();
            if (c == null) {
                event("no open conversation");
            } else {
                im.evaluationInvitation(c);
                event("agent -> " + c.visitorId + " [" + c.id + "]: evaluation invitation");
            }
        } else if (line.startsWith("/black")) {
            ChatStore.Conversation c = store.latestOpen();
            if (c == null) {
                event("no open conversation");
            } else {
                com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
                entry.addProperty("blackenReason", line.substring(6).trim());
                synchronized (store) {
                    c.site.blacklist.put(c.visitorId, entry);
                }
                event("blacklisted in " + c.site.id + ": " + c.visitorId + " " + entry);
            }
        } else if (line.startsWith("/end")) {
            String converId = line.length() > 4 ? line.substring(4).trim() : null;
            if (!end(converId)) {
                event("no open conversation");
            }
        } else if (line.startsWith("@") && line.indexOf(' ') > 0) {
            if (reply(line.substring(1, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1).trim()) == null) {
                event("no such conversation");
            }
        } else if (reply(null, line) == null) {
            event("no open conversation to answer");
        }
    }

    /** java chatserver.ChatServer [httpPort [mqttPort [agent names...]]] */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_MQTT_PORT;
        List<String> agents = args.length > 2 ? Arrays.asList(args).subList(2, args.length) : Arrays.asList("Agent 1");
        final ChatServer server = start(httpPort, mqttPort, agents, System.out);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // standard input closed: the console is off, the services stay up until the process is stopped
        server.event("console input closed; HTTP console: POST " + server.gateUrl() + "/console/reply");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private static void deleteAll(File f) {
        if (f == null) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }
}
