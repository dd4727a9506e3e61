/*
 * Carries the site id and server header for SDK start-up and turns them into the JSON that ChatSdk
 * persists.
 */
package app.chat;

import org.json.JSONObject;

/**
 * SDK初始化参数对象
 */
public class ChatInitParams {
    public String siteId;
    public String serverHeader;

    /**
     * siteId starts empty, so ChatSdk.init rejects an unchanged instance.
     */
    public ChatInitParams() {
        siteId = "";
        serverHeader = "https://init.lorrolor.com";
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("serverheader", this.serverHeader);
            json.put("siteid", this.siteId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
