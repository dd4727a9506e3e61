/*
 * Holds a client device description, defaulting to Android with the current Build.MODEL. toString
 * renders its seven fields as a JSON object string, or an empty string if building the JSON fails.
 */
package model;

import android.os.Build;

import org.json.JSONObject;

public class ClientInfo {

	public String id = "";
	public String deviceType = "android";
	public String os = "android";
	public String deviceModel = Build.MODEL;
	public int type = 1;
	public String browse = "";
	public String extend = "";

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("deviceType", deviceType);
			json.put("os", os);
			json.put("deviceModel", deviceModel);
			json.put("type", type);
			json.put("browse", browse);
			json.put("extend", extend);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

}
