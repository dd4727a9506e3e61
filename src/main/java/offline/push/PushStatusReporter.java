/*
 * Tells the offline-push server whether this device's push token should be active for the current
 * user. reportDeviceStatus builds the endpoint from the pushServer setting and the parameters from
 * buildStatusParams, posts them, and wraps the outcome, elapsed time and response text in a
 * PushResult. It returns null and sends nothing when the server address or device token is
 * missing.
 */
package offline.push;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.network.HttpClient;
import app.offlinepush.PushResult;
import app.push.OfflinePushManager;
import im.conversation.ImSessionManager;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushStatusReporter {
    public static String getDeviceToken() {
        return OfflinePushManager.getInstance().getPushToken();
    }

    /**
     * Returns null when there is no push token. Otherwise it returns a form map whose "param"
     * entry is a JSON object holding the user id, token, site id and status; a failing put is only
     * logged, so that object may be partial.
     */
    public static Map<String, Object> buildStatusParams(int type) {
        JSONObject paramObj = new JSONObject();

        String token = getDeviceToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            paramObj.put("userid", ImSessionManager.getInstance().getCurrentUserId());
            paramObj.put("devicetoken", token);

            paramObj.put("siteid", ChatSdk.siteId);
            // 1 is logged as enabling; any other value is logged as disabling.
            paramObj.put("status", type);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Map<String, Object> params = new HashMap<>();
        params.put("action", "json");
        params.put("param", paramObj);
        return params;
    }

    public static PushResult reportDeviceStatus(int type) {
        String pushServer = ImSessionManager.getInstance().getSdkParams("离线消息推送").get("pushServer");

        String url;
        Map<String, Object> params;
        PushResult result = null;
        if (TextUtils.isEmpty(pushServer)) {
            return result;
        }
        url = pushServer + "/imstatus/reportDeviceStatus";
        params = buildStatusParams(type);
        if (null == params) {
            return result;

        }
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        Logger.tag("离线消息推送").info("上报" + (type == 1 ? "开启" : "关闭") +", 请求url=" + url + ", 请求体params=" + params.toString());
        long start = System.currentTimeMillis();

        Map<String, String> responseMap = HttpClient.getInstance().post(url, params);

        // timestamp holds the round-trip duration of the POST in milliseconds, not a clock time.
        long end = System.currentTimeMillis();
        result = new PushResult();
        result.type = type;
        // Success means a non-empty body under key "10"; otherwise the message is taken from key
        // "20".
        result.success = !TextUtils.isEmpty(responseMap.get("10"));
        result.timestamp = end - start;
        result.message = result.success ? responseMap.get("10") : responseMap.get("20");
        Logger.tag("离线消息推送").info("上报" + (result.type == 1 ? "开启" : "关闭") + (result.success ? "成功" : "失败") + ", 耗时=" + result.timestamp + ", 返回数据=" + result.message);


        return result;
    }


}
