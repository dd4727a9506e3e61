// Stand-in for the chat service's servers: the HTTP services the SDK calls (gate, settings, history, accounts,
// reception groups, trails and products, files, the IM short link, offline push, input suggestions) and the agent console's HTTP
// calls.
// Every service sits under its own prefix on one loopback port; the gate hands out those prefixes as the
// services' addresses, built from the request's Host header.
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpApi {

    private final ChatStore store;
    private final ImService im;
    private final ChatServer server;
    private HttpServer http;
    private ExecutorService pool;

    public HttpApi(ChatStore store, ImService im, ChatServer server) {
        this.store = store;
        this.im = im;
        this.server = server;
    }

    public void start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** One request: routed by path, answered with JSON (or a stored file); unknown paths get 404. */
    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String[] p = path.substring(1).split("/");
            Object result = route(ex, method, p, query, body);
            if (result == null) {
                reply(ex, 404, "application/json", answer(404, "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof ChatStore.StoredFile) {
                ChatStore.StoredFile f = (ChatStore.StoredFile) result;
                String type = URLConnection.guessContentTypeFromName(f.name);
                reply(ex, 200, type != null ? type : "application/octet-stream", f.data);
            } else {
                reply(ex, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "application/json", answer(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange ex, String method, String[] p, Map<String, String> q, byte[] body) {
        String siteHeader = ex.getRequestHeaders().getFirst("siteid");
        boolean post = "POST".equals(method) || "PUT".equals(method);
        switch (p[0]) {
            case "api": // api/gate/visitant|kf/{siteId}
                if (p.length == 4 && "gate".equals(p[1])) {
                    return gate(ex, p[3]);
                }
                return null;
            case "setting":
                if (p.length == 4 && "webChat".equals(p[1]) && "sdk".equals(p[3])) {
                    return settings(store.site(p[2]));
                }
                if (p.length == 3 && "solveMex".equals(p[1])) {
                    return fastResponses(store.site(p[2]), q.get("templateid"), q.get("shopid"));
                }
                if (p.length == 4 && "leaveMsg".equals(p[1]) && "addLeaveMsg".equals(p[2]) && post) {
                    return leaveMessage(store.site(p[3]), json(body));
                }
                if (p.length >= 3 && "evaluation".equals(p[1])) {
                    return evaluation(p[2], siteHeader);
                }
                if (p.length == 4 && "summary".equals(p[1])) {
                    return summaries(store.site(p[2]), "often".equals(p[3]), q.containsKey("count") ? Integer.parseInt(q.get("count")) : 10);
                }
                return null;
            case "history":
                if (p.length == 4 && "conversation".equals(p[1]) && "list".equals(p[3])) {
                    if ("convers".equals(p[2])) {
                        return conversationList(q.get("siteId"), q.get("guestId"), intOf(q.get("count"), 5), false);
                    }
                    return messageList(q.get("conversationId"), intOf(q.get("page"), 1), intOf(q.get("per_page"), 30), intOf(q.get("order"), 0), false);
                }
                if (p.length == 5 && "evs".equals(p[1]) && "conversationstorage".equals(p[4])) {
                    if ("gcc".equals(q.get("a"))) {
                        return conversationList(p[2], q.get("customerid"), intOf(q.get("count"), 5), true);
                    }
                    return messageList(q.get("converid"), intOf(q.get("page"), 1), intOf(q.get("per_page"), 30), intOf(q.get("order"), 0), true);
                }
                return null;
            case "waiter": // evs/{x}/groups[/{groupId}], evs/{siteId}/template
                if (p.length >= 4 && "evs".equals(p[1])) {
                    ChatStore.Site site = store.site(siteHeader != null ? siteHeader : p[2]);
                    if ("template".equals(p[3])) {
                        return templates(store.site(p[2]));
                    }
                    if ("groups".equals(p[3]) && p.length == 4) {
                        JsonObject data = new JsonObject();
                        data.add("groups", groups(site, "groupId", "groupName"));
                        return answer(200, null, data);
                    }
                    if ("groups".equals(p[3])) {
                        ChatStore.Template t = site.templates.get(p[4]);
                        return t == null ? answer(404, "no such group") : answer(200, null, group(t, "groupId", "groupName"));
                    }
                }
                return null;
            case "account":
                if (p.length == 3 && "guest".equals(p[1]) && "ntid".equals(p[2]) && post) {
                    return guest(json(body));
                }
                if (p.length == 3 && "guest".equals(p[1]) && "blacklist".equals(p[2]) && post) {
                    return blacklist(json(body));
                }
                if (p.length >= 5 && "enterprise".equals(p[1]) && "group".equals(p[4])) {
                    ChatStore.Site site = store.site(p[2]);
                    if (p.length == 5) {
                        return answer(200, null, groups(site, "groupid", "groupname"));
                    }
                    ChatStore.Template t = site.templates.get(p[5]);
                    if (t == null) {
                        return answer(404, "no such group");
                    }
                    JsonObject g = group(t, "groupid", "groupname");
                    g.addProperty("code", 200);
                    return g;
                }
                return null;
            case "trail": // enterprises/{site}/collector/handler, enterprises/{site}/navigations/Product/{id}
                if (p.length == 5 && "collector".equals(p[3]) && post) {
                    return trail(ex, store.site(p[2]), json(body));
                }
                if (p.length == 6 && "navigations".equals(p[3]) && "Product".equals(p[4])) {
                    return product(store.site(p[2]), p[5]);
                }
                return null;
            case "file":
                if (p.length >= 3 && "download".equals(p[1]) && !post) {
                    return store.files.get(p[2]);
                }
                if (post) {
                    return upload(ex, body);
                }
                return null;
            case "im": // app/{appKey}/handshake|publish (the short link)
                if (p.length == 4 && "app".equals(p[1]) && post) {
                    return "handshake".equals(p[3]) ? shortHandshake(p[2], json(body)) : shortPublish(p[2], json(body));
                }
                return null;
            case "imstatus": // queryAppSecret, reportPushInfo, reportDeviceStatus, removeDeviceStatus
                return p.length == 2 && post ? imstatus(p[1], siteHeader, json(body)) : null;
            case "ai": // guide?question=...&siteid=...
                return p.length == 2 && "guide".equals(p[1]) ? guide(store.site(q.getOrDefault("siteid", "")), q.get("question")) : null;
            case "console":
                return console(p, q, post, body);
            default:
                return null;
        }
    }

    // ---- gate ----

    private JsonObject gate(HttpExchange ex, String siteId) {
        store.site(siteId);
        String hostPort = ex.getRequestHeaders().getFirst("Host");
        if (hostPort == null) {
            hostPort = server.host + ":" + server.httpPort;
        }
        String host = hostPort.startsWith("[") ? hostPort.substring(0, hostPort.indexOf(']') + 1)
                : hostPort.contains(":") ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        String base = "http://" + hostPort;
        JsonObject addr = new JsonObject();
        JsonObject pigeon = service(base + "/im");
        pigeon.addProperty("socketServer", "wss://" + host + ":" + server.wssPort + "/mqtt;tcp://" + host + ":" + server.mqttPort);
        addr.add("NPigeonServer", pigeon);
        addr.add("NSettingServer", service(base + "/setting"));
        addr.add("NCrocodileServer", service(base + "/history"));
        addr.add("NDolphinServer", service(base + "/waiter"));
        addr.add("NTAccountCenter-Visitant", service(base + "/account"));
        addr.add("NAccountServer", service(base + "/account"));
        addr.add("NSkyEyeServer", service(base + "/trail"));
        addr.add("NFileServer", service(base + "/file"));
        addr.add("NImstatusServer", service(base)); // the SDK adds /imstatus/...
        addr.add("NEagleServer", service(base + "/ai"));
        JsonObject common = new JsonObject();
        common.addProperty("TrailEnabled", "1");
        common.addProperty("TrailEventLevel", "1");
        common.addProperty("MessageNotificationMode", "0");
        JsonObject gate = new JsonObject();
        gate.addProperty("serverTime", System.currentTimeMillis());
        gate.add("serverAddr", addr);
        gate.add("commonConfig", common);
        return gate;
    }

    private static JsonObject service(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("httpServer", url);
        return o;
    }

    // ---- setting server ----

    private JsonObject settings(ChatStore.Site site) {
        JsonObject leave = new JsonObject();
        leave.addProperty("useable", site.leaveFields.isEmpty() ? 0 : 1);
        leave.addProperty("plan", 1);
        leave.addProperty("url", "");
        leave.addProperty("isNotice", 0);
        leave.addProperty("siteid", site.id);
        JsonArray params = new JsonArray();
        int rank = 0;
        for (Map.Entry<String, String> f : site.leaveFields.entrySet()) {
            JsonObject param = new JsonObject();
            param.addProperty("name", f.getKey());
            param.addProperty("title", f.getValue());
            param.addProperty("rank", ++rank);
            param.addProperty("show", 1);
            param.addProperty("isRequired", "content".equals(f.getKey()) ? 1 : 0);
            param.addProperty("type", "content".equals(f.getKey()) ? "textarea" : "text");
            param.addProperty("value", f.getValue());
            param.addProperty("message", f.getValue());
            params.add(param);
        }
        leave.add("params", params);
        JsonObject sdk = new JsonObject();
        sdk.addProperty("enable_evaluate", site.evaluationOptions.isEmpty() ? 0 : 1);
        sdk.addProperty("enable_staffservice", site.templates.isEmpty() ? 0 : 1);
        sdk.addProperty("common_problems", site.fastGroups.isEmpty() ? 0 : 1);
        sdk.addProperty("enable_picture", 1);
        sdk.addProperty("enable_voiceInfo", 1);
        sdk.addProperty("enable_smallVideo", 1);
        sdk.addProperty("enable_face", 1);
        sdk.addProperty("enable_voice_recognition", 1);
        sdk.addProperty("voice_recognition_position", 1);
        sdk.addProperty("enable_input_guide", site.questions.isEmpty() ? 0 : 1);
        sdk.addProperty("sdkdisconnecttime", site.disconnectTime);
        JsonObject data = new JsonObject();
        data.add("leaveMsg", leave);
        data.addProperty("name", site.name);
        data.addProperty("logo", "");
        data.addProperty("autoconnect", 1);
        data.add("sdk", sdk);
        return answer(200, "ok", data);
    }

    /** Input suggestions: the site's questions that hold every word of the typed text (any case). */
    private JsonObject guide(ChatStore.Site site, String typed) {
        JsonArray list = new JsonArray();
        String[] words = typed == null ? new String[0] : typed.trim().toLowerCase().split("\\s+");
        synchronized (store) {
            for (String question : site.questions) {
                boolean all = words.length > 0 && !words[0].isEmpty();
                for (String w : words) {
                    all &= question.toLowerCase().contains(w);
                }
                if (all) {
                    JsonObject item = new JsonObject();
                    item.addProperty("question", question);
                    list.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("guideList", list);
        return answer(200, "ok", data);
    }

    private JsonObject fastResponses(ChatStore.Site site, String templateId, String shopId) {
        JsonArray groups = new JsonArray();
        synchronized (store) {
            for (JsonObject g : site.fastGroups) {
                if (templateId != null && !templateId.equals(ImService.text(g, "templateid", ""))) {
                    continue;
                }
                if (!ImService.text(g, "shopid", "").equals(shopId != null ? shopId : "")) {
                    continue;
                }
                groups.add(g);
            }
        }
        return answer(200, "ok", groups);
    }

    private JsonObject leaveMessage(ChatStore.Site site, JsonObject message) {
        String id = store.nextId("leave");
        message.addProperty("id", id);
        message.addProperty("createTime", System.currentTimeMillis());
        synchronized (store) {
            site.leaveMessages.add(message);
        }
        server.event("leave message for " + site.id + ": " + message);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return answer(200, "ok", data);
    }

    private JsonObject evaluation(String converId, String siteHeader) {
        ChatStore.Conversation c = store.conversation(converId);
        ChatStore.Site site = c != null ? c.site : store.site(siteHeader != null ? siteHeader : "");
        JsonArray options = new JsonArray();
        for (int i = 0; i < site.evaluationOptions.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("optionId", String.valueOf(i + 1));
            o.addProperty("content", site.evaluationOptions.get(i));
            o.addProperty("rank", i + 1);
            o.addProperty("useable", 1);
            o.addProperty("isDefault", i == 0 ? 1 : 0);
            options.add(o);
        }
        JsonObject item = new JsonObject();
        item.addProperty("itemId", "satisfaction");
        item.addProperty("title", "Satisfaction");
        item.addProperty("content", "");
        item.addProperty("optionType", 1);
        item.addProperty("rank", 1);
        item.addProperty("userable", 1);
        item.addProperty("result", c != null && c.evaluation != null ? c.evaluation.toString() : "");
        item.add("option", options);
        JsonArray items = new JsonArray();
        if (options.size() > 0) {
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("evaluationButton", "Submit");
        data.addProperty("evaluated", c != null && c.evaluation != null ? 1 : 0);
        data.add("conversationEvaluationItems", items);
        return answer(200, "ok", data);
    }

    /** The summary tree; "often" = the topics chosen most in conversation summaries (at most count). */
    private JsonObject summaries(ChatStore.Site site, boolean often, int count) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonObject s : site.summaries) {
                String id = ImService.text(s, "summaryid", "");
                if (often ? site.summaryUse.containsKey(id) : ImService.text(s, "parentid", "").isEmpty()) {
                    chosen.add(s);
                }
            }
            if (often) {
                chosen.sort((a, b) -> site.summaryUse.get(ImService.text(b, "summaryid", ""))
                        - site.summaryUse.get(ImService.text(a, "summaryid", "")));
            }
            for (JsonObject s : chosen.subList(0, Math.min(often ? count : chosen.size(), chosen.size()))) {
                out.add(summaryTree(site, s));
            }
        }
        return answer(200, "ok", out);
    }

    private JsonObject summaryTree(ChatStore.Site site, JsonObject s) {
        JsonObject node = s.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject child : site.summaries) {
            if (ImService.text(s, "summaryid", "").equals(ImService.text(child, "parentid", ""))) {
                children.add(summaryTree(site, child));
            }
        }
        if (children.size() > 0) { // a leaf is written without the array
            node.add("children", children);
        }
        node.addProperty("isCommon", site.summaryUse.containsKey(ImService.text(s, "summaryid", "")));
        return node;
    }

    // ---- history server ----

    private Object conversationList(String siteId, String visitorId, int count, boolean idsOnly) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (ChatStore.Conversation c : store.conversationsOf(siteId, visitorId != null ? visitorId : "")) {
                if (list.size() == count) {
                    break;
                }
                if (idsOnly) {
                    list.add(c.id);
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("converid", c.id);
                    o.addProperty("type", c.agent != null ? 1 : 0);
                    o.addProperty("starttime", c.startTime / 1000);
                    o.addProperty("endtime", c.endTime / 1000);
                    o.addProperty("templateid", c.template.id);
                    list.add(o);
                }
            }
        }
        if (idsOnly) {
            JsonObject o = new JsonObject();
            o.add("converids", list);
            return o;
        }
        return answer(200, null, list);
    }

    /** One page (1-based) of a conversation's messages; order 1 = newest first. */
    private Object messageList(String converId, int page, int perPage, int order, boolean bare) {
        JsonArray list = new JsonArray();
        ChatStore.Conversation c = store.conversation(converId);
        if (c != null) {
            synchronized (store) {
                List<ChatStore.Message> all = new ArrayList<>(c.messages);
                if (order == 1) {
                    java.util.Collections.reverse(all);
                }
                for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(all.size(), page * perPage); i++) {
                    list.add(all.get(i).body);
                }
            }
        }
        return bare ? list : answer(200, null, list);
    }

    // ---- reception groups (templates) ----

    private JsonArray templates(ChatStore.Site site) {
        JsonArray list = new JsonArray();
        for (ChatStore.Template t : site.templates.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("templateid", t.id);
            o.addProperty("name", t.name);
            JsonArray suppliers = new JsonArray();
            for (ChatStore.Agent a : t.agents) {
                if (a.online) {
                    suppliers.add(a.userId);
                }
            }
            o.add("suppliers", suppliers);
            list.add(o);
        }
        return list;
    }

    private JsonArray groups(ChatStore.Site site, String idKey, String nameKey) {
        JsonArray list = new JsonArray();
        for (ChatStore.Template t : site.templates.values()) {
            JsonObject g = new JsonObject();
            g.addProperty(idKey, t.id);
            g.addProperty(nameKey, t.name);
            g.add("children", new JsonArray());
            list.add(g);
        }
        return list;
    }

    private JsonObject group(ChatStore.Template t, String idKey, String nameKey) {
        JsonObject g = new JsonObject();
        g.addProperty(idKey, t.id);
        g.addProperty(nameKey, t.name);
        g.add("children", new JsonArray());
        JsonArray users = new JsonArray();
        for (ChatStore.Agent a : t.agents) {
            users.add(a.toJson());
        }
        g.add("users", users);
        return g;
    }

    // ---- account server ----

    /** The visitor id (ntid) of a site's login id: made once, then the same for that login. */
    private JsonObject guest(JsonObject info) {
        String siteId = ImService.text(info, "siteid", "");
        String loginId = ImService.text(info, "loginid", ImService.text(info, "guestid", ""));
        JsonObject data;
        synchronized (store) {
            String key = siteId + "/" + loginId;
            data = store.guests.get(key);
            if (data == null) {
                data = new JsonObject();
                data.addProperty("ntid", loginId.isEmpty() ? store.nextId(siteId + "_guest") : siteId + "_" + loginId);
                store.guests.put(key, data);
            }
            data.addProperty("username", ImService.text(info, "username", loginId));
            data.addProperty("expirytime", System.currentTimeMillis() + 24 * 3600 * 1000L);
        }
        return answer(200, "ok", data);
    }

    private JsonObject blacklist(JsonObject entry) {
        ChatStore.Site site = store.site(ImService.text(entry, "siteid", ""));
        String user = ImService.text(entry, "userid", ImService.text(entry, "ntid", ""));
        synchronized (store) {
            site.blacklist.put(user, entry);
        }
        server.event("blacklisted in " + site.id + ": " + entry);
        return answer(200, "ok", entry);
    }

    // ---- trail server ----

    private JsonObject trail(HttpExchange ex, ChatStore.Site site, JsonObject trail) {
        synchronized (store) {
            site.trails.add(trail);
            server.event("trail of " + site.id + ": " + trail);
            JsonObject navigation = ImService.obj(trail, "navigation");
            for (JsonElement product : ImService.arr(navigation, "Product")) {
                JsonObject pr = product.getAsJsonObject();
                String id = ImService.text(pr, "prid", "");
                if (!id.isEmpty()) {
                    site.products.put(id, pr);
                }
            }
        }
        JsonObject lbs = new JsonObject();
        lbs.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
        JsonObject result = answer(200, "ok");
        result.add("lbs", lbs);
        return result;
    }

    /** A product as the trails reported it: {id, params:{prid, pn, mp, sp, iu, ...}}. */
    private JsonObject product(ChatStore.Site site, String productId) {
        JsonObject pr = site.products.get(productId);
        if (pr == null) {
            return answer(404, "unknown product");
        }
        JsonObject result = answer(200, "ok", pr);
        result.addProperty("id", productId);
        result.add("params", pr);
        return result;
    }

    // ---- file server ----

    /** Multipart upload: every file part is kept; the answer gives its address under each name the SDK reads. */
    private JsonObject upload(HttpExchange ex, byte[] body) {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return answer(400, "not multipart");
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        List<ChatStore.StoredFile> stored = new ArrayList<>();
        for (Part part : Part.parse(body, boundary)) {
            if (part.fileName != null) {
                stored.add(store.addFile(part.fileName, part.data));
            }
        }
        if (stored.isEmpty()) {
            return answer(400, "no file");
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/file/download/";
        JsonObject src = fileJson(base, stored.get(0));
        // a second file part (e.g. a video's screenshot) is kept as such; otherwise the source stands for it
        JsonObject second = fileJson(base, stored.get(stored.size() > 1 ? 1 : 0));
        JsonObject data = new JsonObject();
        data.add("srcFile", src);
        data.add("targetFile", src);
        data.add("thumbnailImage", second);
        data.add("srcFileProperties", src);
        data.add("screenshotProperties", second);
        server.event("file stored: " + src);
        return answer(200, "ok", data);
    }

    static JsonObject fileJson(String base, ChatStore.StoredFile f) {
        JsonObject o = new JsonObject();
        try {
            o.addProperty("url", base + f.id + "/" + URLEncoder.encode(f.name, "UTF-8").replace("+", "%20"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("fileName", f.name);
        o.addProperty("fileSize", String.valueOf(f.data.length));
        o.addProperty("playTime", 0);
        return o;
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String name;
        String fileName;
        byte[] data;

        static List<Part> parse(byte[] body, String boundary) {
            List<Part> parts = new ArrayList<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2; // after "--boundary\r\n"
                if (headersStart > body.length || body[start + delimiter.length] == '-') {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                Part part = new Part();
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    }
                }
                int dataEnd = next - 2; // the part ends with "\r\n" before the next delimiter
                part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
                parts.add(part);
                start = next;
            }
            return parts;
        }

        private static String attribute(String line, String key) {
            int i = line.indexOf("; " + key + "=\"");
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 4;
            return line.substring(from, line.indexOf('"', from));
        }
    }

    // ---- IM short link (HTTP): the same handshake and documents as over MQTT ----

    private JsonObject shortHandshake(String appKey, JsonObject packet) {
        JsonObject message = ImService.obj(packet, "message");
        JsonObject credentials = ImService.obj(message, "handshakeMessage");
        JsonObject content = im.acceptHandshake(store.visitor(ImService.text(packet, "userid", "")), appKey,
                ImService.text(credentials, "appkey", ""), ImService.text(credentials, "userid", ""),
                ImService.text(credentials, "token", ""), System.currentTimeMillis());
        if (content == null) {
            return answer(403, "credentials do not match");
        }
        JsonObject result = new JsonObject();
        result.addProperty("content", content.toString());
        JsonObject data = new JsonObject();
        data.add("resultMessage", result);
        JsonObject out = answer(200, "ok");
        out.addProperty("data", data.toString());
        return out;
    }

    private JsonObject shortPublish(String appKey, JsonObject packet) {
        ChatStore.Visitor visitor = store.visitor(ImService.text(packet, "userid", ""));
        if (visitor.siteId == null) {
            return answer(2003, "no handshake");
        }
        long now = System.currentTimeMillis();
        JsonElement messages = packet.get("message");
        if (messages != null && messages.isJsonArray()) {
            for (JsonElement m : messages.getAsJsonArray()) {
                JsonObject doc = ImService.obj(m.getAsJsonObject(), "documentMessage");
                if (doc.size() == 0) {
                    continue;
                }
                Envelope e = new Envelope(Envelope.DOCUMENT);
                e.messageId = ImService.text(m.getAsJsonObject(), "messageid", "");
                e.toUser = ImService.text(m.getAsJsonObject(), "toUser", "");
                e.put(Envelope.DOC_CONTENT_STRING, ImService.text(doc, "contentString", ""));
                e.put(Envelope.DOC_TYPE, ImService.obj(m.getAsJsonObject(), "documentMessage").has("type") ? doc.get("type").getAsInt() : 11);
                im.handleDocument(visitor, appKey, e, now);
            }
        }
        JsonObject out = answer(200, "ok");
        out.addProperty("reviceMsgTime", now);
        return out;
    }

    // ---- imstatus: offline push ----

    /** The site's push keys, and per site and user the device the SDK reports (token, app, push on 1 / off 0). */
    private JsonObject imstatus(String action, String siteHeader, JsonObject o) {
        ChatStore.Site site = store.site(ImService.text(o, "siteid", siteHeader != null ? siteHeader : ""));
        String userId = ImService.text(o, "userid", "");
        switch (action) {
            case "queryAppSecret": {
                JsonArray keys = new JsonArray();
                keys.add(site.pushKeys);
                return answer(200, "ok", keys);
            }
            case "reportPushInfo":
            case "reportDeviceStatus": {
                String device;
                synchronized (store) {
                    JsonObject d = site.devices.computeIfAbsent(userId, k -> new JsonObject());
                    for (String key : o.keySet()) {
                        d.add(key, o.get(key));
                    }
                    device = d.toString();
                }
                server.event("push device of " + userId + " in " + site.id + ": " + device);
                return answer(200, "ok");
            }
            case "removeDeviceStatus":
                synchronized (store) {
                    site.devices.remove(userId);
                }
                server.event("push device of " + userId + " in " + site.id + " removed");
                return answer(200, "ok");
            default:
                return null;
        }
    }

    // ---- agent console over HTTP ----

    private Object console(String[] p, Map<String, String> q, boolean post, byte[] body) {
        if (p.length < 2) {
            return null;
        }
        switch (p[1]) {
            case "reply": { // POST {"converid"?, "message"} or plain text
                if (!post) {
                    return null;
                }
                String text = new String(body, StandardCharsets.UTF_8).trim();
                String converId = q.get("converid");
                if (text.startsWith("{")) {
                    JsonObject o = json(body);
                    converId = ImService.text(o, "converid", converId);
                    text = ImService.text(o, "message", "");
                }
                ChatStore.Message m = server.reply(converId, text);
                return m == null ? answer(404, "no open conversation") : answer(200, "sent", m.body);
            }
            case "end": {
                ChatStore.Conversation c = converId(q.get("converid"));
                if (c == null) {
                    return answer(404, "no open conversation");
                }
                im.endConversation(c);
                return answer(200, "ended");
            }
            case "conversations": {
                JsonArray list = new JsonArray();
                synchronized (store) {
                    for (ChatStore.Conversation c : store.conversations.values()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("converid", c.id);
                        o.addProperty("visitor", c.visitorId);
                        o.addProperty("agent", c.agent != null ? c.agent.name : "");
                        o.addProperty("open", c.isOpen());
                        o.addProperty("messages", c.messages.size());
                        list.add(o);
                    }
                }
                return answer(200, null, list);
            }
            case "messages": {
                ChatStore.Conversation c = converId(q.get("converid"));
                return messageList(c != null ? c.id : null, 1, Integer.MAX_VALUE, 0, false);
            }
            case "fastResponse": // POST {"siteid", "groupName", "response", "title"?, "templateid"?, "shopid"?}
            case "summary": { // POST {"siteid", "content", "parentid"?}
                if (!post) {
                    return null;
                }
                JsonObject o = json(body);
                ChatStore.Site site = store.site(ImService.text(o, "siteid", ""));
                return "summary".equals(p[1]) ? addSummary(site, o) : addFastResponse(site, o);
            }
            default:
                return null;
        }
    }

    private ChatStore.Conversation converId(String converId) {
        return converId != null ? store.conversation(converId) : store.latestOpen();
    }

    private JsonObject addFastResponse(ChatStore.Site site, JsonObject o) {
        synchronized (store) {
            String groupName = ImService.text(o, "groupName", "");
            JsonObject group = null;
            for (JsonObject g : site.fastGroups) {
                if (groupName.equals(ImService.text(g, "groupName", ""))) {
                    group = g;
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("groupId", store.nextId("g"));
                group.addProperty("groupName", groupName);
                group.addProperty("templateid", ImService.text(o, "templateid", ""));
                group.addProperty("shopid", ImService.text(o, "shopid", ""));
                group.add("fastResponses", new JsonArray());
                site.fastGroups.add(group);
            }
            JsonObject response = new JsonObject();
            response.addProperty("itemId", store.nextId("r"));
            response.addProperty("groupId", group.get("groupId").getAsString());
            response.addProperty("siteid", site.id);
            response.addProperty("title", ImService.text(o, "title", ImService.text(o, "response", "")));
            response.addProperty("response", ImService.text(o, "response", ""));
            group.getAsJsonArray("fastResponses").add(response);
            return answer(200, "ok", group);
        }
    }

    private JsonObject addSummary(ChatStore.Site site, JsonObject o) {
        JsonObject s = new JsonObject();
        s.addProperty("summaryid", store.nextId("sum"));
        s.addProperty("content", ImService.text(o, "content", ""));
        s.addProperty("parentid", ImService.text(o, "parentid", ""));
        s.addProperty("siteid", site.id);
        s.addProperty("createdTime", System.currentTimeMillis());
        s.addProperty("rank", site.summaries.size() + 1);
        synchronized (store) {
            site.summaries.add(s);
        }
        return answer(200, "ok", s);
    }

    // ---- helpers ----

    /** The services' answer shape: {code, success, msg[, data]}; success only with code 200. */
    static JsonObject answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 200);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject o = answer(code, msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static int intOf(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
