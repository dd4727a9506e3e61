/*
 * Holds the chat visitor's identity (user id, user name, ntid and token) as one lazily created
 * shared instance, and derives, caches and persists those values. In the constructor, accountMode
 * and accountSync are read from preferences. accountMode decides whether getNtid and getToken
 * build values locally (initDefaultUser, tokenFromNtid) or go through fetchNtid and fetchToken.
 * Those two methods check an in-memory map, then stored JSON, then the account server, and fall
 * back to generated or expired values. The token is derived from the current ntid field, so ntid
 * must be resolved first. switchUser clears both values so the next getter call recomputes them
 * for the new user.
 */
package app.account;

import android.os.Build;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.lifecycle.PrefsHelper;
import app.network.HttpClient;
import app.event.BusEvent;
import app.event.TaskScheduler;
import im.conversation.ImSessionManager;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenter {
    /**
     * Created on first getInstance call and reused afterwards; being public, it can also be
     * replaced directly.
     */
    public static AccountCenter instance = null;

    //配置文件名
    public static final String configName = ChatSdk.sdkKeyPrefix;
    public String userId = null;
    public String userName = null;
    public String ntid = null;
    public String token = null;
    public int accountType = 0;    //0、非自定义账号体系，1、自定义的账号体系
    /**
     * Read from the "accountMode" preference; it is only consulted inside getNtid and getToken,
     * when those values are empty.
     */
    public int accountMode = 0;    //0、本地模式，1、网络模式
    /**
     * When true, generateNtid produces the same ntid for the same userId instead of a random one.
     */
    public boolean accountSync;//账号合并
    /**
     * Keyed by ChatSdk.sdkKeyPrefix and holding one token record ({token, platformId, timeout,
     * expiretime}); saveToken replaces it wholesale.
     */
    public Map<String, JSONObject> tokenCache = new HashMap<String, JSONObject>();
    /**
     * Keyed by ChatSdk.sdkKeyPrefix; the array holds one-key objects of the form {userId: {ntid,
     * type, username, timeout}}, at most one per user after saveNtid.
     */
    public Map<String, JSONArray> ntidCache = new HashMap<String, JSONArray>();
    /**
     * loadAppInfo prefers this map's "app" entry to the stored "app" value whenever the map is
     * non-empty.
     */
    public Map<String, JSONObject> appCache = new HashMap<String, JSONObject>();
    /**
     * 3 days is 259,200,000 ms, which fits in int arithmetic. It is static, so a nonzero server
     * "expirytime" overwrites it for every later ntid and token freshness check.
     */
    public static long validityPeriod = 3 * 24 * 60 * 60 * 1000;//ntid缓存时间有效期3天
    /**
     * An absolute timestamp in ms; 0 means no server expiry, and freshness then falls back to the
     * saved timeout plus validityPeriod.
     */
    public long tokenExpireTime = 0l;//token超时时间
    /**
     * Bumped on every generateNtid call and appended to random ntids, so two ids from one instance
     * differ even in that suffix.
     */
    public int sequence;

    /**
     * Both preferences are loaded before anything else runs, so the log line and later getters see
     * the persisted mode.
     */
    public AccountCenter() {
        new ConcurrentHashMap<String, Boolean>();
        loadAccountMode();
        loadAccountSync();
        Logger.tag("账号中心new").log("是否账号合并: " + accountSync + "  账号模式: " + (accountMode == 0 ? "本地模式" : "网络模式"));
    }

    public static synchronized AccountCenter getInstance() {
        if (instance == null) {
            instance = new AccountCenter();
        }
        return instance;
    }

    /**
     * Posts a blacklist record for the given ntid and returns the "success" flag from the response
     * body stored under key "10". It returns false when that body is empty or when anything
     * throws, including JSON parsing.
     */
    public boolean blackenAccount(String account, long liftingTime, String reason, String guestid) {
        String api = (String) ImSessionManager.getInstance().getSdkParams("获取ntid").get("nTAccountCenterVisitant") + "/guest/blacklist";
        try {
            JSONObject visitInfo = new JSONObject();
            visitInfo.put("siteid", ChatSdk.siteId);
            visitInfo.put("ntid", account);
            visitInfo.put("relieveTime", liftingTime);   //liftingTime 解除时间
            visitInfo.put("blackenReason", reason);
            visitInfo.put("blackenTime", System.currentTimeMillis());
            visitInfo.put("userid", guestid);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "json");
            params.put("param", visitInfo.toString());
            Map<String, String> result = HttpClient.getInstance().post(api, params);
            String str = result.get("10");
            Logger.tag("黑名单").log("黑名单--地址: " + api);
            Logger.tag("黑名单").log("黑名单--参数: " + visitInfo.toString());
            Logger.tag("黑名单").log("黑名单--result: " + result.toString());
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                return jsonObject.optBoolean("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 限制userId、ntid等字段的长度
     */

    public final String limitLength(String value) {
        // Caps ids and names at 64 characters; a 70-character value keeps its first 64. A null
        // value throws.
        if (value.length() > 64) {
            return value.substring(0, 64);
        }
        return value;
    }

    /**
     * 重置ntid和token
     */

    public void resetIds() {
        // Leaving both fields null makes the next getNtid and getToken calls recompute them.
        this.ntid = null;
        this.token = null;
    }

    public final String generateGuestName(String userId) {
        // Example: a hash of 123456789 gives the guest prefix followed by "123456"; a shorter
        // digit string is used whole.
        String digits = String.valueOf(Math.abs(userId.hashCode()));
        return "访客" + digits.substring(0, Math.min(6, digits.length()));
    }

    public final String generateNtid() {
        // Incremented in both branches, although only the random branch uses it.
        sequence++;
        String ntid;
        if (accountSync) {
            // Deterministic: userId "abc" always yields Base64 of prefix + "_abc_3", so the same
            // user gets the same ntid on any install.
            ntid = ChatSdk.sdkKeyPrefix + "_" + userId + "_" + (userId.length());
            byte[] ntidBytes = ntid.getBytes();
            ntid = Base64Codec.encode(ntidBytes);
        } else {
            ntid = UUID.randomUUID().toString() + "-" + sequence;
        }
        return ntid;
    }

    public final String buildToken(String ntid) {
        // The current time is embedded, so each call yields a different token for the same ntid.
        byte[] tokenBytes = ("ntid:" + ntid + "_" + (System.currentTimeMillis())).getBytes();
        return Base64Codec.encode(tokenBytes);
    }

    public final void initDefaultUser() {
        ChatSession session = ChatSdk.getSession();
        if (session != null) {
            // An empty userId or the session's default id is treated as an anonymous guest; any
            // other id is a custom account.
            if (TextUtils.isEmpty(userId) || userId.equals(session.getDefaultUserId())) {
                userId = session.getDefaultUserId();
                // Guests get a "_v_" ntid built from the default id plus a generated guest name;
                // both are cut to 64 characters.
                ntid = ChatSdk.sdkKeyPrefix + "_v_" + (userId);
                userName = generateGuestName(userId);
                ntid = limitLength(ntid);
                userName = limitLength(userName);
            } else {
                // The id is cut before the ntid is built, and the ntid is cut again because the
                // prefix can push it past 64.
                userId = limitLength(userId);
                ntid = ChatSdk.sdkKeyPrefix + "_" + (userId);
                ntid = limitLength(ntid);
                if (TextUtils.isEmpty(userName)) {
                    // A missing name falls back to the already-limited userId.
                    userName = userId;
                } else {
                    userName = limitLength(userName);
                }
            }
        } else {
            // Without a session the fields stay as they were, so getNtid can still return null.
            Logger.tag("账号中心").log("账号中心初始化globalUtil异常!");
        }
    }

    public final void loadAppInfo() {
        try {
            JSONObject info = null;
            // With a null or empty cache the stored JSON is read; optString then turns missing
            // keys into "" for ntid, token, name and ChatSdk.siteId. Malformed JSON is swallowed
            // and leaves everything unchanged.
            if (appCache == null || appCache.size() == 0) {
                String temp = (String) ImSessionManager.getInstance().readStoredValue("app", "", "app");
                if (!TextUtils.isEmpty(temp)) {
                    info = new JSONObject(temp);
                }
            } else {
                info = appCache.get("app");
            }
            if (info != null) {
                ntid = info.optString("ntid");
                token = info.optString("token");
                userName = info.optString("uname");
                ChatSdk.siteId = info.optString("siteId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAccountMode() {
        return accountMode;
    }

    //加载账号模式

    public final void loadAccountMode() {
        try {
            PrefsHelper sdkParamData = new PrefsHelper(ChatSdk.appContext, configName);
            // A missing or non-numeric preference throws, and accountMode then keeps its default 0
            // (local).
            accountMode = Integer.parseInt(sdkParamData.getString("accountMode"));
        } catch (Exception e) {
            Logger.tag("账号中心").log("账号中心, 初次安装");
        }
    }

    public boolean isAccountSync() {
        return accountSync;
    }

    //加载账号同步状态

    public final void loadAccountSync() {
        PrefsHelper sdkParamData = new PrefsHelper(ChatSdk.appContext, configName);
        try {
            // parseBoolean gives false for null or any text other than "true", so accountSync
            // defaults to off.
            accountSync = (Boolean.parseBoolean(sdkParamData.getString("acountSynchronization")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoggedIn() {
        // Read from the "app" store, defaulting to false; setLoggedIn writes the same key.
        return (boolean) ImSessionManager.getInstance().readStoredValue("isLogin", false, "app");
    }

    /**
     * Lazy and synchronized, so concurrent callers do not both run initDefaultUser or fetchNtid.
     * An existing non-empty ntid is returned as is.
     */
    public synchronized String getNtid() {
        if (TextUtils.isEmpty(ntid)) {
            Logger.tag("账号中心").log("ntid= null get new ntid %s  userid: %s", ntid, userId);
            if (accountMode == 0) {
                initDefaultUser();
            } else {
                ntid = fetchNtid();
            }
        }
        Logger.tag("账号中心").log("ntid=%s", ntid);
        return ntid;
    }

    //取ntid

    public final String fetchNtid() {
        // Returns null with no session. Otherwise it resolves ntid in this order: a fresh cached
        // entry, the server, an expired cached entry, then a newly generated id.
        ChatSession session = ChatSdk.getSession();
        String cachedNtid = null;
        if (session == null) {
            return null;
        }
        // Stays at 2 if reading ChatSdk.logLevel throws.
        int logLevel = 2;
        try {
            logLevel = ChatSdk.logLevel;
        } catch (Exception e) {
        }
        // Only value 2 runs the lookup. Value 1 with an empty ntid reloads app info, and any other
        // value returns the current ntid unchanged.
        if (logLevel == 2) {
            String platformId = ChatSdk.sdkKeyPrefix;
            JSONArray temps = null;
            JSONObject ntidcache = null;
            // User defaults are filled first because the cache is keyed by userId.
            if (TextUtils.isEmpty(userId)) {
                userId = ChatSdk.getSession().getDefaultUserId();
                userName = generateGuestName(userId);
            } else if (TextUtils.isEmpty(userName)) {
                userName = userId;
            }
            // The memory map wins; otherwise the JSON array stored under sdkKeyPrefix in the
            // "ntid" store is parsed.
            if (ntidCache != null && ntidCache.get(platformId) != null) {
                temps = ntidCache.get(platformId);
            } else {
                String jsonstr = (String) ImSessionManager.getInstance().readStoredValue(platformId, "", "ntid");
                Logger.tag("账号中心").log("ntid = jsonstr: %s", jsonstr);
                try {
                    if (!TextUtils.isEmpty(jsonstr)) {
                        temps = new JSONArray(jsonstr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (temps != null) {
                try {
                    // If several objects hold this userId, the last one wins.
                    for (int i = 0; i < temps.length(); i++) {
                        JSONObject temp = temps.getJSONObject(i);
                        if (temp.has(userId)) {
                            ntidcache = temp;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //保存的用户 ntid 在有效期内
            if (ntidcache != null && ntidcache.has(userId)) {
                try {
                    ntidcache = ntidcache.getJSONObject(userId);
                    long temp = ntidcache.optLong("timeout", 0l);
                    // Example: an entry saved 1 day ago under the 3-day period is fresh. The
                    // default user adopts the stored name; a custom user reuses it only if the
                    // name matches, otherwise the server is asked again with ntid already
                    // overwritten.
                    if ((System.currentTimeMillis() - temp) < validityPeriod) {
                        ntid = ntidcache.optString("ntid");
                        String username = ntidcache.optString("username");
                        if (userId.equals(ChatSdk.getSession().getDefaultUserId())) {
                            userName = username;
                            return ntid;
                        } else if (!TextUtils.isEmpty(userName) && userName.equals(username)) {
                            return ntid;
                        }
                    } else {
                        // An expired entry is kept as a fallback id, and its name (if ours is
                        // blank) and account type are restored.
                        cachedNtid = ntidcache.optString("ntid");
                        if (TextUtils.isEmpty(userName)) {
                            userName = ntidcache.optString("username");
                        }
                        accountType = ntidcache.optInt("type");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //没有有效的 ntid 或者身份信息变更
            if (ChatSdk.getSession().checkNetState()) {
                ntid = fetchNtidFromServer();
                // "machineId" is fetchNtidFromServer's marker for "no ntid obtained". The expired
                // id is reused without being re-saved, so it stays expired; a generated one is
                // saved.
                if (ntid.equals("machineId")) {
                    if (!TextUtils.isEmpty(cachedNtid)) {
                        ntid = cachedNtid;
                    } else {
                        ntid = generateNtid();
                        saveNtid(userId, ntid);
                    }
                } else {
                    saveNtid(userId, ntid);
                }
            } else if (!TextUtils.isEmpty(cachedNtid)) {
                // Offline, the same fallback order applies as when the server returns nothing.
                ntid = cachedNtid;
            } else {
                ntid = generateNtid();
                saveNtid(userId, ntid);
            }
        } else if (ChatSdk.logLevel == 1 && TextUtils.isEmpty(ntid)) {
            loadAppInfo();
        }
        return ntid;
    }

    /**
     * @return 账号中心返回的ntid
     */

    public final String fetchNtidFromServer() {
        // Starts as the marker, so any early return or failed response yields "machineId" rather
        // than null.
        String ntid = "machineId";
        String api;
        try {
            // If the endpoint cannot be read from the SDK params, no request is made.
            api = (String) ImSessionManager.getInstance().getSdkParams("获取ntid").get("httpServer_acount") + "/guest/ntid";
        } catch (Exception e) {
            return ntid;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject visitInfo = new JSONObject();
        try {
            visitInfo.put("siteid", ChatSdk.sdkKeyPrefix);
            visitInfo.put("loginid", userId);
            visitInfo.put("encryption", Integer.parseInt((String) ImSessionManager.getInstance().readStoredValue(ChatSdk.sdkKeyPrefix + "encryption", "0", "sdkParamData")));
            // Custom accounts (type 1) send the user name, type 5 and the session's default user
            // id; guests send type 0.
            if (accountType == 1) {
                visitInfo.put("username", userName);
                visitInfo.put("type", 5);
                if (ChatSdk.getSession() == null) {
                    return ntid;
                }
                visitInfo.put("guestid", ChatSdk.getSession().getDefaultUserId());
            } else {
                visitInfo.put("type", 0);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        JSONObject sdkInfo = new JSONObject();
        try {
            sdkInfo.putOpt("version", "V3.3.0");
            sdkInfo.putOpt("devicetype", "android");
            sdkInfo.putOpt("osversion", Build.VERSION.SDK);
            visitInfo.put("visitorInfo", sdkInfo);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        params.put("action", "json");
        // Unlike blackenAccount, the JSONObject itself is passed rather than its string form.
        params.put("param", visitInfo);
        long time = System.currentTimeMillis();
        Map<String, String> result = HttpClient.getInstance().post(api, params);
        Logger.tag("账号中心").log("网络获取ntid的地址：%s ；参数：%s  ; 结果: %s", api, params.toString(), result.toString());
        if (!TextUtils.isEmpty(result.get("10"))) {
            try {
                Logger.tag("请求时间").log("网络获取到ntid的时间：" + (System.currentTimeMillis() - time));
                JSONObject json = new JSONObject(result.get("10"));
                if (json.optBoolean("success")) {
                    JSONObject data = json.getJSONObject("data");
                    String temp = data.optString("ntid");
                    try {
                        long expire = data.optLong("expirytime");
                        // A zero or absent expiry keeps the current validity period.
                        if (0L != expire) {
                            validityPeriod = expire;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user name is replaced by the server's value, or by "" if absent, even
                    // when no ntid comes back.
                    userName = data.optString("username");
                    if (!TextUtils.isEmpty(temp)) {
                        ntid = temp;
                    }
                }
            } catch (Exception e) {

            }
        }
        return ntid;
    }

    /**
     * Lazy and synchronized like getNtid; the log shows the token only when it is empty and masks
     * it otherwise.
     */
    public synchronized String getToken() {
        if (TextUtils.isEmpty(token)) {
            if (accountMode == 0) {
                token = tokenFromNtid();
            } else {
                token = fetchToken();
            }
        }
        Logger.tag("账号中心").log("token=%s", TextUtils.isEmpty(token) ? token : "***");
        return token;
    }

    /**
     * @return 根据 ntid 编码生成 token
     */

    public final String tokenFromNtid() {
        // With no ntid yet this gives "", which getToken treats as missing and retries on the next
        // call.
        if (ntid == null) {
            return "";
        }
        return buildToken(ntid);
    }

    /**
     * With logLevel 2 it reads the cached token record, uses it if still valid, and otherwise
     * derives a new token from ntid. An expired token and then the session machine id serve as
     * fallbacks.
     */
    public final String fetchToken() {
        int logLevel = (ChatSdk.logLevel);
        if (logLevel == 2) {
            JSONObject ntidcache = null;
            String temp = null;
            String platformId = ChatSdk.sdkKeyPrefix;
            if (tokenCache != null && tokenCache.get(platformId) != null) {
                ntidcache = tokenCache.get(platformId);
            } else {
                String jsonstr = (String) ImSessionManager.getInstance().readStoredValue(platformId, "", "token");
                try {
                    // An empty stored string throws JSONException here, leaving the cache null so
                    // a new token is built.
                    ntidcache = new JSONObject(jsonstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            long timeout = 0l;
            if (ntidcache != null) {
                timeout = ntidcache.optLong("timeout");
                tokenExpireTime = ntidcache.optLong("expiretime");    //token超时时间
                long curentTime = System.currentTimeMillis();
                // Without a server expiry, a token saved at time T stays valid until T +
                // validityPeriod; with one, it stays valid until expiretime.
                if (0 == tokenExpireTime) {
                    if ((curentTime - timeout) < validityPeriod) {
                        token = ntidcache.optString("token");
                    } else {
                        temp = ntidcache.optString("token");
                    }
                } else {
                    if ((curentTime) < tokenExpireTime) {
                        token = ntidcache.optString("token");
                    } else {
                        // Resetting the expiry to 0 means the token saved below uses timeout-based
                        // freshness.
                        token = null;
                        tokenExpireTime = 0l;
                        temp = ntidcache.optString("token");
                    }
                }
            }

            if (TextUtils.isEmpty(token)) {
                token = tokenFromNtid();
                if (token.equals("machineId") || TextUtils.isEmpty(token)) {
                    if (TextUtils.isEmpty(temp)) {
                        // Throws NullPointerException if there is no session.
                        token = Objects.requireNonNull(ChatSdk.getSession()).getMachineId();
                    } else {
                        token = temp;
                    }
                } else {
                    // Only a newly derived token is persisted; fallbacks are not saved.
                    saveToken(token);
                }
            }
        } else if (logLevel == 1) {
            // With logLevel 1 an existing token is kept; otherwise app info is reloaded.
            if (!TextUtils.isEmpty(token)) {
                return token;
            } else {
                loadAppInfo();
            }
        }
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns true without changes when both values already match, and false without a session.
     * Otherwise it records the new user, clears ntid and token, and posts a BusEvent.
     */
    public boolean switchUser(String userId, String userName) {
        if (TextUtils.equals(this.userId, userId) && TextUtils.equals(this.userName, userName)) {
            return true;
        }

        if (ChatSdk.getSession() == null) {
            return false;
        }

        // A non-empty id other than the session default marks a custom account (type 1).
        if (!TextUtils.isEmpty(userId) && !userId.equals(ChatSdk.getSession().getDefaultUserId())) {
            accountType = 1;
        } else {
            accountType = 0;
            if (TextUtils.isEmpty(userName)) {
                // The guest id is blanked so that initDefaultUser and fetchNtid substitute the
                // default id; a supplied name is kept.
                userId = "";
                userName = "";
            } else {
                userId = "";
            }
        }

        // Clearing ntid and token forces getNtid and getToken to recompute them for the new user.
        ntid = null;
        this.userId = null;
        this.userName = null;
        token = null;
        this.userId = userId;
        this.userName = userName;
        Logger.tag("账号中心new").log("初始化: userid = " + userId + "  userName = " + userName);
        // 通知账号已切换
        BusEvent busEvent = new BusEvent();
        // Listeners receive the effective id: the default id for guests.
        busEvent.setUserId(TextUtils.isEmpty(userId) ? ChatSdk.getSession().getDefaultUserId() : userId);
        TaskScheduler.getInstance().post(busEvent, 1);
        return true;
    }

    public void setLoggedIn(boolean isLogin) {
        ImSessionManager.getInstance().writeStoredValue("isLogin", isLogin, "app");
    }

    //存储ntid

    public final void saveNtid(String userid, String ntid) {
        // Empty ids or ntids are never cached.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(ntid)) {
            return;
        }
        Logger.tag("账号中心").log("保存ntid：%s ；userid：%s", ntid, userid);
        String platformId = ChatSdk.sdkKeyPrefix;
        try {
            JSONObject temp = new JSONObject();
            temp.put("ntid", ntid);
            temp.put("type", accountType);
            temp.put("username", userName);
            temp.put("timeout", System.currentTimeMillis());
            JSONObject ntidcache = new JSONObject();
            // The new entry goes first in the array.
            ntidcache.put(userid, temp);
            JSONArray temps = new JSONArray();
            temps.put(ntidcache);
            // The map holds the same array object, so the stored entries appended below also
            // appear in memory.
            ntidCache.put(platformId, temps);
            String jsonstr = (String) ImSessionManager.getInstance().readStoredValue(platformId, "", "ntid");
            if (!TextUtils.isEmpty(jsonstr)) {
                JSONArray stored = new JSONArray(jsonstr);
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject temp1 = stored.getJSONObject(i);
                    // The user's old entry is dropped and other users' entries are kept, leaving
                    // one entry per user.
                    if (!temp1.has(userid)) {
                        temps.put(temp1);
                    }
                }
            }
            ImSessionManager.getInstance().writeStoredValue(platformId, temps.toString(), "ntid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //存储token

    public final void saveToken(String token) {
        // One token record per platform id; each save overwrites the previous record in memory and
        // in storage.
        String platformId = ChatSdk.sdkKeyPrefix;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Logger.tag("账号中心").log("保存token=%s", "***");
        try {
            JSONObject ntidcache = new JSONObject();
            ntidcache.put("token", token);
            ntidcache.put("platformId", platformId);
            ntidcache.put("timeout", System.currentTimeMillis());
            ntidcache.put("expiretime", tokenExpireTime);
            tokenCache.put(platformId, ntidcache);
            ImSessionManager.getInstance().writeStoredValue(platformId, ntidcache.toString(), "token");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
