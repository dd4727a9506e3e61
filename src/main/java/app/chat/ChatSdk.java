/*
 * Keeps SDK-wide state in static fields and hands out one ChatSession per site id. init checks the
 * start-up parameters, keeps them in memory and writes their JSON to the "initsdk" preferences.
 * getSession takes the site id from memory or, when it is empty, from that saved JSON, then
 * creates or reuses the cached session for it. appContext must be set before these calls: init
 * passes it to PrefsHelper, and a new ChatSession reads its files directory from it.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import app.lifecycle.PrefsHelper;

import org.json.JSONObject;

/**
 * 聊天SDK工具类
 */
public class ChatSdk {

    public static Context appContext = null;
    public static ChatInitParams initParams = null;
    /**
     * getSession fills this lazily; a session's serverHeader is fixed when it is first created,
     * and later calls do not refresh it.
     */
    public static Map<String, ChatSession> sessionsBySiteId = new HashMap();

    public static int platformType = -1;
    public static boolean logEnabled = true;
    public static boolean pushEnabled = true;
    public static boolean offlineMode = false;
    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
    public static boolean loginRequired = false;
    public static boolean reconnecting = false;
    public static boolean showTimestamp = true;
    public static int logLevel = 2;
    public static int retryCount = 0;
    public static int maxCacheSize = 0;
    public static String serverHeaderUrl = null;
    public static String lastError = null;
    public static String lastMessage = null;
    public static boolean sessionActive = false;
    public static boolean sessionPaused = false;
    public static String currentUserId = null;
    public static Map<String, String> sdkParams = new HashMap<>();
    public static int connectState = 0;
    public static String sdkKeyPrefix = null;
    public static boolean autoInit = true;
    public static String siteId = null;
    /**
     * Conversation id to customer id, recorded as conversations start in the staff (kf) mode.
     */
    public static Map<String, String> converCustomerMap = new HashMap<>();
    /**
     * Channel the SDK reports in its notification logs.
     */
    public static String channel = null;

    public static ChatSession getSession() {
        String serverHeader;
        String storedServerHeader;
        ChatSession chatSession;
        try {
            // If init has not run in this process, initParams is null and only a saved header can
            // supply the server address.
            String initServerHeader = initParams != null ? initParams.serverHeader : null;
            if (TextUtils.isEmpty(siteId)) {
                // An empty siteId means init has not run in this process, so the parameters that
                // init saved are read back; if nothing was saved, siteId stays empty and the call
                // returns null.
                String storedParams = new PrefsHelper(appContext, "initsdk").getStringOrDefault("initsdk", "");
                if (!TextUtils.isEmpty(storedParams)) {
                    JSONObject json = new JSONObject(storedParams);
                    siteId = json.optString("siteid");
                    storedServerHeader = json.optString("serverheader");
                } else {
                    storedServerHeader = initServerHeader;
                }
                if (TextUtils.isEmpty(siteId)) {
                    Logger.withTag("初始化").error("初始化错误");
                    return null;
                }
                serverHeader = storedServerHeader;
            } else {
                serverHeader = initServerHeader;
            }
            if (sessionsBySiteId.get(siteId) == null) {
                chatSession = new ChatSession();
                chatSession.serverHeader = serverHeader;
                sessionsBySiteId.put(siteId, chatSession);
            } else {
                chatSession = sessionsBySiteId.get(siteId);
            }
            return chatSession;
        } catch (Exception e) {
            // Any failure, including a JSON parse error or a ChatSession constructor failure,
            // gives null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    public static boolean init(ChatInitParams chatInitParams) {
        if (chatInitParams == null) {
            return false;
        }
        // Both values are required, and nothing is stored or changed when either is empty.
        if (TextUtils.isEmpty(chatInitParams.serverHeader) || TextUtils.isEmpty(chatInitParams.siteId)) {
            return false;
        }
        initParams = chatInitParams;
        ChatSdk.siteId = chatInitParams.siteId;
        PrefsHelper prefsHelper = new PrefsHelper(appContext, "initsdk");
        // Saved so that getSession can restore siteId and the server header after the static
        // fields are reset.
        prefsHelper.putString("initsdk", chatInitParams.toJson());//初始化参数
        return true;
    }
}
