/*
 * Parses an order-tracking JSON template into a message, title, description and a list of timeline
 * nodes. Each node's epoch-millisecond time is turned into a readable timestamp by formatTime as
 * it is added. Parse errors are printed and swallowed, so callers always get the instance back
 * with whatever fields were filled before the failure.
 */
package app.json.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTrackData {

    /**
     * Non-static inner class, so nodes are created through an OrderTrackData instance, as parse
     * does.
     */
    public class TrackFlowNode {
        public String nodeTime;
        public String nodeDesc;
    }

    public String message;
    public String title;
    public String desc;
    /**
     * parse appends to this list and never clears it, so calling parse twice on one instance
     * repeats the nodes.
     */
    public List<TrackFlowNode> flows = new ArrayList<>();

    /**
     * Builds a new SimpleDateFormat on each call, using the device's default time zone. A missing
     * nodeTime arrives as 0 and so formats as the epoch in that zone.
     */
    public final String formatTime(long time) {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dformat.format(new Date(time));
    }

    public OrderTrackData parse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject bodyObj = jsonObj.optJSONObject("body");
                    // bodyObj is not null-checked, unlike dataObj and tplDataObj. A response
                    // without body throws NullPointerException into the inner catch.
                    JSONObject dataObj = bodyObj.optJSONObject("data");
                    if (dataObj != null) {
                        JSONObject tplDataObj = dataObj.optJSONObject("tplData");
                        if (tplDataObj != null) {
                            message = tplDataObj.optString("message");
                            title = tplDataObj.optString("title");
                            desc = tplDataObj.optString("desc");
                            JSONArray flowArr = tplDataObj.optJSONArray("flows");
                            if (flowArr != null && flowArr.length() > 0) {
                                for (int i = 0; i < flowArr.length(); i++) {
                                    // A non-object entry comes back null, and the optString on the
                                    // next line throws. The catch then stops the loop, keeping
                                    // nodes added earlier.
                                    JSONObject flowObj = flowArr.optJSONObject(i);
                                    TrackFlowNode trackFlowNode = new TrackFlowNode();
                                    trackFlowNode.nodeDesc = flowObj.optString("nodeDesc");
                                    boolean isShow = flowObj.optBoolean("isShow");
                                    // optLong yields 0 when the key is missing or not numeric.
                                    long nodeTime = flowObj.optLong("nodeTime");
                                    trackFlowNode.nodeTime = formatTime(nodeTime);
                                    flows.add(trackFlowNode);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
