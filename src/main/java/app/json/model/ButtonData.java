/*
 * Turns a JSON template response into a prompt message plus one button's label, callback data and
 * URL, storing them in public fields. Parsing fills the fields of the instance it is called on and
 * returns that instance.
 */
package app.json.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonData {

    public String message;
    public String buttonText;
    public String callbackData;
    public String url;

    /**
     * Walks body, then data, then tplData. If a level is missing, the next optJSONObject call
     * throws NullPointerException and the catch swallows it, so fields keep their earlier values.
     * Null or empty input skips parsing entirely.
     */
    public ButtonData parse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject bodyObj = jsonObj.optJSONObject("body");
                JSONObject dataObj = bodyObj.optJSONObject("data");
                JSONObject tplDataObj = dataObj.optJSONObject("tplData");
                message = tplDataObj.optString("message");
                JSONArray btnsArr = tplDataObj.optJSONArray("btns");
                if (btnsArr != null && btnsArr.length() > 0) {
                    // Only the first btns entry is read. If that entry is not an object, it comes
                    // back null and the catch ends parsing with only message set.
                    JSONObject btnObj = btnsArr.optJSONObject(0);
                    buttonText = btnObj.optString("btnText");
                    callbackData = btnObj.optString("cbData");
                    url = btnObj.optString("url");
                    boolean isShowBtn = btnObj.optBoolean("isShowBtn");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns this, so new ButtonData().parse(json) works as a single expression.
        return this;
    }

}
