/*
 * Fetches a customer's conversation IDs and a conversation's message history over HTTP from a
 * storage server. The base URL comes from the SDK parameters held by ImSessionManager. Both
 * methods read the string under key "10" of the HTTP client's result map and parse it as JSON.
 * fetchHistory also turns each record into a message string through MessageParser and writes kept
 * messages through the current chat database's DAO.
 */
package app.conversation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import app.message2.MessageParser;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.db.ChatDbManager;
import app.chat.db.ChatMessageDao;
import app.network.HttpClient;
import im.conversation.ImSessionManager;

public class ConversationRepo {
    public static ConversationRepo instance;

    public static ConversationRepo getInstance() {
        if (instance == null) {
            instance = new ConversationRepo();
        }
        return instance;
    }

    /**
     * The request asks for at most 5 conversations and sends the cached token as the "action"
     * parameter. The result is the "converids" array. It is null when the response string is
     * empty, when the JSON fails to parse, or when that key is absent or not an array, so callers
     * must check for null.
     */
    public JSONArray fetchConversations(String customerId, String evsID) {
        String url = ImSessionManager.getInstance().getSdkParams("会话列表").get("nCrocodileServer") + "/evs/" + customerId + "/storage/conversationstorage?a=gcc&customerid=" + evsID + "&count=" + "5";
        Map<String, String> params = new HashMap<>();
        params.put("action", ImSessionManager.getInstance().getCachedToken());
        Map<String, String> resultMap = HttpClient.getInstance().getWithParams(url, params);

        Logger.tag("会话列表").debug("获取某个人会话列表的url: %s; 结果： %s", url, resultMap.toString());

        JSONArray jsonArray = null;
        String str = resultMap.get("10");
        if (!TextUtils.isEmpty(str)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(str);
                jsonArray = jsonObject.optJSONArray("converids");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<String> fetchHistory(String customerId, String evsID, int currentPage, int per_page,
                                     int order, String action) {
        // The URL carries paging and sort order straight from the arguments. For example, page 2
        // with per_page 20 and order 1 becomes "&page=2&per_page=20&order=1".
        String url = ImSessionManager.getInstance().getSdkParams("历史消息").get("nCrocodileServer") + "/evs/" + customerId + "/storage/conversationstorage?a=gcm&converid=" + evsID + "&page=" + currentPage + "&per_page=" + per_page + "&order=" + order;

        long start = System.currentTimeMillis();
        long token = System.currentTimeMillis();
        Map<String, String> resultMap = HttpClient.getInstance().get(url);
        Logger.tag("业务层历史消息").info("获取历史消息的url: %s; 结果：%s", url, resultMap.toString());
        List<String> messageList = new ArrayList<>();
        String str = resultMap.get("10");
        if (!TextUtils.isEmpty(str)) {
            try {
                long end = System.currentTimeMillis();
                Logger.tag("请求时间").info("网络获取到历史消息的时间：" + (end - token) + ";token" + (start - token));
                JSONArray jsonArray = new JSONArray(str);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MessageParser messageParser = new MessageParser(jsonObject, true, action);
                    String message = messageParser.parseMessage(jsonObject);
                    // Records that MessageParser turns into an empty string are skipped without
                    // being saved.
                    if (!TextUtils.isEmpty(message)) {
                        // 检查是否存在这条消息
                        String messageId = jsonObject.optString("messageid", "");
                        ChatMessageDao chatMessageDao = ChatDbManager.getInstance().waitForCurrentDb();
                        // A message is saved and returned only when a DAO is available and it
                        // reports the message ID as present. If no DAO is available, the returned
                        // list is empty even though the response had records.
                        if (chatMessageDao != null && chatMessageDao.hasMessage(messageId)) {
                            chatMessageDao.saveMessage(message);
                            messageList.add(message);
                        }
                    }
                }
                return messageList;
            } catch (Exception e) {
                e.printStackTrace();
                // An exception on any record discards the whole list and returns null, but
                // messages saved before the failure stay in the database.
                return null;
            }
        }

        return null;
    }
}
