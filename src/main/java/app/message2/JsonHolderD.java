/*
 * Wraps a replaceable JSONObject and serializes it, giving an empty string when none is held.
 */
package app.message2;

import org.json.JSONObject;

public class JsonHolderD {

    public JSONObject json;

    public JsonHolderD(JSONObject json) {
        this.json = json;
    }

    public String toJsonString() {
        if (json == null) {
            return "";
        }
        return json.toString();
    }
}
