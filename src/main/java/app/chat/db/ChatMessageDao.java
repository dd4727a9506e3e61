/*
 * Stores and reads chat messages and per-template or per-waiter conversation summaries in SQLite,
 * through the helper's databases and table names that are resolved from ChatDbManager on every
 * call. Messages live in the manager's current table, keyed by msgID. saveMessage inserts a
 * message when no row has its id and otherwise rewrites the content and time, while
 * updateSendStatus patches the JSON already stored in a row. Summary rows live in a template table
 * or a waiter-list table: saveTemplate inserts or updates them, and updateTemplate writes the
 * templateIcon field that saveTemplate last set. Most methods catch and print their own
 * exceptions, so failures show up as no-ops, skipped rows or null results rather than throws.
 */
package app.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatSdk;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageDao {

    /**
     * Shared source of readable and writable databases for every method here.
     */
    public TableDbHelper helper = null;

    /**
     * Set only by create; objects built directly with the constructor do not replace it.
     */
    public static ChatMessageDao instance = null;

    public ChatMessageDao(TableDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call discards the previous shared instance and stores a new one bound to the given
     * helper.
     */
    public static ChatMessageDao create(TableDbHelper helper) {
        instance = null;
        instance = new ChatMessageDao(helper);
        return instance;
    }

    /**
     * Returns true when no row in the current table has this msgID and false when one exists, so
     * saveMessage inserts on true. A query error is caught and also yields true, which makes
     * saveMessage attempt an insert.
     */
    public boolean hasMessage(String msgId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String tableName = ChatDbManager.getInstance().getCurrentTableName();
        // The table name is concatenated because SQLite cannot bind identifiers, so only the id is
        // passed as a bound argument.
        try (Cursor cursor = db.rawQuery("select * from " + tableName + " where msgID=?", new String[]{msgId})) {
            if (cursor != null && cursor.getCount() > 0) return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like hasMessage, returns true only when no row matches, with the key column chosen by
     * isTemplateId. Unlike hasMessage, a query error returns false, so saveTemplate treats the
     * record as existing and takes its update branch.
     */
    public final boolean hasRecord(String id, String table, boolean isTemplateId) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + table + " where " + (isTemplateId ? "templateId" : "waiterId") + "=?", new String[]{id})) {
            if (cursor != null && cursor.getCount() > 0) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 删除消息
    public boolean deleteMessage(String msgId) {
        // Deletes every row in the current table with this msgID; a missing id deletes nothing,
        // and errors are caught and printed.
        Logger.withTag("").debug("", msgId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String tableName = ChatDbManager.getInstance().getCurrentTableName();
            db.delete(tableName, "msgID=?", new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Written by saveTemplate and read by updateTemplate, which takes no icon parameter, so any
     * call to updateTemplate writes whichever icon was saved last.
     */
    public String templateIcon = "";
    public void saveTemplate(String templateId, String templateName, String waiterId, String waiterName, String msgContent, String unReadMsgCount, String msgTime, String templateIcon) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (TextUtils.isEmpty(templateId))
                return;
            Object[] bindArgs = {templateId, templateName, waiterId, waiterName, msgContent, unReadMsgCount, msgTime, templateIcon};
            // Must be set before the update branch below, because updateTemplate reads this field
            // to fill templateIcon.
            this.templateIcon = templateIcon;
            String tableName = ChatDbManager.getInstance().getVistorTemplateTableName();
            // No row with this templateId: insert all eight columns. Otherwise update the existing
            // row.
            if (hasRecord(templateId, tableName, true)) {
                db.execSQL("insert into "
                        + tableName
                        + "(templateId,templateName,waiterId,waiterName,lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)values(?,?,?,?,?,?,?,?)", bindArgs);
            } else {
                // update
                updateTemplate(templateId, templateName, tableName, waiterId, waiterName, msgContent, msgTime, 1, true);
                // Update type 1 writes the last message and time but keeps the stored unread
                // count, so this statement then overwrites the count with the caller's value.
                db.execSQL("update " + tableName + " set unReadMsgCount=? where templateId=?", new Object[]{unReadMsgCount, templateId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessage(String msgResult) {
        try {
            if (TextUtils.isEmpty(msgResult)) return;
            JSONObject msgJson = new JSONObject(msgResult);
            Logger.withTag("").json(msgJson.toString());
            // optString yields "" for absent keys, so missing fields are stored as empty strings
            // rather than failing. JSON keys map to differently named columns (userId to fromUser,
            // toUsers to toUser, converId to conversionId).
            Object[] bindArgs = {msgJson.optString("userId"), msgJson.optString("toUsers"),
                    msgJson.optString("converId"), msgJson.optString("templateid"),
                    msgJson.optString("msgTime"), msgJson.optString("msgId"),
                    msgJson.optString("msgContent"), msgJson.optString("msgType"),
                    msgJson.optString("superMsgType"), msgJson.optString("msgStatus"),
                    msgJson.optString("subMsgType"), msgJson.optString("customResId"), msgJson.optString("waiterId")};
            SQLiteDatabase db = helper.getWritableDatabase();
            String tableName = ChatDbManager.getInstance().getCurrentTableName();

            // A new msgId is inserted. A known one only gets msgContent and msgTime rewritten, so
            // other columns such as msgStatus keep their first stored values.
            if (hasMessage(msgJson.optString("msgId"))) {
                db.execSQL("insert into "
                        + tableName
                        + "(fromUser,toUser,conversionId,templateid,msgTime,msgID,msgContent,msgType,superMsgType,msgStatus,subMsgType,customResId,waiterId)values(?,?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
                Logger.withTag("").debug("");
            } else {
                updateMessageContent(msgResult);
                Logger.withTag("").debug("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取模版列表或客服列表中每条记录的最后一条消息
    public List<JSONObject> getLastMessages() {
        Cursor cursor = null;
        List<JSONObject> body = new ArrayList<>();
        String sql = "";
        try {
            // The table depends on ChatSdk.retryCount: zero reads the template table, any other
            // value reads the waiter-list table. Both are read with the same column names.
            boolean isTemplate = ChatSdk.retryCount == 0;
            SQLiteDatabase db = helper.getReadableDatabase();
            sql = "select * from " + (isTemplate ? ChatDbManager.getInstance().getVistorTemplateTableName() : ChatDbManager.getInstance().getWaiterListTableName());
            cursor = db.rawQuery(sql, null);
            // An empty table returns null rather than an empty list, so callers must handle null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        JSONObject lastMessageJson = new JSONObject();
                        String templateId = cursor.getString(cursor.getColumnIndex("templateId"));
                        String templateName = cursor.getString(cursor.getColumnIndex("templateName"));
                        String waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
                        String waiterName = cursor.getString(cursor.getColumnIndex("waiterName"));
                        String lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
                        String unReadMsgCount = cursor.getString(cursor.getColumnIndex("unReadMsgCount"));
                        String lastMsgTime = cursor.getString(cursor.getColumnIndex("lastMsgTime"));
                        String templateIcon = cursor.getString(cursor.getColumnIndex("templateIcon"));
                        // Content containing "blocks" is parsed as JSON and the text of each block
                        // is joined with no separator. For example, {"blocks":[{"text":"Hi
                        // "},{"text":"there"}]} becomes "Hi there". If the content holds the word
                        // but is not such JSON, the row throws and is skipped.
                        if (lastMsgContent.contains("blocks")) {
                            JSONObject contentBlocks = new JSONObject(lastMsgContent);
                            StringBuilder sb = new StringBuilder();
                            JSONArray blocks = contentBlocks.optJSONArray("blocks");
                            for (int i = 0; i < blocks.length(); i++) {
                                sb.append(blocks.getJSONObject(i).optString("text"));
                            }
                            lastMessageJson.put("lastMsgContent", sb.toString());
                        } else {
                            lastMessageJson.put("lastMsgContent", lastMsgContent);
                        }
                        lastMessageJson.put("templateId", templateId);
                        lastMessageJson.put("templateName", templateName);
                        lastMessageJson.put("waiterId", waiterId);
                        lastMessageJson.put("waiterName", waiterName);
                        lastMessageJson.put("templateIcon", templateIcon);
                        lastMessageJson.put("lastMsgTime", lastMsgTime);
                        lastMessageJson.put("unReadMsgCount", unReadMsgCount);
                        Logger.withTag("").debug("数据库取最后一条消息：%s", lastMessageJson.toString());
                        body.add(lastMessageJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return body;
            }
            if (cursor != null) cursor.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return of body, so the cursor is always
            // released.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Returns up to fetchsize messages for userId, newest first, limited to the six listed msgType
     * codes. offsettime 0 starts from the newest message. Otherwise only messages with msgTime
     * strictly below it are returned, so passing the oldest msgTime of one page fetches the next.
     * For example, fetchsize 20 and offset 0 gives the 20 newest messages.
     */
    public List<JSONObject> getMessages(String userId, String templateid, int fetchsize, long offsettime) {

        Logger.withTag("").debug("" + userId + "  templateid: " + templateid + "" + fetchsize + "" + offsettime);
        Cursor cursor = null;
        List<JSONObject> body = new ArrayList<JSONObject>();
        List<String> mIdList = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql;
            // A templateid filter is applied only when both ids are present; an empty userId
            // returns null whatever the templateid.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(templateid)) {
                sql = offsettime == 0 ? " where toUser =? and templateid=? and msgType IN (?,?,?,?,?,?)" : " where toUser =? and templateid=? and msgType IN (?,?,?,?,?,?) and msgTime < " + offsettime;
                String currentTable = ChatDbManager.getInstance().getCurrentTableName();
                cursor = db.rawQuery("select * from " + currentTable + sql + " order by msgTime desc limit " + fetchsize + " offset 0", new String[]{userId, templateid, String.valueOf(11), String.valueOf(12), String.valueOf(13), String.valueOf(15), String.valueOf(14), String.valueOf(17)});

            } else {
                if (TextUtils.isEmpty(userId))
                    return null;
                sql = offsettime == 0 ? " where toUser =? and msgType IN (?,?,?,?,?,?)" : " where toUser =? and msgType IN (?,?,?,?,?,?) and msgTime < " + offsettime;
                cursor = db.rawQuery("select * from " + ChatDbManager.getInstance().getCurrentTableName() + sql + " order by msgTime desc limit " + fetchsize + " offset 0", new String[]{userId, String.valueOf(11), String.valueOf(12), String.valueOf(13), String.valueOf(15), String.valueOf(14), String.valueOf(17)});
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
                    String msgId = cursor.getString(cursor.getColumnIndex("msgID"));
                    String msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                    String fromUser = cursor.getString(cursor.getColumnIndex("fromUser"));
                    String toUser = cursor.getString(cursor.getColumnIndex("toUser"));
                    String converId = cursor.getString(cursor.getColumnIndex("conversionId"));
                    String customResId = cursor.getString(cursor.getColumnIndex("customResId"));
                    String subMsgType = cursor.getString(cursor.getColumnIndex("subMsgType"));
                    String superMsgType = cursor.getString(cursor.getColumnIndex("superMsgType"));
                    String msgStatus = cursor.getString(cursor.getColumnIndex("msgStatus"));
                    String waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
                    try {
                        // A msgTime that does not parse as a long throws here, and the catch below
                        // skips that message.
                        long msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgTime")));
                        JSONObject tJson = new JSONObject();
                        tJson.put("msgType", msgType);
                        tJson.put("msgContent", msgContent);
                        tJson.put("msgId", msgId);
                        tJson.put("userId", fromUser);
                        tJson.put("toUsers", toUser);
                        tJson.put("converId", converId);
                        tJson.put("msgTime", msgTime);
                        tJson.put("superMsgType", superMsgType);
                        tJson.put("msgStatus", msgStatus);
                        tJson.put("subMsgType", subMsgType);
                        tJson.put("customResId", customResId);
                        tJson.put("waiterId", waiterId);
                        // Keeps only the first message seen with each msgId, so duplicate rows do
                        // not appear twice in the page. A page can therefore hold fewer than
                        // fetchsize entries.
                        if (!mIdList.contains(msgId)) {
                            body.add(tJson);
                            mIdList.add(msgId);
                        }
                        Logger.withTag("").debug("", tJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.withTag("").debug("", body.size());
                return body;
            }
            if (cursor != null) cursor.close();
            // No matching rows gives null, the same as an empty userId or a query error.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * @param templateid  记录唯一id
     */
    public void updateTemplate(String templateid, String templateName,
                               String tableName, String waiterId, String waiterName, String lastMsgContent, String lastMsgTime,
                               int updateType, boolean isTemplate) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (TextUtils.isEmpty(templateid))
                return;
            // The id is matched against templateId or waiterId depending on isTemplate. The same
            // flag picks the column in the update below.
            cursor = db.rawQuery("select * from " + tableName + " where " + (isTemplate ? "templateId" : "waiterId") + "=?", new String[]{templateid});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        String unReadMsgCount = cursor.getString(cursor.getColumnIndex("unReadMsgCount"));
                        // Type 2 increments the stored count as an integer, so "3" becomes "4". A
                        // non-numeric count throws, and the row is skipped by the empty catch
                        // below.
                        if (updateType == 2) {
                            int count = Integer.valueOf(unReadMsgCount);
                            unReadMsgCount = "" + (count + 1);
                        }
                        // Types 1 and 2 also replace the last message and time. Any other value
                        // rewrites only the names, icon and count.
                        if (updateType == 1 || updateType == 2) { // 更新列表时间和最后一条消息
                            contentValues.put("lastMsgContent", lastMsgContent);
                            contentValues.put("lastMsgTime", lastMsgTime);
                        }
                        contentValues.put("waiterId", waiterId);
                        contentValues.put("waiterName", waiterName);
                        contentValues.put("templateName", templateName);
                        contentValues.put("templateIcon", this.templateIcon);
                        contentValues.put("unReadMsgCount", unReadMsgCount);
                        // The update is not limited to the current row, so each loop pass rewrites
                        // every row with this id. With duplicate rows, the values from the last
                        // one read win.
                        db.update(tableName, contentValues, (isTemplate ? "templateId" : "waiterId") + "=?", new String[]{templateid});
                    } catch (Exception ignored) {
                        // 单条记录更新失败时跳过
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Rewrites only msgContent and msgTime of rows with the JSON's msgId. If no row matches,
     * nothing changes; invalid JSON is caught.
     */
    public final void updateMessageContent(String msgResult) {
        try {
            if (TextUtils.isEmpty(msgResult)) return;
            JSONObject msgJson = new JSONObject(msgResult);
            String msgContent = msgJson.optString("msgContent");
            String msgTime = msgJson.optString("msgTime");
            String msgID = msgJson.optString("msgId");
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("msgContent", msgContent);
            contentValues.put("msgTime", msgTime);
            db.update(ChatDbManager.getInstance().getCurrentTableName(), contentValues, "msgID=?", new String[]{msgID});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the send state inside the message's JSON content and refreshes the time. For example,
     * content {"text":"hi"} with state 1 and time 1000 becomes
     * {"text":"hi","sendstatus":1,"msgTime":1000}, and the msgTime column becomes 1000.
     */
    public void updateSendStatus(String msgId, int sendState, long msgTime) {
        Logger.withTag("").debug("", msgId, sendState);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (TextUtils.isEmpty(msgId))
                return;
            cursor = db.rawQuery("select * from " + ChatDbManager.getInstance().getCurrentTableName() + " where msgID=?", new String[]{msgId});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                    try {
                        // Content that is not a JSON object throws here and is left unchanged,
                        // since the catch covers only this row.
                        JSONObject msgContentObj = new JSONObject(msgContent);
                        msgContentObj.put("sendstatus", sendState);
                        msgContentObj.put("msgTime", msgTime);
                        msgContent = msgContentObj.toString();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("msgContent", msgContent);
                        contentValues.put("msgTime", msgTime);
                        db.update(ChatDbManager.getInstance().getCurrentTableName(), contentValues, "msgID=?", new String[]{msgId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
