/*
 * Turns a hypermedia chat message into either a template descriptor or a fetched HTML page plus
 * the URL it came from. buildHyperData reads the message's "params" object. When its "extend" JSON
 * sets template_auto to 1, it returns a small descriptor at once. Otherwise it builds a query
 * string from params, overriding several keys with SDK and session values, then appends session
 * hyperdata and a role flag and loads the page over HTTP. Pages are kept in the static urlCache
 * keyed by the full URL, so a repeated URL skips the request.
 */
package app.hyper;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.network.HttpClient;
import app.server.ServerAddressCache;
import im.conversation.ImSessionManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import logging.Logger;

import org.json.JSONObject;

public class HyperLinkLoader {
    /**
     * 按链接缓存的超媒体页面内容
     */
    public static Map<String, String> urlCache = new HashMap<>();

    /**
     * Returns null for a null message. A missing "params" makes getJSONObject throw, and the catch
     * then returns an object holding only "message". Any later exception also returns the partly
     * filled result.
     */
    public JSONObject buildHyperData(JSONObject message) {
        if (message == null) {
            return null;
        } else {
            JSONObject json = new JSONObject();

            try {
                StringBuilder builder = new StringBuilder();
                json.put("message", message.optString("message", ""));
                JSONObject params = message.getJSONObject("params");
                if (params.has("extend")) {
                    String extend = params.optString("extend");
                    JSONObject extendJson = new JSONObject(extend);
                    int template = extendJson.optInt("template_auto", 0);
                    // The template path returns before any URL is built or request made. For
                    // example, extend {"template_auto":1,"template_data":"x"} yields {xn_cmtid,
                    // position, template_data:"x", template_auto:1}, and xn_cmtid defaults to 0
                    // when absent.
                    if (1 == template) {
                        JSONObject object = new JSONObject();
                        int xn_cmtid = params.optInt("xn_cmtid");
                        int position = message.optInt("position");
                        String template_data = extendJson.optString("template_data");
                        object.put("xn_cmtid", xn_cmtid);
                        object.put("position", position);
                        object.put("template_data", template_data);
                        object.put("template_auto", template);
                        return object;
                    }
                }

                Iterator<String> it = params.keys();
                // The host comes from the server address cache and prefixes "/magicbox/index" when
                // the URL is assembled below.
                String host = ServerAddressCache.getInstance().getServers("超媒体").get("magicServer");

                // Each params key becomes a "key=value&" pair. The listed keys have their values
                // replaced by SDK or session values whatever the message carried, while xn_cmtid
                // and unlisted keys keep the message's value.
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    String value = params.getString(key);
                    if (key.equals("xn_siteid")) {
                        value = ChatSdk.siteId;
                    } else if (key.equals("xn_version")) {
                        value = "V3.3.0";
                    } else if (key.equals("xn_devicetype")) {
                        value = "AndroidApp";
                    } else if (key.equals("xn_userrole")) {
                        value = "1";
                    } else if (key.equals("xn_waiterid")) {
                        value = ImSessionManager.getInstance().getConversationInfoStore().waiterId;
                    } else if (key.equals("xn_ntid")) {
                        value = ImSessionManager.getInstance().getCurrentUserId();
                    } else if (key.equals("xn_cmtid")) {
                        // xn_cmtid 保留原值
                    } else if (key.equals("userid")) {
                        value = ImSessionManager.getInstance().getCachedUserId();
                    }

                    // custome is URL-encoded, but encoded '=' and '&' are turned back so it stays
                    // a nested query fragment. For example, "a=1&b c" becomes "a=1&b+c". An empty
                    // custome falls through to the empty branch and gives "custome=&".
                    if (key.equals("custome") && !value.isEmpty()) {
                        String custome = URLEncoder.encode(value);
                        custome = custome.replace("%3D", "=").replace("%26", "&");
                        custome = custome.replace("%3D", "=").replace("%26", "&");
                        builder.append(key).append("=").append(custome).append("&");
                    } else if (TextUtils.isEmpty(value)) {
                        // An empty value still emits its key, for example "userid=&", so the
                        // parameter stays present in the URL.
                        builder.append(key).append("=").append("&");
                    } else {
                        builder.append(key).append("=").append(URLEncoder.encode(value)).append("&");
                    }
                }
                // With no session, requireNonNull throws and the build ends in the catch. Session
                // hyperdata entries are appended without URL encoding, each preceded by "&".
                Map<String, String> map = Objects.requireNonNull(ChatSdk.getSession()).hyperdata;
                if (map != null) {
                    Iterator iterator = map.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        builder.append("&").append(key).append("=").append(map.get(key));
                    }
                }

                String url = host + "/magicbox/index?" + builder;
                int position = message.optInt("position", 0);
                // Only positions 10 and 11 add the session's template id and page level.
                if (position == 10 || position == 11) {
                    url += "&templateid=" + ChatSdk.getSession().templateId + "&pagelevel=" + ChatSdk.getSession().pageLevel;
                }

                // A separator is added only if the URL doesn't already end in '&' or '?'. roleType
                // is 0 when ChatSdk.logLevel is 1 and 1 otherwise. For example, params {a:"b"}
                // with no hyperdata gives ".../magicbox/index?a=b&roleType=1".
                url += (url.endsWith("&") || url.endsWith("?") ? "" : "&") + "roleType=" + (1 == ChatSdk.logLevel ? 0 : 1);
                String hyperHtml = "";
                // Scans the cache for an exact URL match; hyperHtml stays empty on a miss.
                if (urlCache != null && urlCache.size() > 0) {
                    Iterator cacheIterator = urlCache.keySet().iterator();

                    while (cacheIterator.hasNext()) {
                        String key = (String) cacheIterator.next();
                        if (key.equals(url)) {
                            hyperHtml = urlCache.get(key);
                        }
                    }
                }


                // A miss, or a cached null or empty page, triggers a blocking GET. The page is
                // read from the result map's "10" entry and stored even when null, so a null
                // result is fetched again next time.
                if (TextUtils.isEmpty(hyperHtml)) {
                    Logger.withTag("超媒体").log("超媒体链接 发起请求");
                    Map<String, String> map1 = HttpClient.getInstance().get(url);
                    hyperHtml = map1.get("10");
                    urlCache.put(url, hyperHtml);
                }

                Logger.withTag("超媒体").log("超媒体链接url= " + url);
                json.put("hyperhtml", hyperHtml);
                json.put("hyperurl", url);
                json.put("position", position);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }
    }
}
