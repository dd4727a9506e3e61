/*
 * Sends handshake and message requests to a server over HTTP and turns each reply into calls on
 * the ConnectionCallback. Both methods post the form fields action=json and param=<serialized
 * JSON> together with the token header set in the constructor. They read the response body from
 * the result map under key "10" and branch on the numeric code in that body. Neither method
 * retries by itself: code 2001 from sendMessage is handed back to the listener, which decides what
 * to do.
 */
package app.connection;

import android.text.TextUtils;

import app.message4.NIMMessage;
import model.NimClientConfig;
import app.event.BusEvent;
import app.event.TaskScheduler;
import util.network.HttpClient;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器短连接方式
 */
public class ShortConnection {

    /**
     * Source of the server URL, app key and token; handshake returns 0 when it is null, but the
     * constructor and sendMessage use it without a null check.
     */
    public NimClientConfig config;

    public ConnectionCallback listener;

    /**
     * The token is stored here once, in the constructor, so a later token change in config is not
     * sent unless this map is updated.
     */
    public Map<String, String> headers = new HashMap<>();
    public boolean connected = false;

    /**
     * Set only when a handshake gets past the config check; endTime is set after the request, and
     * their difference is only logged.
     */
    public long startTime;
    public long endTime;

    public ShortConnection(NimClientConfig config, ConnectionCallback listener){
        this.config     = config;
        this.listener   = listener;
        headers.put("token",config.getToken());
    }


    /**
     * 发送短连接消息
     * @param pushType
     * @param id
     * @param data
     */
    public void sendMessage(int pushType, String id, JSONObject data){
        // Any exception here, including a null id, ends in the outer catch as onFailure, so no
        // exception reaches the caller.
        try {
            // With base URL B and app key K, the request goes to B/app/K/publish.
            String httpServerUrl = config.getHttpServerUrl() + "/app/"+ config.getAppKey()+ "/publish";
            Map<String, String> params = new HashMap<>();
            params.put("action", "json");
            // This writes from=ard into the caller's own JSONObject, so the mutated object is what
            // gets logged, tested for sequId and passed to onRetrySend.
            data.put("from", "ard");
            params.put("param", data.toString());
            Map<String, String> map = HttpClient.getInstance().request(httpServerUrl, params, headers);
            String object = map.get("10");
            Logger.tag("IMCC-消息").log("短连接发送消息 result ：%s ；参数: %s ；URL：%s", map.toString(), data.toString(), httpServerUrl);

            // pushType 1 and ids containing "pre" return right after the request, so no callback
            // fires and no bus event is posted for them.
            if (1 == pushType){
                return;
            }
            if (id.contains("pre")){
                return;
            }
            boolean isSuccess =false;
            if (!TextUtils.isEmpty(object)){
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    // A body without a code field counts as 0 and falls through to onFailure.
                    int code = jsonObject.optInt("code", 0);
                    // Code 200 yields a receipt (type 5) whose message id and target id both equal
                    // the caller's id. Its server time comes from "reviceMsgTime" and is 0 if that
                    // field is absent.
                    if (code == 200){
                        NIMMessage message = new NIMMessage();
                        message.setMessageId(id);
                        message.setTargetId(id);
                        message.setMessageType(NIMMessage.MESSAGE_TYPE_MESSAGE);
                        try {
                            long aLong = jsonObject.optLong("reviceMsgTime");
                            message.setServerMsgTime(aLong);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.onMessageSent(message);
                        isSuccess = true;
                    } else if (code == 2001){
                        listener.onRetrySend(pushType, id, data);
                    } else if (code == 2003){
                        listener.onRejected();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception exception) {
                    // A body that is not valid JSON ends here.
                    listener.onFailure();
                }
            } else {
                listener.onFailure();
            }
            // The test matches the text sequId anywhere in the serialized JSON, as a key or a
            // value; on a hit, event 31 is posted first, then 33 after code 200 or 32 after any
            // other outcome, including 2001 and 2003.
            if (data.toString().contains("sequId")){
                TaskScheduler.getInstance().post(new BusEvent(), 31);
                if (isSuccess){
                    TaskScheduler.getInstance().post(new BusEvent(), 33);
                } else {
                    TaskScheduler.getInstance().post(new BusEvent(), 32);
                }
            }
        } catch (Exception e) {
            listener.onFailure();
        }

    }

    /**
     * 握手
     * @param data
     * @return  0：failed; 1 已连接; 2: success; 3:failed
     */
    public int handshake(JSONObject data){
        // Outcomes: 1 while connected; 0 without any callback for a null config or a request that
        // produced no body; 0 after onFailure for any parsing exception; 2 for code 200; 3 after
        // onFailure for any other code.
        if (connected){
            return 1;
        }
        if (null == config){
            return 0;
        }

        startTime = System.currentTimeMillis();

        try {
            String httpServerUrl = config.getHttpServerUrl() + "/app/"+ config.getAppKey()+ "/handshake";
            Logger.tag("IMCC-连接").trace("短连接 参数: %s",data.toString());
            // 初始连接
            Map<String, String> params = new HashMap<>();
            params.put("action", "json");
            params.put("param", data.toString());
            Object object = null;
            // Request errors are swallowed here so the elapsed time is still logged; object then
            // stays null and the method falls through to return 0.
            try {
                Map<String,String> map =  HttpClient.getInstance().request(httpServerUrl,params,headers);
                object = map.get("10");
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTime = System.currentTimeMillis();
            Logger.tag("请求时间").log("短连接握手耗时: "+(endTime-startTime));
            if (null != object){
                Logger.tag("IMCC-连接").log("短连接 url: %s, result: %s", httpServerUrl, object);
                JSONObject jsonObject1 = new JSONObject((String) object);
                int code  = jsonObject1.optInt("code");
                if (code == 200){
                    // getString throws when data is absent, and a missing resultMessage leaves
                    // content null so the next line throws; both end in onFailure and return 0.
                    String data1 = jsonObject1.getString("data");
                    JSONObject resultMessage = new JSONObject(data1);
                    JSONObject content = resultMessage.optJSONObject("resultMessage");
                    String content1 = content.optString("content","");
                    // An empty or absent content string skips onHandshakeResult but still returns
                    // 2.
                    if (!TextUtils.isEmpty(content1)){
                        content = new JSONObject(content1);
                        listener.onHandshakeResult(content);
                    }
                    return 2;
                } else {
                    listener.onFailure();
                    return 3;
                }

            }
        } catch (Exception e){
            listener.onFailure();
        }

        return 0;
    }


}
