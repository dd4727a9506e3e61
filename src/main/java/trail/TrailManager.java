/*
 * Builds a nested JSON tracking payload from session data, cached user data and per-event data,
 * then posts it in the background to a collector address taken from SDK parameters. upload is the
 * entry point: it checks the user id and token, skips push uploads already acknowledged for that
 * user, calls buildPayload, puts the result in pendingTrails and hands that list to sendTrails.
 * sendTrails posts on a pooled thread. On a response with a "10" key it marks push uploads done in
 * pushFlags and merges the returned lbs object into the stored trail info.
 */
package trail;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.NonEmptyJsonObject;
import app.network.HttpClient;
import app.network.ThreadPoolManager;
import im.conversation.ImSessionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailManager {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    public static TrailManager instance;

    /**
     * Records, per user id, the push uploads that got a success response. It is synchronized
     * because the pool thread in sendTrails writes it while upload reads it on the caller's
     * thread.
     */
    public Map<String, Boolean> pushFlags = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Replaced by a new list on every upload call, so it holds at most that call's single payload.
     */
    public Vector<JSONObject> pendingTrails = null;

    /**
     * When 0, buildPayload returns null as soon as it reaches a non-null event; any other value
     * lets payloads be built.
     */
    public int enabled = 1;

    public static TrailManager getInstance() {
        if (instance == null) {
            instance = new TrailManager();
        }

        return instance;
    }

    /**
     * Returns null when there is no session, when enabled is 0 and a non-null event is given, or
     * when any step throws, for example when the session's default user id is null. With several
     * events, the single-value fields in other, body, Web, Terminal, Source and custom are
     * overwritten, so the last event wins. The Event, Order and Product arrays get one entry per
     * non-null event. Null events are skipped.
     */
    public final NonEmptyJsonObject buildPayload(String nt, String token, TrailEvent ...trailEvent) {
        final ChatSession session = ChatSdk.getSession();

        if (session == null)
            return null;

        try {
            NonEmptyJsonObject data = new NonEmptyJsonObject();

            //other区域
            NonEmptyJsonObject ota = new NonEmptyJsonObject();

            //body区域
            NonEmptyJsonObject bodyJson = new NonEmptyJsonObject();
            //Navigation区域
            JSONObject Navigation = new NonEmptyJsonObject();
            NonEmptyJsonObject web = new NonEmptyJsonObject();
            NonEmptyJsonObject tml = new NonEmptyJsonObject();

            //trail event数组容器
            JSONArray events = new JSONArray();
            // One entry is appended per non-null event even when all its fields are empty, and the
            // presence checks near the end rely on that.
            JSONArray orderList = new JSONArray();
            JSONArray productList = new JSONArray();

            JSONObject ip = new NonEmptyJsonObject();
            NonEmptyJsonObject source = new NonEmptyJsonObject();

            //自定义区域
            NonEmptyJsonObject custom = new NonEmptyJsonObject();

            for (TrailEvent event : trailEvent) {
                if (null != event) {
                    if (enabled == 0) return null;

                    // Writes the fallback site id back into the caller's event object.
                    if (TextUtils.isEmpty(event.siteId))
                        event.siteId = ChatSdk.siteId;

                    ota.putIfNotEmpty("siteid", event.siteId);

                    ota.putIfNotEmpty("sid", session.getTrail_sid());
                    final String cachedUserName = ImSessionManager.getInstance().getCachedUserName();
                    ota.putIfNotEmpty("uname", cachedUserName);
                    ota.put("ulevel", session.getUserLevel());
                    ota.putIfNotEmpty("oname", event.oname);
                    ota.putIfNotEmpty("landing", event.landing);

                    bodyJson.putIfNotEmpty("nt", nt);

                    final String defaultUserId = session.getDefaultUserId();
                    final String cachedUserId = ImSessionManager.getInstance().getCachedUserId();

                    // The login id is sent only when the cached user id differs from the session's
                    // default id, which is always sent as cookie. equals throws if the default id
                    // is null, and the catch below then returns null.
                    final boolean isNotAnonymous = !defaultUserId.equals(cachedUserId);

                    if (isNotAnonymous) {
                        bodyJson.putIfNotEmpty("login", ImSessionManager.getInstance().getCachedUserId());
                    }

                    bodyJson.putIfNotEmpty("qq", event.qq);
                    bodyJson.putIfNotEmpty("wechat", event.wechat);

                    bodyJson.putIfNotEmpty("cookie", session.getDefaultUserId());
                    bodyJson.putIfNotEmpty("phone", event.phone);
                    bodyJson.putIfNotEmpty("email", event.email);
                    // Prefers the trail sign id and falls back to the IMEI only when the sign id
                    // is empty.
                    bodyJson.putIfNotEmpty("imei", session.getTrailSignId().length() == 0 ? session.getImei() : session.getTrailSignId());

                    //Web
                    web.putIfNotEmpty("ttl", event.title);
                    web.putIfNotEmpty("keylevel", event.keyLevel);
                    // The page id is the prefix followed by the current epoch milliseconds, so
                    // prefix "p" at 1234 ms gives "p1234".
                    web.putIfNotEmpty("pgid", event.pageIdPrefix + System.currentTimeMillis());

                    //Terminal
                    tml.putIfNotEmpty("an", session.getAppPageName());
                    tml.putIfNotEmpty("fl", session.appVersion);
                    tml.putIfNotEmpty("dv", "Phone");
                    tml.putIfNotEmpty("tml", "Android App");
                    tml.putIfNotEmpty("lang", session.getDefaultLanguage());
                    tml.putIfNotEmpty("sys", session.getDeviceInfo());
                    tml.putIfNotEmpty("ua", event.userAgent);
                    // Screen size is written as width*height, so 1080 and 1920 give "1080*1920".
                    tml.putIfNotEmpty("scs", session.getScreenWidth() + "*" + session.getScreenHeight());

                    //订单数组
                    NonEmptyJsonObject orderJo = new NonEmptyJsonObject();
                    orderJo.putIfNotEmpty("oi", event.orderId);
                    orderJo.putIfNotEmpty("op", event.orderPrice);
                    orderList.put(orderJo);

                    //商品数组
                    NonEmptyJsonObject productJo = new NonEmptyJsonObject();
                    productJo.putIfNotEmpty("prid", event.productId);
                    productJo.putIfNotEmpty("pn", event.productName);
                    productJo.putIfNotEmpty("mp", event.marketPrice);
                    productJo.putIfNotEmpty("sp", event.salePrice);
                    productJo.putIfNotEmpty("iu", event.imageUrl);
                    productJo.putIfNotEmpty("ca", event.category);
                    productJo.putIfNotEmpty("br", event.brand);
                    productList.put(productJo);

                    //事件数组
                    NonEmptyJsonObject eventJo = new NonEmptyJsonObject();
                    eventJo.putIfNotEmpty("pgid", event.eventPageId);
                    eventJo.putIfNotEmpty("eh", event.eh);
                    eventJo.putIfNotEmpty("ep", event.ep);
                    eventJo.putIfNotEmpty("ei", event.ei);
                    eventJo.putIfNotEmpty("ev", event.ev);
                    eventJo.putIfNotEmpty("et", event.et);
                    events.put(eventJo);

                    source.putIfNotEmpty("ref", event.referrer);
                    source.putIfNotEmpty("source", "android");

                    // Entries with an empty key or value are skipped, and a later event overwrites
                    // an equal key.
                    if (!event.customParams.isEmpty()) {
                        for (Map.Entry<String, String> entry : event.customParams.entrySet()) {
                            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) continue;
                            custom.putIfNotEmpty(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            //合并web 和 tml 两个json object到 Navigation
            Navigation.put("Web", web);
            Navigation.put("Terminal", tml);

            // Each array is attached only when its first entry has at least one field. If the
            // first event left that entry empty, later events' entries are dropped as well.
            if (!(events.length() == 0 || events.getJSONObject(0).length() == 0)) Navigation.put("Event", events);
            if (!(orderList.length() == 0 || orderList.getJSONObject(0).length() == 0)) Navigation.put("Order", orderList);
            if (!(productList.length() == 0 || productList.getJSONObject(0).length() == 0)) Navigation.put("Product", productList);
            if (!(ip.length() == 0)) Navigation.put("IP", ip);
            if (!(source.length() == 0)) Navigation.put("Source", source);

            //统一合并
            if (!(ota.length() == 0)) data.put("other", ota);
            if (!(bodyJson.length() == 0)) data.put("body", bodyJson);
            if (!(Navigation.length() == 0)) data.put("navigation", Navigation);
            if (!(custom.length() == 0)) data.put("custom", custom);

            Logger.tag("轨迹").log("轨迹上传内容:  " + data);

            return data;
        } catch (Exception e) {
            // Every exception is turned into a null payload.
            return null;
        }
    }

    /**
     * Returns 0 for a null or empty list and 2 when SDK parameters are missing or anything throws
     * before dispatch. It returns 1 once the post is queued, which does not mean the upload
     * succeeded.
     */
    public final int sendTrails(final TrailUploadType type, Vector<JSONObject> trailList, TrailEvent[] trailEvents) {
        try {
            if (trailList == null || trailList.size() == 0) {
                return 0;
            }

            final Map<String, String> sdkParams = ImSessionManager.getInstance().getSdkParams("轨迹");

            if (sdkParams == null)
                return 2;

            // The collector URL is trail_server + "/enterprises/" + siteId + "/collector/handler".
            // A missing trail_server puts the text "null" at the start.
            final String trailInterface = sdkParams.get("trail_server") + "/enterprises/" + ChatSdk.siteId + "/collector/handler";
            JSONArray jsonArray = new JSONArray();
            for (JSONObject trail : trailList) {
                if (trail == null) continue;
                jsonArray.put(trail);
            }

            //截取到trail interface上报所需要的参数
            final JSONObject paramJo = (JSONObject) jsonArray.get(trailList.size() - 1);
            final Map<String, Object> params = new HashMap<>();
            params.put("action", "json");
            params.put("param", paramJo.toString());

            // The request runs on a pooled thread. Its outcome is only logged and stored, never
            // returned to the caller.
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> post = HttpClient.getInstance().post(trailInterface, params);
                    Logger.tag("轨迹").log("上传轨迹地址：%s; 返回结果：%s", trailInterface, post);

                    // A "10" key in the response map counts as success, and its value is the
                    // response body parsed below.
                    if (post.containsKey("10")) { //上传成功
                        if(type == TrailUploadType.push) {
                            // The flag is keyed by the user id that is current when the response
                            // arrives.
                            pushFlags.put(ImSessionManager.getInstance().getCurrentUserId(), true);
                        }

                        try {
                            final ChatSession session = ChatSdk.getSession();

                            if (session == null) return;

                            final String resultStr = post.get("10");

                            if (TextUtils.isEmpty(resultStr)) return;

                            final JSONObject result = new JSONObject(resultStr);
                            // optJSONObject yields null when the response has no lbs object.
                            // Putting null then leaves lbs removed from the stored info.
                            final JSONObject lbs = result.optJSONObject("lbs");

                            Logger.tag("轨迹信息").log("服务返回轨迹信息: " + resultStr);

                            //单独更新trail info中的lbs并保存
                            final String localTrail = (String) ImSessionManager.getInstance().readStoredValue("trail", "", "trailInfo");

                            // Falls back to the session's default trail info when nothing is
                            // stored yet.
                            final JSONObject trailInfo = TextUtils.isEmpty(localTrail) ? session.createDefaultTrailInfo() : new JSONObject(localTrail);

                            trailInfo.remove("lbs");
                            trailInfo.put("lbs", lbs);

                            ImSessionManager.getInstance().writeStoredValue("trail", trailInfo.toString(), "trailInfo");

                            Logger.tag("轨迹信息").log("更新轨迹信息: " + trailInfo.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.tag("轨迹").log("轨迹上次失败, 网络异常");
                    }
                }
            });

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * The result of sendTrails is ignored, so callers get no signal of a skipped or failed upload.
     */
    public void upload(final TrailUploadType type, TrailEvent... events) {
        final String userId = ImSessionManager.getInstance().getCurrentUserId();
        final String token = ImSessionManager.getInstance().getCachedToken();

        // The list is reset before the checks, so even a call that sends nothing clears the
        // previous one.
        pendingTrails = new Vector<>();

        // Nothing is built or sent unless both the user id and the login token are known.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            // The flag is set only when a success response comes back, so push calls made before
            // then still send.
            if(type == TrailUploadType.push) {//该用户的push轨迹已上传成功则不再上报
                Boolean flag = pushFlags.get(userId);
                if (flag != null && flag) {
                    return;
                }
            }

            // userId is passed as nt, which becomes body.nt in the payload.
            final JSONObject trail = buildPayload(userId, token, events);

            // A null payload is still added, and sendTrails then returns 2.
            pendingTrails.add(trail);

            sendTrails(type, pendingTrails, events);
        }
    }
}
