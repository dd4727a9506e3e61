/*
 * Turns the gate response text that ServerAddressCache.requestServers passes in into the flat key
 * map that the cache copies into its servers map and saves. isServerAddrEmpty is the cheap
 * pre-check the cache runs first, and parseServers does the mapping. Besides building the map,
 * parseServers writes the clock offset into the current ChatSession unless the cache's
 * timeCorrected flag is set. Each service is read in its own try block, so a missing or malformed
 * entry drops only its own keys.
 */
package app.server;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens the gate response into a map from local key names to server URLs. ChatSdk.logLevel 2
 * and 1 read different key sets, and any other value returns an empty map.
 */
public class ServerAddressParser {

    /**
     * Returns false only when the text parses as JSON and its serverAddr member is an object with
     * at least one key. Empty or null text, unparsable text, and a missing or non-object
     * serverAddr (getJSONObject throws JSONException) all end at the final return true; for
     * example {"serverAddr":{}} gives true and {"serverAddr":{"a":1}} gives false.
     */
    public boolean isServerAddrEmpty(String result) {
        if (TextUtils.isEmpty(result)) return true;
        else {
            try {
                JSONObject resultObj = new JSONObject(result);
                JSONObject addrObj = resultObj.getJSONObject("serverAddr");
                // length counts only the keys directly under serverAddr without looking inside
                // them, so {"serverAddr":{"x":{}}} already counts as non-empty.
                int length = addrObj.length();
                return length > 0 ? false : true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns null for empty text or when ChatSdk has no session, otherwise a map that may be
     * partial: text that is not JSON fails at the constructor and yields an empty map, and a
     * failure in a step not wrapped in its own try keeps the keys put before it.
     */
    public Map<String, String> parseServers(String result) {
        Map<String, String> myMap = new HashMap<String, String>();
        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject resultObj = new JSONObject(result);
            ChatSession session = ChatSdk.getSession();
            if (session == null) {
                return null;
            }
            if (ChatSdk.logLevel == 2) {
                try {
                    // Missing product fields are stored as empty strings, since optString returns
                    // "" for absent names.
                    if (resultObj.has("productInfo")) {
                        JSONObject productInfo = resultObj.getJSONObject("productInfo");
                        myMap.put("npanther", productInfo.optString("NPanther"));
                        myMap.put("npigeon", productInfo.optString("NPigeon"));
                        myMap.put("nskyEye", productInfo.optString("NSkyEye"));
                        myMap.put("ndolphin", productInfo.optString("NDolphin"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (resultObj.has("serverAddr")) {
                    // A serverAddr that is not an object throws here to the outer catch, so the
                    // productInfo keys survive but the time correction and commonConfig steps
                    // below are skipped.
                    JSONObject addrObj = resultObj.getJSONObject("serverAddr");
                    try {
                        // optJSONObject gives null for an absent service and the optString call on
                        // null then throws NullPointerException, caught right here; so an absent
                        // service leaves no key at all, while a present service without httpServer
                        // stores an empty string. The same pattern holds for every optJSONObject
                        // read below.
                        myMap.put("waiterServer", addrObj.optJSONObject("NDolphinServer").optString("httpServer", ""));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        myMap.put("nCrocodileServer", addrObj.optJSONObject("NCrocodileServer").optString("httpServer", ""));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The has check lets an absent NMagicServer or NImstatusServer skip silently
                    // instead of printing a stack trace.
                    if (addrObj.has("NMagicServer")) {
                        try {
                            myMap.put("magicServer", addrObj.optJSONObject("NMagicServer").optString("httpServer", ""));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (addrObj.has("NImstatusServer")) {
                        try {
                            myMap.put("pushServer", addrObj.optJSONObject("NImstatusServer").optString("httpServer", ""));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    //http
                    try {
                        // In this branch httpServer_acount comes from NTAccountCenter-Visitant.
                        // The logLevel 1 branch fills the same key from NAccountServer.
                        myMap.put("httpServer_acount", addrObj.getJSONObject("NTAccountCenter-Visitant").optString("httpServer"));
                        // Both keys get the same URL, read a second time; a missing service throws
                        // on the first read, so neither key is put.
                        myMap.put("nTAccountCenterVisitant", addrObj.getJSONObject("NTAccountCenter-Visitant").optString("httpServer"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //Im
                    try {
                        // A missing NPigeonServer throws here and drops im_server, im_server_tcp
                        // and im_http together.
                        JSONObject pigeonObj = addrObj.getJSONObject("NPigeonServer");
                        String socketServer = pigeonObj.optString("socketServer");
                        if (socketServer.contains("wss")) {
                            String im_server = socketServer.substring(socketServer.indexOf("wss"));
                            if (im_server.contains(";")) {
                                im_server = im_server.substring(0, im_server.indexOf(";"));
                            }
                            myMap.put("im_server", im_server);
                        }
                        if (socketServer.contains("tcp")) {
                            String im_server = socketServer.substring(socketServer.indexOf("tcp"));
                            if (im_server.contains(";")) {
                                im_server = im_server.substring(0, im_server.indexOf(";"));
                            }
                            myMap.put("im_server_tcp", im_server);
                        }
                        // im_http is put whenever NPigeonServer exists, as an empty string if it
                        // has no httpServer.
                        String im_http = pigeonObj.optString("httpServer");
                        myMap.put("im_http", im_http);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //setting
                    try {
                        JSONObject settingObj;
                        try {
                            // NTSettingServer is read only when NSettingServer is absent or not an
                            // object; if both fail, the second JSONException goes to the enclosing
                            // catch and setting_server is not put.
                            settingObj = addrObj.getJSONObject("NSettingServer");
                        } catch (JSONException e) {
                            settingObj = addrObj.getJSONObject("NTSettingServer");
                        }
                        myMap.put("setting_server", settingObj.optString("httpServer"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //NTerminalsummary
                    try {
                        if (addrObj.has("NTerminalsummary")) {
                            JSONObject NTerminalsummary = addrObj.getJSONObject("NTerminalsummary");
                            myMap.put("NTerminalsummary", NTerminalsummary.optString("httpServer"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //tracker
                    try {
                        // An absent NSkyEyeServer here, or NFileServer below, throws from
                        // getJSONObject and leaves trail_server or file_server unset.
                        JSONObject SkyEyeObj = addrObj.getJSONObject("NSkyEyeServer");
                        myMap.put("trail_server", SkyEyeObj.optString("httpServer"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //file
                    try {
                        JSONObject fileObj = addrObj.getJSONObject("NFileServer");
                        myMap.put("file_server", fileObj.optString("httpServer"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // ai
                    try {
                        // Stored as ai_server here, while the logLevel 1 branch keeps the same
                        // service under nEagleServer. Readers must pick the key by branch.
                        if (addrObj.has("NEagleServer")) {
                            JSONObject nEagleServerObj = addrObj.getJSONObject("NEagleServer");
                            myMap.put("ai_server", nEagleServerObj.optString("httpServer"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The offset is taken only while the cache's timeCorrected flag is false and
                    // the response carries a non-zero serverTime; it is server time minus the
                    // local clock, so a serverTime of 1000500 read at local time 1000000 gives
                    // 500. It goes into the session and, as text under serverTimeCorrect, into the
                    // map, which is how ServerAddressCache.restoreServerTime can reload it from
                    // the saved copy.
                    if (!ServerAddressCache.getInstance().timeCorrected) {
                        long time = resultObj.optLong("serverTime", 0);
                        if (time != 0) {
                            session.serverTime_correct = time - System.currentTimeMillis();
                            myMap.put("serverTimeCorrect", session.serverTime_correct + "");

                            Logger.tag("\u65f6\u95f4\u77eb\u6b63").log("\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740\u4e4b\u540e\u7684\u65f6\u95f4\u77eb\u6b63time=" + session.serverTime_correct);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // commonConfig is read only in this branch; missing flags become empty strings,
                // and a non-object commonConfig throws to the outer catch after everything above
                // has been put.
                if (resultObj.has("commonConfig")) {
                    JSONObject addrObj = resultObj.getJSONObject("commonConfig");
                    myMap.put("trailEnabled", addrObj.optString("TrailEnabled"));
                    myMap.put("trailEventLevel", addrObj.optString("TrailEventLevel"));
                    myMap.put("MessageNotificationMode", addrObj.optString("MessageNotificationMode"));
                }
            } else if (ChatSdk.logLevel == 1) {
                // optJSONObject leaves addrObj null when serverAddr is absent; every block below
                // then fails on its own with a caught NullPointerException, so the map gets no
                // address keys but the time correction still runs.
                JSONObject addrObj = resultObj.optJSONObject("serverAddr");
                //kpi
                try {
                    // kpiServer, clientServer and most keys after them are filled only in this
                    // branch, so looking them up in a map built under logLevel 2 finds nothing.
                    myMap.put("kpiServer", addrObj.optJSONObject("NPantherServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //client init
                try {
                    myMap.put("clientServer", addrObj.optJSONObject("NClientInitServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("nWoWebServer", addrObj.optJSONObject("NWoWebServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("nWoServer", addrObj.optJSONObject("NWoServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // This block and the NAuthorize and NImstatusServer blocks swallow their
                    // exception without printing a trace.
                    myMap.put("nTMclientServer_http", addrObj.optJSONObject("NTMclientServer").optString("httpServer", ""));
                } catch (Exception ex) {
                }
                try {
                    myMap.put("waiterServer", addrObj.optJSONObject("NDolphinServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //account
                try {
                    // Same key that NTAccountCenter-Visitant fills in the logLevel 2 branch,
                    // but from a different service. That one is kept here as
                    // nTAccountCenterVisitant.
                    myMap.put("httpServer_acount", addrObj.optJSONObject("NAccountServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //NTerminalsummary
                try {
                    if (addrObj.has("NTerminalsummary")) {
                        JSONObject NTerminalsummary = addrObj.getJSONObject("NTerminalsummary");
                        myMap.put("NTerminalsummary", NTerminalsummary.optString("httpServer"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("xNccCallServer", addrObj.optJSONObject("XNccCallServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //IM
                try {
                    // A missing NPigeonServer makes pigeonObj null and the next call throws, so
                    // none of the three IM keys is put; when it exists, im_http is stored before
                    // the socket string is split.
                    JSONObject pigeonObj = addrObj.optJSONObject("NPigeonServer");
                    String im_http = pigeonObj.optString("httpServer", "");
                    myMap.put("im_http", im_http);

                    String socketServer = pigeonObj.optString("socketServer", "");
                    if (socketServer.contains("wss")) {
                        String im_server = socketServer.substring(socketServer.indexOf("wss"));
                        if (im_server.contains(";")) {
                            im_server = im_server.substring(0, im_server.indexOf(";"));
                        }
                        myMap.put("im_server", im_server);
                    }
                    // Same split as in the logLevel 2 branch: each scheme's address is cut at
                    // the following ';'.
                    if (socketServer.contains("tcp")) {
                        String im_server = socketServer.substring(socketServer.indexOf("tcp"));
                        if (im_server.contains(";")) {
                            im_server = im_server.substring(0, im_server.indexOf(";"));
                        }
                        myMap.put("im_server_tcp", im_server);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("box_http", addrObj.optJSONObject("NRegionServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //apgw
                try {
                    myMap.put("apiGateWayServer", addrObj.optJSONObject("NApiGatewayServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //storage
                try {
                    myMap.put("storage_server", addrObj.optJSONObject("NStorageProvider").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("nCrmWebCallServer", addrObj.optJSONObject("NCrmWebCallServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //crmcall
                try {
                    myMap.put("nCrmCallServer", addrObj.optJSONObject("NCrmCallServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //quality
                try {
                    myMap.put("nQualityServer", addrObj.optJSONObject("NQualityServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //NTAccountCenter-Visitant
                try {
                    // The Visitant account center gets its own key here, so httpServer_acount
                    // keeps the NAccountServer URL.
                    myMap.put("nTAccountCenterVisitant", addrObj.optJSONObject("NTAccountCenter-Visitant").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    myMap.put("kf_server", addrObj.optJSONObject("KFServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //Thirdparty
                try {
                    myMap.put("nThirdpartyServer", addrObj.optJSONObject("NThirdpartyServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //eagle
                try {
                    myMap.put("nEagleServer", addrObj.optJSONObject("NEagleServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //magic
                try {
                    myMap.put("magicServer", addrObj.optJSONObject("NMagicServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //setting
                try {
                    // Unlike the logLevel 2 branch there is no NTSettingServer fallback here: a
                    // missing NSettingServer leaves setting_server unset.
                    myMap.put("setting_server", addrObj.optJSONObject("NSettingServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //NCrocodileServer
                try {
                    myMap.put("nCrocodileServer", addrObj.optJSONObject("NCrocodileServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //xNccSettingServer
                try {
                    myMap.put("xNccSettingServer", addrObj.optJSONObject("XNccSettingServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // file server
                try {
                    myMap.put("file_server", addrObj.optJSONObject("NFileServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //NAuthorize
                try {
                    myMap.put("nAuthorize", addrObj.optJSONObject("NAuthorize").optString("httpServer", ""));
                } catch (Exception ex) {
                }
                //pushServer
                try {
                    myMap.put("pushServer", addrObj.optJSONObject("NImstatusServer").optString("httpServer", ""));
                } catch (Exception ex) {
                }
                //tracker
                try {
                    myMap.put("trail_server", addrObj.optJSONObject("NSkyEyeServer").optString("httpServer", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Same offset calculation as in the logLevel 2 branch.
                    if (!ServerAddressCache.getInstance().timeCorrected) {
                        long time = resultObj.optLong("serverTime", 0);
                        if (time != 0) {
                            session.serverTime_correct = time - System.currentTimeMillis();
                            // The stored text is the signed offset, so a local clock ahead of the
                            // server gives a negative number such as "-500".
                            myMap.put("serverTimeCorrect", session.serverTime_correct + "");
                            Logger.tag("\u65f6\u95f4\u77eb\u6b63").log("app\u83b7\u53d6\u670d\u52a1\u5668\u5730\u5740\u4e4b\u540e\u7684\u65f6\u95f4\u77eb\u6b63time=" + session.serverTime_correct);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Any exception not caught by an inner block lands here; the map built so far is still
            // returned.
            Logger.error("server\u5730\u5740\u89e3\u6790\u5f02\u5e38");
            ex.printStackTrace();
        }
        // Past the two early null returns the result is never null, though it may be empty.
        return myMap;
    }
}
