/*
 * Parses a chat message's template_data JSON into a resources host and a list of typed content
 * items from tplData.data. The raw string is kept in templateData before parsing, so it survives a
 * parse failure. Items are parsed one by one; a bad item is skipped while the others are kept.
 */
package app.json.model;

import java.util.ArrayList;
import java.util.List;

import message.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateResponse {

    public class TemplateItem {
        public int type;
        public String content;
    }

    public String templateData;
    public String resourcesHost;
    public List<TemplateItem> items = new ArrayList<>();

    public TemplateResponse parse(ChatMessage msg) {
        try {
            // Stored first, so the raw template text stays available even if the JSON below fails
            // to parse.
            templateData = msg.template_data;
            JSONObject jsonObject = new JSONObject(templateData);
            resourcesHost = jsonObject.optString("resourcesHost");
            JSONObject tplDataObj = jsonObject.optJSONObject("tplData");
            // If tplData or its data array is missing, the outer catch ends parsing with items
            // empty.
            JSONArray dataArr = tplDataObj.optJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {
                // The per-item try means one malformed element is dropped without losing later
                // ones.
                try {
                    JSONObject o = dataArr.getJSONObject(i);
                    TemplateItem result = new TemplateItem();
                    // type arrives as a string and is parsed to int. For example "3" gives 3,
                    // while a missing key gives "" and a NumberFormatException, so that item is
                    // skipped.
                    result.type = Integer.parseInt(o.optString("type"));
                    result.content = o.optString("content");
                    this.items.add(result);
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
