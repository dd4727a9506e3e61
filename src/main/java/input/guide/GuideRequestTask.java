/*
 * Fetches input suggestions for a typed question from the guide service and hands them to an
 * InputGuideView. run executes on whatever thread the task is posted to and submits requestGuides
 * to the cached pool, which submits the network work again. That work builds query parameters from
 * the session, sends a GET to the ai_server "/guide" endpoint, parses the JSON list and calls
 * showGuide on the target from the pool thread. The target is released with clearTarget after a
 * response arrives or when the parameters cannot be built.
 */
package input.guide;

import app.chat.ChatSdk;
import app.network.HttpClient;
import app.network.ThreadPoolManager;
import app.ref.WeakHolder;
import chat.ui.ChatManager;
import im.conversation.ImSessionManager;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideRequestTask extends WeakHolder<InputGuideView> implements Runnable {
    public String question;

    public GuideRequestTask(InputGuideView target, String question) {
        super(target);
        this.question = question;
    }

    /**
     * Returns "" when UTF-8 is unsupported.
     */
    public final String urlEncode(String str){
        try {
            return URLEncoder.encode(str,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final Map<String, String> buildRequestParams(String question) {
        Map<String, String> params = new HashMap<>();
        // Only the question is percent-encoded; the ids go into the query raw.
        params.put("question", urlEncode(question));
        params.put("robotId", ChatManager.getInstance().getChatState().waiterId);
        // Throws NullPointerException when no session or chat state is available; requestGuides
        // catches that and abandons the request.
        params.put("sessionId", Objects.requireNonNull(ChatSdk.getSession()).converId);
        params.put("senderId", ChatSdk.getSession().getMachineId());
        params.put("siteid", ChatSdk.siteId);

        Logger.tag("输入引导").info(params.toString());
        return params;
    }

    /**
     * Joins the parameters as key=value& pairs in HashMap order, then trims the final character.
     * That removes the trailing "&", or the lone "?" when the map is empty, giving for example
     * "S/guide?question=a&siteid=1".
     */
    public final String buildUrl(Map<String, String> params) {
        String urlServer = ImSessionManager.getInstance().getSdkParams("输入引导").get("ai_server");
        String url = urlServer + "/guide";
        if (null != params) {
            StringBuffer sb = new StringBuffer(url);
            sb.append("?");

            for (String key : params.keySet()) {
                sb.append(key)
                        .append("=").append(params.get(key))
                        .append("&");

            }
            url = sb.substring(0, sb.length() - 1);
        }
        Logger.tag("输入引导").debug("输入引导的url：%s", url);
        return url;
    }

    public final void parseGuides(String data){
        try {
            JSONObject json=new JSONObject(data);
            // Only code 200 with a non-empty data.guideList produces a result, and items without
            // "question" add "" because of optString. GuideResult keeps the raw, unencoded
            // question so the presenter can compare it with the current edit text.
            if(json.optInt("code")==200){
                json=json.optJSONObject("data");
                if(json!=null) {
                    JSONArray array = json.optJSONArray("guideList");
                    if (array != null && array.length() > 0) {
                        GuideResult guideResult=new GuideResult(question,new ArrayList<>());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            String q=item.optString("question");
                            guideResult.getGuides().add(q);
                        }
                        // Throws if the target is already gone; the outer catch swallows it.
                        Objects.requireNonNull(getTarget()).showGuide(guideResult);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestGuides(){
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> response;
                Map<String, String> params;
                try {
                    params = buildRequestParams(question);
                } catch (NullPointerException e) {
                    clearTarget();
                    return;
                }
                response=HttpClient.getInstance().getWithParams(buildUrl(params), new HashMap<>());
                // A null response returns without calling clearTarget.
                if(null==response) {
                    return;
                }
                // Key "10" carries the response body on success.
                if (response.containsKey("10")) {
                    Logger.tag("输入引导").debug("输入引导请求的数据：%s", response.get("10"));
                    parseGuides(response.get("10"));
                    clearTarget();
                }
                else{
                    Logger.tag("输入引导").debug("输入引导请求失败！");
                    clearTarget();
                }

            }


        });
    }

    @Override
    public void run() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    requestGuides();
                }
        });
    }

}
