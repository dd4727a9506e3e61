package app.server;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.chat.ChatSdk;
import app.network.HttpClient;
import im.conversation.ImSessionManager;
import logging.Logger;

import org.json.JSONObject;

public class ServerAddressCache {

    /**
     * Created lazily by the first getInstance call.
     */
    public static ServerAddressCache instance;

    public int retryDelay = 3000;// base retry delay in milliseconds
    /**
     * -1 when no retry sequence is running. requestServers sets it to 0 before retrying and back
     * to -1 on success.
     */
    public int retryIndex = -1;
    /**
     * One hour, 3,600,000 ms. It applies both to lastUpdateTime and to the stored serverTime.
     */
    public int expireInterval = 60 * 60 * 1000;
    public Map<String, String> servers = new ConcurrentHashMap<String, String>();
    public Map<String, Map<String, String>> serverCache = new ConcurrentHashMap<>();// keyed by site id
    public long lastUpdateTime = 0;
    public boolean retrying = false;
    public boolean timeCorrected;

    public static synchronized ServerAddressCache getInstance() {
        if (instance == null) {
            instance = new ServerAddressCache();
        }
        return instance;
    }

    /**
     * Copies entries from the second map into the first, and keys the second lacks stay in the
     * first. A null or empty second map clears the first instead.
     */
    public final void copyServers(Map<String, String> src, Map<String, String> dst) {
        if (dst != null && dst.size() > 0) {
            for (String key : dst.keySet()) {
                src.put(key, dst.get(key));
            }
        } else {
            src.clear();
        }
    }

    /**
     * A session correction of 0 counts as unset, so the stored value is applied only then. An
     * unparsable stored value is logged and ignored.
     */
    public final void restoreServerTime() {
        if (!getInstance().timeCorrected) {
            try {
                // take the stored time correction when the session has none yet
                if (ChatSdk.getSession().serverTime_correct == 0 && !TextUtils.isEmpty(servers.get("serverTimeCorrect"))) {
                    ChatSdk.getSession().serverTime_correct = Long.parseLong(servers.get("serverTimeCorrect"));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Next retry delay: the base delay times a counter that wraps back to 0 after 5
     *
     * @param delay base delay in milliseconds
     */
    public final int nextRetryDelay(int delay) {
        // Pre-increment: starting from 0 with a 3000 ms base, calls give 3000, 6000, 9000, 12000
        // and 15000, then 0 once the counter passes 5.
        if (++retryIndex > 5) {
            retryIndex = 0;
        }
        return delay * retryIndex;
    }

    /**
     * Get server map synchronously
     *
     * @param method calling method
     * @return server map
     */
    public synchronized Map<String, String> getServers(String method) {

        String siteId = ChatSdk.siteId;
        Logger.tag(method).log("\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740" + siteId);

        // Without a site id nothing is read, fetched or cached, and the current map comes back as
        // is.
        if (siteId == null) {
            return servers;
        }

        // Cleared so that a failing requestServers below may start a new retry loop.
        retrying = false;

        long now = System.currentTimeMillis();

        try {
            long serverTimeCorrect = ChatSdk.getSession().serverTime_correct;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // lastUpdateTime starts at 0, so the first call always takes this branch. It is set only
        // by a successful network fetch.
        if ((now - lastUpdateTime) > expireInterval) {
            // It's time to update the server address.
            String jsonServers = loadSavedServers(siteId);
            if (TextUtils.isEmpty(jsonServers)) {// If there is no local storage
                requestServers(method);
                // cache server address
                if (servers != null) {
                    // The cache entry is a copy of servers, so later changes to servers do not
                    // show up here.
                    serverCache.put(siteId, new ConcurrentHashMap<String, String>(servers));
                }
            } else {// if there is a local cache
                try {
                    JSONObject json = new JSONObject(jsonServers);
                    long time = json.optLong("serverTime");
                    // A stored entry without serverTime reads as 0 and so always counts as
                    // expired.
                    if (System.currentTimeMillis() - time > expireInterval) {// 超过一个间隔，需要重新请求
                        requestServers(method);
                        if (servers != null) {
                            serverCache.put(siteId, new ConcurrentHashMap<String, String>(servers));
                        }
                    } else {
                        // lastUpdateTime is not advanced on this path, so each call rereads
                        // storage until a network fetch succeeds. The stored serverTime key is
                        // copied into servers as well.
                        for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            servers.put(key, json.optString(key));
                        }
                        restoreServerTime();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // read the in-memory cache or request
            this.copyServers(servers, serverCache.get(siteId));
            if (servers == null || servers.size() == 0) {
                requestServers(method);
                // cache server address
                serverCache.put(siteId, new ConcurrentHashMap<String, String>(servers));
            } else {
                restoreServerTime();
            }
        }
        return servers;
    }

    /**
     * Reads the saved server map of a site
     *
     * @param siteId site id
     * @return json information that is read, or an empty string
     */
    public final String loadSavedServers(String siteId) {
        // Stored per site under the name saveServer. Anything empty becomes the empty string.
        String jsonServers = (String) ImSessionManager.getInstance().readStoredValue(siteId, "", "saveServer");
        return !TextUtils.isEmpty(jsonServers) ? jsonServers : "";
    }

    /**
     * Request server map address synchronously
     *
     * @param method calling method
     * @return server map, or null when site id or server header is missing or the address list is empty
     */
    public Map<String, String> requestServers(String method) {
        try {
            String ssoURL = ChatSdk.getSession().serverHeader;
            String siteId = ChatSdk.siteId;
            if (siteId == null) {
                return null;
            }
            if (ssoURL == null) {
                return null;
            }
            String sURL = buildServerUrl(ssoURL, siteId);
            if (sURL != null) {
                long lRequest = System.currentTimeMillis();
                Map<String, String> map = HttpClient.getInstance().get(sURL);
                Logger.tag(method).log("\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740url\uff1a%s;\u7ed3\u679c\uff1a%s", sURL, map.toString());
                // The payload is read from key "10". An empty one leads to the retry path below.
                if (!TextUtils.isEmpty(map.get("10"))) {
                    long lResponse = System.currentTimeMillis();
                    Logger.tag("\u8bf7\u6c42\u65f6\u95f4").log("\u7f51\u7edc\u83b7\u53d6\u5230\u670d\u52a1\u5668\u5730\u5740\u7684\u65f6\u95f4\uff1a" + (lResponse - lRequest));
                    String serverAddrXml = map.get("10");
                    // A payload under 81 characters is rejected without retrying, and the
                    // unchanged map is returned.
                    if (serverAddrXml.length() < 81) { //guard
                        Logger.tag(method).log("\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740\u5f02\u5e38");
                        return servers;
                    }
                    ServerAddressParser parser = new ServerAddressParser();
                    // No server entries: null is returned, and lastUpdateTime and storage stay as
                    // they were.
                    if (parser.isServerAddrEmpty(serverAddrXml)) return null;
                    Map<String, String> myMap = parser.parseServers(serverAddrXml);
                    // Merges into servers, so keys missing from the new response keep their old
                    // values.
                    copyServers(servers, myMap);
                    // The only place lastUpdateTime is advanced.
                    lastUpdateTime = System.currentTimeMillis();
                    saveServers(servers, siteId);
                    retryIndex = -1;// reset the retry counter
                    retrying = false;
                } else if (!retrying) {
                    retrying = true;
                    int retryDelay;
                    retryIndex = 0;
                    do {
                        retryDelay = nextRetryDelay(this.retryDelay);
                        Logger.tag(method).log("\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740\u5f02\u5e38,%d", retryDelay);
                        // retry with increasing delay
                        SystemClock.sleep(retryDelay);
                        // With the 3000 ms base this blocks the calling thread for up to five
                        // sleeps, 45 s in total.
                        requestServers("\u91cd\u65b0\u8bf7\u6c42");
                    } while (retryDelay != 0);
                }
            }
        } catch (Exception e) {
        }
        return servers;
    }

    public final String buildServerUrl(String ssoURL, String siteId) {
        String sURL;
        // logLevel 1 (kf) uses the kf path. Any other value uses the visitant path with fixed
        // terminal and version query parameters.
        if (ChatSdk.logLevel == 1) {
            sURL = ssoURL + "/api/gate/kf/" + siteId;
        } else {
            sURL = ssoURL + "/api/gate/visitant/" + siteId + "?terminal=android&version=V3.3.0";
        }
        return sURL;
    }

    /**
     * Saves the server map of a site together with the current time
     *
     * @param myMap  cache server mapping
     * @param siteId site id used as storage key
     */
    public final void saveServers(Map<String, String> myMap, String siteId) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : myMap.entrySet()) {
                // Null keys or values are skipped and not stored.
                if (entry.getKey() != null && entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // Written after the entries, so it replaces any serverTime copied into the map from
            // storage.
            json.put("serverTime", System.currentTimeMillis());
            // Without a site id the JSON is built but never stored.
            if (siteId != null) {
                ImSessionManager.getInstance().writeStoredValue(siteId, json.toString(), "saveServer");
            }
        } catch (Exception ex) {
        }
    }
}
