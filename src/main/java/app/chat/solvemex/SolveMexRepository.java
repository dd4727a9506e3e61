/*
 * Fetches grouped quick-reply phrases over HTTP and turns the JSON reply into SolveMexGroup
 * objects that each hold SolveMex entries. querySolveMexGroups builds the URL from the SDK
 * parameters and sends the cached token. It checks the reply's success flag and code, then passes
 * the data array to parseGroups, which calls parseResponses for each group. Null stands for "no
 * result" throughout: an empty sid, missing parameters, an empty body, a failing status or a parse
 * error all end in null rather than an empty list.
 */
package app.chat.solvemex;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import app.network.HttpClient;

import im.conversation.ImSessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolveMexRepository {

    public static SolveMexRepository instance;

    /**
     * Returns the shared repository, creating it on the first call.
     */
    public static SolveMexRepository getInstance() {
        if (instance == null) {
            synchronized (SolveMexRepository.class) {
                instance = new SolveMexRepository();
            }
        }
        return instance;
    }

    /**
     * /solveMex/:sid 获取常用话术列表
     * /solveMex/:sid?templateid=1 获取对应模板的常用话术
     * /solveMex/:sid?shopid=1 获取对应shopid的常用话术
     */
    public List<SolveMexGroup> querySolveMexGroups(String sid, String templateId, String shopId) {
        // An empty or null sid returns null at once, and no request is made.
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        List<SolveMexGroup> result = null;
        // The server base URL is read from the SDK parameters stored under this key. If that map
        // is absent, the method returns null without any request.
        Map<String, String> appKeyMap = ImSessionManager.getInstance().getSdkParams("常用话术");
        if (appKeyMap != null) {
            String baseUrl = appKeyMap.get("setting_server");
            // With neither id, the plain list path is used. With only templateId, sid "s1" and id
            // "7" give "/solveMex/s1?templateid=7", and only shopId adds "?shopid=". With both
            // set, nothing is appended.
            baseUrl += (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(shopId) ? "/solveMex/" + sid :
                    (!TextUtils.isEmpty(templateId) && TextUtils.isEmpty(shopId) ? "/solveMex/" + sid + "?templateid=" + templateId :
                            (TextUtils.isEmpty(templateId) && !TextUtils.isEmpty(shopId) ? "/solveMex/" + sid + "?shopid=" + shopId : "")));
            String content = null;
            Map<String, String> query = new HashMap<>();
            // The login token is sent as the "action" query parameter.
            query.put("action", ImSessionManager.getInstance().getCachedToken());
            Map<String, String> response = HttpClient.getInstance().getWithParams(baseUrl, query);
            // The body is taken from the response map under the key "10". If that value is empty,
            // result stays null.
            content = response.get("10");
            Logger.tag("常用话术").debug("url= " + baseUrl + ";结果：" + content);
            if (!TextUtils.isEmpty(content)) {
                JSONObject ret = null;
                try {
                    ret = new JSONObject(content);
                    int code = ret.optInt("code");
                    boolean success = ret.optBoolean("success");
                    // Both the success flag and code 200 are required. Any other status, or a JSON
                    // parse exception caught below, leaves the result null.
                    if (success && code == 200) {
                        result = parseGroups(ret.optJSONArray("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Maps each element of the data array to a SolveMexGroup, with missing string fields set to
     * empty strings. Any exception while walking the array discards the whole list and returns
     * null. For example, a non-object element gives null from optJSONObject, and the next call on
     * it then throws.
     */
    public List<SolveMexGroup> parseGroups(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<SolveMexGroup> results = null;
        try {
            results = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                SolveMexGroup group = new SolveMexGroup();
                JSONArray jsonArray = jsonObject.optJSONArray("fastResponses");
                // A missing fastResponses array makes parseResponses return null, so the group
                // then holds null rather than an empty list.
                group.fastResponses = parseResponses(jsonArray);
                group.groupId = jsonObject.optString("groupId", "");
                group.groupName = jsonObject.optString("groupName", "");
                jsonObject.optLong("createrTime", 0);
                jsonObject.optInt("level", 0);
                group.remark = jsonObject.optString("remark", "");
                // The JSON keys here are lower-case, "templateid" and "userid", unlike the Java
                // field names.
                group.templateId = jsonObject.optString("templateid", "");
                group.updater = jsonObject.optString("updater", "");
                jsonObject.optLong("updateTime", 0);
                group.userId = jsonObject.optString("userid", "");
                results.add(group);
            }
        } catch (Exception e) {
            return null;
        }
        return results;
    }

    /**
     * Maps each element to a SolveMex, with missing strings set to "". An exception on any element
     * drops the whole list and returns null.
     */
    public List<SolveMex> parseResponses(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<SolveMex> results = null;
        try {
            results = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                SolveMex response = new SolveMex();
                response.response = jsonObject.optString("response", "");
                jsonObject.optInt("type", 1);
                jsonObject.optLong("createrTime", 0);
                response.groupId = jsonObject.optString("groupId", "");
                response.itemId = jsonObject.optString("itemId", "");
                jsonObject.optInt("level", 0);
                jsonObject.optInt("rank", 0);
                // The site key in the JSON is lower-case "siteid".
                response.siteId = jsonObject.optString("siteid", "");
                response.title = jsonObject.optString("title", "");
                results.add(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return results;
    }

}
