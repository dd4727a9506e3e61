/*
 * Adds a put that skips null or empty strings, so such keys stay absent rather than being stored
 * empty.
 */
package app.chat.payload;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不允许添加空值的 JSONObject
 */
public class NonEmptyJsonObject extends JSONObject {

    public void putIfNotEmpty(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                super.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
