/*
 * Serialises a submitted evaluation for a conversation: type, remark and one JSON object per item
 * with a non-empty id. The result is wrapped through the base class body builder under the
 * cmdEvaluation command.
 */
package app.message3;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;

public class EvaluationMessage extends ChatRequestBuilder {

    public String converId2;
    public int type;
    public String remark2;
    public EvaluationItem[] items;

    public EvaluationMessage(String converid, int type, String remark, EvaluationItem... items) {
        super();
        this.converId2 = converid;
        this.type = type;
        this.items =items;
        this.remark2 = remark;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdEvaluation;
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("converid", converId2);
            json.put("type", type);
            json.put("remark", remark2);
            JSONArray array = new JSONArray();
            // Items whose itemId is empty are left out; for two items with ids "" and "x", the
            // evaluation array holds only the one with id x.
            for (EvaluationItem item : items) {
                if (!item.itemId.isEmpty()) {
                    JSONObject itemOb = new JSONObject();
                    JSONArray options = new JSONArray();
                    itemOb.put("itemid", item.itemId);
                    itemOb.put("title", item.title);
                    itemOb.put("content", item.content);
                    itemOb.put("optiontype", item.optionType);
                    itemOb.put("rank", item.rank);
                    itemOb.put("result", item.result);
                    JSONArray option = new JSONArray();
                    // The option entry depends on content, not on options: empty content writes a
                    // single empty string, otherwise the first options string is parsed as a JSON
                    // object.
                    if (TextUtils.isEmpty(item.content)) {
                        option.put("");
                    } else {
                        option.put(new JSONObject(item.options.get(0)));
                    }
                    itemOb.put("option", option);
                    array.put(itemOb);
                }
            }
            json.put("evaluation", array);
        } catch (Exception e) {
        }
        String jsonStr = super.wrapBodyJson(json);
        return jsonStr;
    }

    /**
     * Caller-filled item in which every field starts as an empty string, zero or an empty list.
     */
    public static class EvaluationItem {
        public String itemId = "";
        public String title = "";
        public String content = "";
        public int rank = 0;
        public int optionType = 0;
        public String result = "";
        public ArrayList<String> options = new ArrayList<>();
    }
}
