/*
 * Holds evaluation settings shared through one lazily created instance: whether evaluation is
 * available, the button text, the request address and the parsed items. loadSettings builds the
 * address from the "setting_server" SDK parameter and fetches the settings with the cached token.
 * When the fetch returns nothing, it falls back to the last stored response. A non-empty response
 * is stored for that fallback and then parsed into contents and items. The fields are public, so
 * readers see whatever the latest loadSettings call left in them.
 */
package app.evaluation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import im.conversation.ImSessionManager;
import app.network.HttpClient;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationConfig {

    /**
     * True only after loadSettings finds a "setting_server" parameter; the early return that
     * follows a false value keeps the lists from the previous load.
     */
    public boolean enabled;
    public String buttonText;

    public String url;

    /**
     * Content text of every parsed item in response order, including items later dropped from
     * items for lacking an option array, so an index here need not match the same index in items.
     */
    public ArrayList<String> contents = new ArrayList<>();

    public ArrayList<EvaluationItemData> items = new ArrayList<>();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object; the
     * public constructor still allows separate instances.
     */
    public static volatile EvaluationConfig instance;


    public EvaluationConfig() {
    }

    public static EvaluationConfig getInstance() {
        if (instance == null) {
            synchronized (EvaluationConfig.class) {
                if (instance == null) {
                    instance = new EvaluationConfig();
                }
            }
        }
        return instance;
    }

    public void loadSettings(String converId, String templateId ) {
        // The same settings key names the SDK parameter group and tags the log lines below.
        Map<String, String> evaluationParams = ImSessionManager.getInstance().getSdkParams("评价设置");
        if (evaluationParams == null || !evaluationParams.containsKey("setting_server")) {
            this.enabled = false;
        } else {
            // With setting_server S, converId c1 and templateId t2 this gives
            // S/evaluation/c1/t2?item=8&terminal=sdk; an empty or null templateId gives
            // S/evaluation/c1?item=8&terminal=sdk instead.
            this.url = evaluationParams.get("setting_server") + "/evaluation/" + converId + "/" + templateId + "?item=8&terminal=sdk";
            if (TextUtils.isEmpty(templateId)) {
                url = evaluationParams.get("setting_server") + "/evaluation/" + converId + "?item=8&terminal=sdk";
            }

            this.enabled = true;
        }


        // This return comes before the lists are cleared, so items and contents from an earlier
        // successful load stay in place.
        if(!enabled){
            Logger.tag("评价设置").log("服务器地址错误");
            return ;//没有配置无法获取评价选项
        }

        // Cleared before the request, so a parse failure leaves them empty or partial.
        contents.clear();
        items.clear();

        // Two timestamps bracket the token read: if the token read starts at 1000 ms, the request
        // starts at 1005 and the response arrives at 1205, the log shows 200 for the network and 5
        // for the token.
        long getTokenTime = System.currentTimeMillis();
        String token = ImSessionManager.getInstance().getCachedToken();
        long netTime;
        Map<String, String> nameValues = new HashMap<>();
        // The cached token is sent as the "action" query parameter.
        nameValues.put("action", token);
        long getNetTime =System.currentTimeMillis();

        Map<String, String> resultMap = HttpClient.getInstance().getWithParams(url, nameValues);
        Logger.tag("评价设置").log("获取评价设置的地址：%s； 结果：%s", url,
                resultMap.toString());
        // The response body is read from the "10" entry of the result map.
        String resultStr = resultMap.get("10");

        // An empty body falls back to the response stored under "eva"; if none was stored, the
        // default "" reaches the JSON parser, which throws, and the catch leaves both lists empty.
        if (TextUtils.isEmpty(resultStr)) {
            resultStr = (String) ImSessionManager.getInstance().readStoredValue("eva", "", "chatwindowsettings");
        } else {
            netTime = System.currentTimeMillis();
            Logger.tag("请求时间").log("网络获取到评价设置的时间："+(netTime-getNetTime)+";getToken的时间="+(getNetTime-getTokenTime));
            // Only a non-empty network body is stored, so the fallback is the most recent
            // non-empty response this method received.
            ImSessionManager.getInstance().writeStoredValue("eva", resultStr, "chatwindowsettings");
        }


        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // getJSONObject throws when "data" is missing; the catch absorbs it and buttonText
            // keeps its old value.
            JSONObject dataObj = jsonObject.getJSONObject("data");
            this.buttonText = dataObj.optString("evaluationButton", "");
            JSONArray array = dataObj.optJSONArray("conversationEvaluationItems");
            // Without the item array, buttonText is updated but both lists stay empty.
            if (array == null) {
                return;
            }
            int length = array.length();
            for (int index = 0; index < length; index++) {
                JSONObject obj = array.optJSONObject(index);
                int optionType = obj.optInt("optionType");
                String content = obj.optString("content");
                String title = obj.optString("title");
                String result = obj.optString("result");

                contents.add(content);

                int rank = obj.optInt("rank");
                int userable = obj.optInt("userable");
                EvaluationItemData item = new EvaluationItemData();
                item.content = content;
                item.title = title;
                item.rank = rank;
                item.result = result;
                item.useable = userable;
                item.optionType = optionType;
                item.itemId = obj.optString("itemId");

                JSONArray optionArray = obj.optJSONArray("option");
                // All six option lists start empty and grow together for each option, so one index
                // addresses the same option in each; optionIdList and optionIds receive identical
                // values.
                item.optionJsons = new ArrayList<>();
                item.optionContents = new ArrayList<>();
                item.optionIdList = new ArrayList<>();
                item.optionIds = new ArrayList<>();
                item.defaultFlags = new ArrayList<>();
                item.useableFlags = new ArrayList<>();
                // items without an option array are not kept
                if(optionArray==null){
                    continue;
                }
                int optionLength = optionArray.length();
                for (int opIndex = 0; opIndex < optionLength; opIndex++) {
                    JSONObject optionObj = optionArray.optJSONObject(opIndex);
                    String optionContensts = optionObj.optString("content");
                    String optionId = optionObj.optString("optionId");
                    int optionUseable = optionObj.optInt("useable"); //选项是否有效
                    int isDefault = optionObj.optInt("isDefault"); //是否默认
                    item.useableFlags.add(optionUseable);
                    item.defaultFlags.add(isDefault);
                    item.optionIdList.add(optionObj.optString("optionId"));
                    item.optionJsons.add(optionObj.toString());
                    item.optionContents.add(optionContensts);
                    item.optionIds.add(optionId);
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
