// Stand-in for the game's server: the HTTP paths that api/*.kt and service/*.kt call, each answered from GameStore
// in the shape the app maps it to (most in the envelope {code, message, data} of com.android.base.net.BaseResponse;
// the task, bind and certificate answers bare, as the app reads them), and the H5 pages the app opens.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameApi {

    private static final String ROOT = "shua-peachlife/";
    /** A 1x1 PNG, the picture of every prize. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGN4cGACAAS0AjGOr3N1AAAAAElFTkSuQmCC");

    private final GameStore store;
    private final GameServer server;
    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService pool;

    GameApi(GameStore store, GameServer server) {
        this.store = store;
        this.server = server;
    }

    void start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String deviceId = ex.getRequestHeaders().getFirst("deviceId");
            server.event(ex.getRequestMethod() + " /" + path + (q.isEmpty() ? "" : " " + q)
                    + (deviceId == null || deviceId.isEmpty() ? "" : " from device " + deviceId));
            if (path.endsWith(".html")) {
                String page = H5Pages.page(path, q, store);
                if (page != null) {
                    reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("img/") && path.endsWith(".png")) {
                reply(ex, 200, "image/png", PIXEL);
                return;
            } else {
                Object answer = route(ex, path, q, body, store.user(deviceId));
                if (answer != null) {
                    reply(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            reply(ex, 404, "application/json", gson.toJson(envelope(GameStore.Result.fail(404, "no such path: /" + path)))
                    .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "application/json", gson.toJson(envelope(GameStore.Result.fail(500, String.valueOf(e))))
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange ex, String path, Map<String, String> q, byte[] body, GameStore.User u) {
        LocalDate today = server.today();
        switch (path) {
            // ConfigApi -> VmConf
            case ROOT + "app/common": {
                Map<String, Object> conf = new LinkedHashMap<>();
                conf.put("showInsertAd", store.showInsertAd);
                conf.put("insertSkipTimes", store.insertSkipTimes);
                conf.put("reviewMode", store.reviewMode);
                return ok(conf);
            }
            // UserApi
            case ROOT + "user/message": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("userId", u.userId);
                info.put("userName", u.userName);
                return ok(info);
            }
            case ROOT + "version/check": {
                String version = q.getOrDefault("appVersion", "");
                boolean newer = GameStore.compareVersions(store.latestVersion, version) > 0;
                Map<String, Object> check = new LinkedHashMap<>();
                check.put("needUpdate", newer);
                check.put("version", store.latestVersion);
                check.put("downloadUrl", newer ? server.url() + "download.html?version=" + store.latestVersion : null);
                check.put("desc", newer ? "发现新版本 " + store.latestVersion : "已是最新版本");
                return ok(check);
            }
            case ROOT + "invite/shareUrl": {
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("url", server.url() + "invite.html?masterId=" + u.userId);
                return ok(share);
            }
            // AdApi: the slot whose sdkType the request's sign was made with
            case ROOT + "look/ad/video": {
                String sign = ex.getRequestHeaders().getFirst("sign");
                for (Map.Entry<Integer, String> slot : store.adSlots.entrySet()) {
                    if (sign(u.deviceId, String.valueOf(slot.getKey())).equals(sign)) {
                        Map<String, Object> ad = new LinkedHashMap<>();
                        ad.put("sdkType", slot.getKey());
                        ad.put("posId", slot.getValue());
                        return ok(ad);
                    }
                }
                return envelope(GameStore.Result.fail(401, "签名错误"));
            }
            // TaskApi: bare VmResultString {code, message, result}
            case ROOT + "task/common/finish":
                return bare(store.finishTask(u, "common", intOf(q.get("taskId")), q.get("type"), today));
            case ROOT + "task/common/share":
                return bare(store.finishTask(u, "share", intOf(q.get("taskId")), q.get("type"), today));
            case ROOT + "task/common/adVideo":
                return bare(store.finishTask(u, "adVideo", intOf(q.get("taskId")), q.get("type"), today));
            case ROOT + "task/business/finish":
                return bare(store.finishTask(u, "business", intOf(q.get("taskId")), q.get("type"), today));
            // ApprenticeApi
            case ROOT + "friend/bound": {
                if (!sign(u.deviceId, "").equals(ex.getRequestHeaders().getFirst("sign"))) {
                    return bare(GameStore.Result.fail(401, "签名错误"));
                }
                return bare(store.bindMaster(u, q.get("masterId")));
            }
            case ROOT + "friend/myPrenticeList": {
                // status 0: all; 1: those who brought income; 2: those who did not yet
                int status = intOf(q.get("status"));
                List<Object> list = new ArrayList<>();
                for (GameStore.User d : store.disciples(u)) {
                    int c = store.contribution(u, d);
                    if (status == 0 || status == 1 && c > 0 || status == 2 && c == 0) {
                        list.add(disciple(d, c));
                    }
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("total", list.size());
                page.put("list", page(list, intOf(q.get("pageIndex")), intOf(q.get("pageSize"))));
                return ok(page);
            }
            case ROOT + "friend/myDiscipleList": {
                List<Object> list = new ArrayList<>();
                for (GameStore.User d : store.disciples(u)) {
                    list.add(disciple(d, store.contribution(u, d)));
                }
                return ok(page(list, intOf(q.get("pageIndex")), intOf(q.get("pageSize"))));
            }
            case ROOT + "cooperation/record": {
                List<Object> list = new ArrayList<>();
                for (int i = u.cooperation.size() - 1; i >= 0; i--) {
                    Object[] c = u.cooperation.get(i);
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("time", c[0].toString());
                    r.put("amount", c[1]);
                    r.put("desc", "徒弟" + c[2] + "完成任务");
                    list.add(r);
                }
                return ok(page(list, intOf(q.get("index")), intOf(q.get("pageSize"))));
            }
            case ROOT + "cooperation/data": {
                int todayProfit = 0;
                int total = 0;
                for (Object[] c : u.cooperation) {
                    total += (Integer) c[1];
                    todayProfit += today.equals(c[0]) ? (Integer) c[1] : 0;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("todayProfit", todayProfit);
                data.put("totalProfit", total);
                return ok(data);
            }
            // StatApi
            case ROOT + "inner/channel/click":
                store.event("channel", q.get("dsp"), "click", gson.toJson(q));
                return bare(GameStore.Result.ok(null));
            case "bp/sls/forward/exception":
                store.event(q.get("logStore"), q.get("topic"), q.get("event"), new String(body, StandardCharsets.UTF_8));
                return ok(store.events.size());
            // AddressRepository
            case ROOT + "get/user/address":
                return ok(u.address != null ? u.address : new GameStore.Address());
            case ROOT + "insert/user/address": {
                GameStore.Address a = new GameStore.Address();
                a.name = q.get("name");
                a.phone = q.get("phone");
                a.province = q.get("province");
                a.city = q.get("city");
                a.county = q.get("county");
                a.detail = q.get("detail");
                return envelope(store.saveAddress(u, a));
            }
            // ExchangeRepository
            case ROOT + "material/product/page": {
                List<Object> products = new ArrayList<>();
                synchronized (store) {
                    for (GameStore.Prize p : store.prizes) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("picUrl", server.url() + p.picPath);
                        item.put("desc", p.desc);
                        item.put("price", p.price);
                        item.put("showTaa", p.stock > 0);
                        products.add(item);
                    }
                }
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("gold", u.gold);
                list.put("productList", products);
                return ok(list);
            }
            // SignRepository
            case ROOT + "active/page": {
                int productId = store.signProduct(u, today);
                Map<String, Object> sign = new LinkedHashMap<>();
                sign.put("signDays", u.signStreak(today));
                sign.put("todaySigned", u.signDays.contains(today));
                sign.put("productId", productId);
                sign.put("amount", store.signAmount(productId));
                sign.put("redCount", store.signBoosts);
                return ok(sign);
            }
            case ROOT + "active/cash":
                return envelope(store.signIn(u, intOrNull(q.get("productId")), today));
            // ActiveApi
            case ROOT + "active/weal/page": {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("activeTime", store.activeMinutes(u, today));
                page.put("needTime", store.welfareNeedMinutes);
                page.put("productId", GameStore.WELFARE_PRODUCT);
                page.put("amount", GameStore.WELFARE_AMOUNT);
                return ok(page);
            }
            case ROOT + "add/active/schel":
                return ok(store.addActive(u, today));
            case ROOT + "active/weal/cash":
                // the app sends the product id under an empty key
                return envelope(store.cashOutWelfare(u, intOrNull(q.containsKey("productId") ? q.get("productId") : q.get("")), today));
            case ROOT + "last/cash/detail": {
                int[] y = store.yesterday(u, today);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("cash", y[0]);
                data.put("desc", y[1] == 0 ? "昨日暂无收益" : "昨日共" + y[1] + "笔收益");
                return ok(data);
            }
            // VerifiedRepository
            case ROOT + "real/name": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isShow", store.realNameRequired && u.adult == null);
                data.put("adultSymbol", u.adult);
                return ok(data);
            }
            case "bp-extra-service/cert/match": {
                JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                return bare(store.matchCertificate(u, string(json, "userName"), string(json, "cardNumber"), today));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> disciple(GameStore.User d, int contribution) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", d.userId);
        m.put("userName", d.userName);
        m.put("contribution", contribution);
        return m;
    }

    /** One page of a list: index from 1 (0 counts as 1), size 0 = all. */
    private static List<Object> page(List<Object> list, int index, int size) {
        if (size <= 0) {
            return list;
        }
        int from = Math.max(index, 1) * size - size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    /** SHA-256 hex of deviceId|value|key: the "sign" header the app's DeviceSigner makes. */
    String sign(String deviceId, String value) {
        String id = "guest".equals(deviceId) ? "" : deviceId;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((id + "|" + value + "|" + server.signKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object data) {
        return envelope(GameStore.Result.ok(data));
    }

    /** The BaseResponse envelope. */
    private static Map<String, Object> envelope(GameStore.Result r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", r.code);
        m.put("message", r.message);
        if (r.data != null) {
            m.put("data", r.data);
        }
        return m;
    }

    /** A bare answer (VmResultString / Resp): code, message, result. */
    private static Map<String, Object> bare(GameStore.Result r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", r.code);
        m.put("message", r.message);
        if (r.data != null) {
            m.put("result", r.data);
        }
        return m;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static int intOf(String s) {
        Integer i = intOrNull(s);
        return i == null ? 0 : i;
    }

    private static Integer intOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
