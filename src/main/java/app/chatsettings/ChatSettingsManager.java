/*
 * Loads chat-window settings JSON from a stored copy, a built-in default or the settings server,
 * and parses it into a LeaveMsgConfig and a ChatWindowConfig held on a shared singleton.
 * loadSettings applies the stored or default string first. It then fetches the remote one on the
 * calling thread and applies it again when it differs. applySettings also pushes the disconnect
 * time into the static LifecycleUtils timeouts and signals the listener. refreshSettings fetches
 * again on a pooled thread when the stored timestamp is older than 48 hours, and submitLeaveMsg
 * posts a filled leave-message form to the same server.
 */
package app.chatsettings;

import android.text.TextUtils;

import app.chat.ChatSdk;

import app.lifecycle2.LifecycleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.MessageListener;

import app.chat.ChatSession;

import app.network.HttpClient;

import app.network.ThreadPoolManager;

import im.conversation.ImSessionManager;

import config.LeaveMsgConfig;

import config.LeaveMsgParam;

import config.ChatWindowConfig;

public class ChatSettingsManager {

    /**
     * Fallback used when nothing is stored. It has the data/leaveMsg/sdk layout that applySettings
     * reads, so parsing it sets enabled to true, builds four params and turns every sdk switch on.
     */
    public final String defaultSettingsJson = "{\"msg\":\"获取成功\",\"code\":200,\"data\":{\"leaveMsg\":{\"is_replay_email\":1,\"open_type\":0,\"is_replay_sms\":0,\"updateTime\":0,\"params\":[{\"isRequired\":0,\"name\":\"name\",\"show\":1,\"rank\":1,\"message\":\"请输入您的昵称\",\"title\":\"姓名\",\"type\":\"text\",\"value\":\"请填写您的真实姓名\"},{\"isRequired\":0,\"name\":\"phone\",\"show\":1,\"rank\":2,\"message\":\"请填写移动电话号码\",\"title\":\"电话\",\"type\":\"text\",\"value\":\"请填写移动电话号码\"},{\"isRequired\":0,\"name\":\"email\",\"show\":1,\"rank\":3,\"message\":\"电子邮箱地址格式错误\",\"title\":\"邮箱\",\"type\":\"text\",\"value\":\"请填写您的邮箱地址\"},{\"isRequired\":0,\"name\":\"content\",\"show\":1,\"rank\":4,\"message\":\"留言内容不能为空\",\"title\":\"留言\",\"type\":\"textarea\",\"value\":\"请将您的问题详细写下，我们会尽快与您联系。\"}],\"templateid\":\"\",\"url\":\"\",\"updater\":\"\",\"noticeContent\":\"公告内容：\\n请留下您的信息，客服会在第一时间回复您的消息\",\"createrTime\":1494403730309,\"useable\":1,\"isNotice\":0,\"emailContent\":\"邮件内容\",\"creater\":\"admin\",\"smsContent\":\"短信内容\",\"siteid\":\"\",\"plan\":1},\"chatwindowid\":1,\"name\":\"\",\"logo\":\"\",\"autoconnect\":1,\"sdk\":{\"voice_recognition_position\":0,\"enable_smallVideo\":1,\"enable_voiceInfo\":1,\"enable_face\":1,\"enable_picture\":1,\"enable_evaluate\":1,\"enable_voice_recognition\":1,\"enable_staffservice\":1,\"enable_input_guide\":1},\"disconnectionTime\":300000,\"fastQuestion\":[]},\"success\":true}";
    /**
     * Used when the sdk object lacks sdkdisconnecttime: 60 * 10 * 1000 = 600000 ms.
     */
    public int defaultDisconnectTime = 60 * 10 * 1000;//默认10分钟
    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    public static volatile ChatSettingsManager instance;
    /**
     * Replaced with a new object at the start of each applySettings parse, before any JSON is
     * read.
     */
    public LeaveMsgConfig leaveMsgConfig = null;
    /**
     * Replaced only after the leaveMsg part has parsed without throwing.
     */
    public ChatWindowConfig chatConfig;

    /**
     * The outer check avoids locking once the instance exists; the inner check, under the lock,
     * stops two threads from each constructing one.
     */
    public static ChatSettingsManager getInstance() {
        if (instance == null) {
            synchronized (ChatSettingsManager.class) {
                if (instance == null) {
                    instance = new ChatSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Building the instance loads settings at once, so the first getInstance call runs a network
     * fetch on its thread; with no session yet, both configs stay null.
     */
    public ChatSettingsManager() {
        loadSettings(ChatSdk.siteId, null);
    }

    /**
     * Clears the session's leaveMsgNotice, applies the stored settings (or the default) without
     * storing them again, then fetches remotely. The fetch is synchronous, so callers block for
     * the request.
     */
    public void loadSettings(final String orgCode, final MessageListener listener) {
        if (ChatSdk.getSession() == null) return;
        ChatSdk.getSession().leaveMsgNotice = null;
        // Stored under the site id in the chatwindowsettings store; an empty result falls back to
        // the built-in JSON.
        String chatWindowSettings = (String) ImSessionManager.getInstance().readStoredValue(ChatSdk.siteId, "", "chatwindowsettings");
        if (TextUtils.isEmpty(chatWindowSettings)) {
            chatWindowSettings = defaultSettingsJson;
        }
        if (!TextUtils.isEmpty(chatWindowSettings)) {
            applySettings(orgCode, listener, chatWindowSettings, true);
        }
        // Supplies setting_server, the base URL fetchRemoteSettings needs; a null map makes the
        // fetch return an empty string.
        final Map<String, String> baseInfo = ImSessionManager.getInstance().getSdkParams("聊窗设置");
        ChatSession session = ChatSdk.getSession();
          String chatSettings = fetchRemoteSettings(session, baseInfo);
        // Remote settings are applied, and persisted, only when non-empty and different from what
        // was just applied. A listener can therefore get onServerPush twice.
        if (!TextUtils.isEmpty(chatSettings) && !chatSettings.equals(chatWindowSettings)) {
            applySettings(orgCode, listener, chatSettings, false);
        }
    }

    /**
     * Returns the response entry under key "10", or "" when there is no session, no network, no
     * baseInfo or an exception. The URL is setting_server + "/webChat/" + siteId + "/sdk". Map.get
     * gives null for an absent key, and callers use TextUtils.isEmpty, which covers both null and
     * "".
     */
    public final String fetchRemoteSettings(ChatSession session, Map<String, String> baseInfo) {
        String result = "";
        try {
            if (session != null) {
                   Map<String, String> tempMap = new HashMap<String, String>();
                    if (session.checkNetState() && baseInfo != null) {
                        String url = baseInfo.get("setting_server") + "/webChat/" + ChatSdk.siteId + "/sdk";
                        // The two timestamps split the logged time into token lookup and the
                        // request itself.
                        long timeToken = System.currentTimeMillis();
                        // The "action" parameter carries the login token.
                        tempMap.put("action", ImSessionManager.getInstance().getCachedToken());
                        long timeRequstone = System.currentTimeMillis();
                        Map resultMap = HttpClient.getInstance().getWithParams(url, tempMap);
                        Logger.tag("聊窗设置").log("网络获取: "+url+"  result = " + resultMap.toString());
                        result = (String) resultMap.get("10");
                        long timeRequst = System.currentTimeMillis();
                        Logger.tag("请求时间").log("网络获取到设置的时间: " + (timeRequst - timeRequstone) + ";getToken=" + (timeRequstone - timeToken));
                    }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the time of the last stored fetch, with "0" meaning never, so the first run always
     * fetches. loadSettings then runs on the calling thread without waiting for the pooled task.
     */
    public void refreshSettings() {
        String settingsTime = (String) ImSessionManager.getInstance().readStoredValue("settingsInfoTime", "0", "chatwindowsettings");
        final long time = System.currentTimeMillis();
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Elapsed seconds since the last stored fetch; 172800 s is 48 hours, so a fetch
                // stored 50 hours ago gives 180000 and triggers a new one.
                long temp = (time - Long.valueOf(settingsTime)) / 1000;
                if (temp > 172800) {
                    Map<String, String> orgsInfo = ImSessionManager.getInstance().getSdkParams("聊窗设置");
                    ChatSession session = ChatSdk.getSession();
                    String chatSettings = fetchRemoteSettings(session, orgsInfo);
                    // A failed fetch returns "". Nothing is stored then, so the cached settings
                    // stay and the next run tries again.
                    if (!TextUtils.isEmpty(chatSettings)) {
                        // Timestamp and settings are written together, so the age check matches
                        // the stored string.
                        ImSessionManager.getInstance().writeStoredValue("settingsInfoTime", "" + time, "chatwindowsettings");
                        ImSessionManager.getInstance().writeStoredValue(ChatSdk.siteId, chatSettings, "chatwindowsettings");
                    }
                }
            }
        });
        // Runs right after scheduling, so it may still apply the older stored copy; loadSettings
        // fetches from the server itself anyway.
        loadSettings(ChatSdk.siteId, null);
    }

    /**
     * Only calls onServerPush on a non-null listener. orgCode is not used.
     */
    public final void notifyCallback(String orgCode, MessageListener listener) {
        if (listener != null) {
            listener.onServerPush();
        }
    }

    /**
     * When fromCache is false, the raw string is stored before parsing, so a string that fails to
     * parse stays stored. A failure partway leaves leaveMsgConfig partly filled and chatConfig
     * possibly from the previous call. onServerPush runs only after a full parse.
     */
    public final void applySettings(String orgCode, MessageListener listener, String chatWindowSettings, boolean fromCache) {
        if (TextUtils.isEmpty(chatWindowSettings)) {
            chatWindowSettings = defaultSettingsJson;
        }
        if (!TextUtils.isEmpty(chatWindowSettings)) {
            // loadSettings passes fromCache false only for fetched strings, so only those are
            // written back to the store.
            if (!fromCache)
                ImSessionManager.getInstance().writeStoredValue(ChatSdk.siteId, chatWindowSettings, "chatwindowsettings");//save remote server info
            try {
                leaveMsgConfig = new LeaveMsgConfig();
                JSONObject json = new JSONObject(chatWindowSettings);
                Logger.tag("聊窗设置").log(json.toString());
                JSONObject dataJson = json.getJSONObject("data");
                // leaveMsg is serialized and parsed again into its own object; a missing data or
                // leaveMsg key throws and skips the rest, including the listener.
                String msgStr = dataJson.getJSONObject("leaveMsg").toString();
                JSONObject leaveJson = new JSONObject(msgStr);
                // useable defaults to 0, so a missing key disables leave messages.
                int isShow = leaveJson.optInt("useable", 0);
                leaveMsgConfig.plan = leaveJson.optInt("plan", 0);
                String url = leaveJson.optString("url", "");
                leaveMsgConfig.url = url;
                leaveMsgConfig.showNotice = leaveJson.optInt("isNotice", 0);
                // When noticeContent is absent, notice keeps whatever a new LeaveMsgConfig starts
                // with.
                if (leaveJson.has("noticeContent")) {
                    leaveMsgConfig.notice = leaveJson.optString("noticeContent", "");
                }
                leaveJson.optString("leavejso", "");
                leaveMsgConfig.enabled = isShow != 0;
                // params is read only when it is present as an array.
                if (leaveJson.optJSONArray("params") != null) {
                    JSONArray paramsArray = leaveJson.getJSONArray("params");
                    List<LeaveMsgParam> paramList = new ArrayList<>();
                    for (int i = 0; i < paramsArray.length(); i++) {
                        // Entries that are not objects are skipped. Array order is kept, and the JSON name,
                        // rank and type are not copied.
                        JSONObject paramObj = paramsArray.optJSONObject(i);
                        if (paramObj != null) {
                            LeaveMsgParam param = new LeaveMsgParam();
                            param.name = paramObj.optString("title", "");
                            param.required = paramObj.optInt("isRequired", 0);
                            param.visible = paramObj.optInt("show", 0);
                            param.emptyHint = paramObj.optString("value", "");
                            param.errorTip = paramObj.optString("message", "");
                            paramList.add(param);
                        }
                    }
                    leaveMsgConfig.params = paramList;
                }

                chatConfig = new ChatWindowConfig();
                /*是否自动连接*/
                chatConfig.connectMode = dataJson.optInt("autoconnect", 0);
                String logo = dataJson.optString("logo", "");
                chatConfig.logo = logo;
                String name = dataJson.optString("name", "");
                chatConfig.companyName = name;

                /*功能开关*/
                if (dataJson.optJSONObject("sdk") != null) {
                    JSONObject json2 = dataJson.getJSONObject("sdk");
                    if (json2 != null) {
                        // Missing switches default to 1 (on), except voice_recognition_position,
                        // which defaults to 0; the built-in JSON has no common_problems, so
                        // commonProblems becomes 1.
                        int common_problems = json2.optInt("common_problems", 1);
                        int smallVideo = json2.optInt("enable_smallVideo", 1);
                        int voiceInfo = json2.optInt("enable_voiceInfo", 1);
                        int face = json2.optInt("enable_face", 1);
                        int picture = json2.optInt("enable_picture", 1);
                        int evaluate = json2.optInt("enable_evaluate", 1);
                        int staffservice = json2.optInt("enable_staffservice", 1);
                        int voice_recognition = json2.optInt("enable_voice_recognition", 1);
                        int voice_recognition_position = json2.optInt("voice_recognition_position", 0);
                        int input_guide = json2.optInt("enable_input_guide", 1);
                        // Feature switches and the disconnect time are copied into chatConfig.
                        chatConfig.evaluateEnabled = evaluate;
                        chatConfig.emojiEnabled = face;
                        chatConfig.imageEnabled = picture;
                        chatConfig.videoEnabled = smallVideo;
                        chatConfig.voiceEnabled = voiceInfo;
                        chatConfig.commonProblems = common_problems;
                        chatConfig.transferEnabled = staffservice;
                        chatConfig.sttMode = voice_recognition_position;
                        chatConfig.enableVoiceRecognition = voice_recognition;
                        chatConfig.enableInputGuide = input_guide;
                        // Only sdk.sdkdisconnecttime is read; optLong returns 600000 when the key
                        // is missing or not a number.
                        long disconnectTime = defaultDisconnectTime;
                        try {
                            disconnectTime = json2.optLong("sdkdisconnecttime", defaultDisconnectTime);
                        } catch (Exception e) {
                            disconnectTime = defaultDisconnectTime;
                        } finally {
                            chatConfig.disconnectTime = disconnectTime;
                            LifecycleUtils.idleTimeoutMs = disconnectTime;
                            LifecycleUtils.pingTimeoutMs = disconnectTime;
                            LifecycleUtils.resumeTimeoutMs = disconnectTime;
                            LifecycleUtils.backgroundTimeoutMs = disconnectTime;
                        }
                    }
                }
                // Reached only after the whole string has parsed.
                if (listener != null) {
                    listener.onServerPush();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            notifyCallback(orgCode, listener);
        }
    }


    /**
     * Posts res as the param field, with action "json", to setting_server +
     * "/leaveMsg/addLeaveMsg/" + siteId; the post's result is not read.
     */
    public void submitLeaveMsg(String res) {
        Map<String, String> paramsData = ImSessionManager.getInstance().getSdkParams("留言");
        String url = paramsData.get("setting_server") + "/leaveMsg/addLeaveMsg/" + ChatSdk.siteId;
        Map<String, Object> params = new HashMap<>();
        params.put("action", "json");
        params.put("param", res);
        HttpClient.getInstance().post(url, params);
    }

}
