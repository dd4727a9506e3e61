/*
 * Reads a popup template: a top-level resources host and callback data, plus a message, ad image,
 * ad URL and a list of answer options from tplData. Options are appended to the instance's list as
 * parsing goes. Any failure is printed and ends parsing, leaving the fields set so far in place.
 */
package app.json.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupData {

    public class PopupOption {
        public int answerType;
        public int optionIndex;
        public String optionName;
        public String optionValue;
    }

    public String callbackData;
    public String adImage;
    public String adUrl;
    public String message;
    public String resourcesHost;
    /**
     * Appended to by parse and never cleared, so reparsing one instance duplicates options.
     */
    public List<PopupOption> options = new ArrayList<>();

    public PopupData parse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resourcesHost = jsonObj.optString("resourcesHost");
            // tplData is read from the top level, not under body/data as in ButtonData. A missing
            // tplData throws on the next line, leaving only resourcesHost set.
            JSONObject tplData = jsonObj.optJSONObject("tplData");
            message = tplData.optString("message");
            adImage = tplData.optString("adImage");
            adUrl = tplData.optString("adUrl");
            JSONArray optionArray = tplData.optJSONArray("options");
            // Callback data comes from the top-level key cbData_, not from tplData.
            callbackData = jsonObj.optString("cbData_");
            // A missing options array throws NullPointerException here, after the scalar fields
            // are already filled.
            for (int i = 0; i < optionArray.length(); i++) {
                // getJSONObject throws on a non-object element, which aborts all remaining
                // options; entries already added stay.
                JSONObject jsonOption = optionArray.getJSONObject(i);
                PopupOption po = new PopupOption();
                po.answerType = jsonOption.optInt("answerType");
                po.optionIndex = jsonOption.optInt("optionIndex");
                po.optionName = jsonOption.optString("optionName");
                po.optionValue = jsonOption.optString("optionValue");
                options.add(po);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
