/*
 * Callback pair that reports either a parsed JSON result or a bare failure.
 */
package util.network;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(JSONObject jo);
    void onFailure();
}
