/*
 * Loads conversation summary entries from the setting server over HTTP and turns the JSON reply
 * into ConversationSummary lists. Both fetch methods read the server base URL from the SDK
 * parameters and send the cached session token as the action parameter. They accept the body only
 * when success is true and code is 200. They return null on any failure instead of throwing;
 * fetchOftenSummary also appends a "more" entry to a successful list.
 */
package app.summary2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpClient;
import im.conversation.ImSessionManager;

public class SummaryRepository {
    /**
     * 获取完整总结结果
     */
    public List<ConversationSummary> fetchEntireSummary(String sid) {
        List<ConversationSummary> mList = null;
        try {
            // Any exception here, such as a missing parameter map, ends in the outer catch and a
            // null return.
            Map<?, ?> sdkParams = ImSessionManager.getInstance().getSdkParams("会话总结");
            String settingServerUrl = (String) sdkParams.get("setting_server");
            // For example, base B and sid s1 give B/summary/s1/entire.
            String url = settingServerUrl + "/summary/" + sid + "/entire";

            Map<String, String> map = new HashMap<>();
            map.put("action", ImSessionManager.getInstance().getCachedToken());
            Map<?, ?> result = HttpClient.getInstance().getWithParams(url, map);

            Logger.debug("咨询总结--地址: " + url);
            Logger.debug("咨询总结--result: " + result.toString());
            try {
                // The reply body is read as a string from the result map; a missing or non-JSON
                // body throws inside this inner try and leaves mList null.
                String str = (String) result.get("10");
                JSONObject dataResult = new JSONObject(str);
                int code = dataResult.optInt("code");
                boolean success = dataResult.optBoolean("success");
                // Both checks must pass: code 200 with success false, or success true with another
                // code, returns null.
                if (success && code == 200) {
                    JSONArray res = dataResult.optJSONArray("data");
                    // A reply without a data array gives null here, and the following toString
                    // throws into the inner catch; either way null is returned.
                    mList = parseSummaries(res);
                    Logger.debug("咨询总结--解析result: " + mList.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Created eagerly; the field is public and not final, so getInstance recreates it if it has
     * been set to null.
     */
    public static SummaryRepository instance = new SummaryRepository();

    public static SummaryRepository getInstance() {
        if (instance == null) {
            instance = new SummaryRepository();
        }
        return instance;
    }


    /**
     * 获取常用总结结果
     */
    public List<ConversationSummary> fetchOftenSummary(String sid) {
        List<ConversationSummary> mList = null;
        try {
            Map<?, ?> sdkParams = ImSessionManager.getInstance().getSdkParams("会话总结");
            String settingServerUrl = (String) sdkParams.get("setting_server");
            // Same request shape as fetchEntireSummary, with path often and count=10 in the URL.
            String url = settingServerUrl + "/summary/" + sid + "/often?count=10";

            Map<String, String> map = new HashMap<>();
            map.put("action", ImSessionManager.getInstance().getCachedToken());
            Map<?, ?> result = HttpClient.getInstance().getWithParams(url, map);

            Logger.debug("咨询总结--地址: " + url);
            Logger.debug("咨询总结--result: " + result.toString());
            try {
                String str = (String) result.get("10");
                JSONObject dataResult = new JSONObject(str);
                int code = dataResult.optInt("code");
                boolean success = dataResult.optBoolean("success");
                if (success && code == 200) {
                    JSONArray res = dataResult.optJSONArray("data");
                    // If data is missing, mList is null and the toString below throws into the
                    // inner catch, so no "more" entry is added and null is returned.
                    mList = parseSummaries(res);
                    Logger.debug("咨询总结--解析result: " + mList.toString());
                    // The appended entry always comes last and has summaryId "more", so a server
                    // list of 10 entries comes back as 11.
                    ConversationSummary summary = new ConversationSummary();
                    summary.summaryId = "more";
                    summary.content = "更多";
                    summary.children = new JSONArray().toString();
                    mList.add(summary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }


    //解析
    public final List<ConversationSummary> parseSummaries(JSONArray res) {
        // No array gives null rather than an empty list; an empty array gives an empty list.
        if (res == null) return null;

        try {
            List<ConversationSummary> summaries = new ArrayList<>();
            int len = res.length();
            for (int i = 0; i < len; ++i) {
                ConversationSummary summary = new ConversationSummary();
                // getJSONObject throws if an element is not an object, which turns the whole
                // result into null rather than skipping that element.
                JSONObject obj = res.getJSONObject(i);
                // A missing children array is stored as an empty array.
                JSONArray children = obj.optJSONArray("children");
                summary.children = (children != null ? children : new JSONArray()).toString();
                summary.content = obj.optString("content", "");
                // Missing numeric fields default to 0, except rank and type, which default to 1;
                // missing strings become empty strings.
                summary.createdTime = obj.optLong("createdTime", 0);
                summary.creater = obj.optString("creater", "");
                summary.isCommon = obj.optBoolean("isCommon", false);
                // The JSON keys parentid, siteid and summaryid are lowercase, unlike the field
                // names.
                summary.parentId = obj.optString("parentid", "");
                summary.rank = obj.optInt("rank", 1);
                summary.siteId = obj.optString("siteid", "");
                summary.startTime = obj.optLong("startTime", 0);
                summary.stopTime = obj.optLong("stopTime", 0);
                summary.summaryId = obj.optString("summaryid", "");
                summary.type = obj.optInt("type", 1);
                summary.updatedTime = obj.optLong("updatedTime", 0);
                summary.updater = obj.optString("updater", "");
                summaries.add(summary);
            }

            return summaries;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
