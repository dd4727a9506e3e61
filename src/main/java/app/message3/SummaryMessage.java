/*
 * Serialises a conversation summary: conversation id, one object per entry with id and content,
 * and a remark. The result is wrapped by the base class body builder under the cmdSummary command.
 */
package app.message3;

import java.util.List;

import org.json.JSONArray;

import app.chat.payload.ChatRequestBuilder;
import app.chat.payload.CommandCodes;
import app.chat.payload.NonEmptyJsonObject;

public class SummaryMessage extends ChatRequestBuilder {

    public String converId4;
    public String remark3;
    public List<SummaryEntry> summaries ;

    public SummaryMessage(String converId,List<SummaryEntry>summary,String remark) {
        this.converId4 = converId;
        this.summaries = summary;
        this.remark3 =remark;
    }

    @Override
    public String buildSendMessageJson() {
        this.mode = CommandCodes.cmdSummary;
        NonEmptyJsonObject json = new NonEmptyJsonObject();
        try {
            json.putIfNotEmpty("converid", converId4);
            JSONArray array = new JSONArray();
            // Entries keep their list order; a null list throws here, the trace is printed, and
            // the body is wrapped without the summary and remark keys.
            for ( SummaryEntry entry: summaries) {
                NonEmptyJsonObject order = new NonEmptyJsonObject();
                order.putIfNotEmpty("id", entry.id);
                order.putIfNotEmpty("content", entry.content);
                array.put(order);
            }
            // The summary array is added with plain put, unlike the keys around it.
            json.put("summary", array);
            json.putIfNotEmpty("remark", remark3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = super.wrapBodyJson(json);
        return jsonStr;
    }
    /**
     * One summary line; id and content are written under "id" and "content".
     */
    public static class SummaryEntry{
        public String id;
        public String content;
    }
}
