/*
 * Opens a per-user SQLite database for chat messages and keeps track of which one is current, as a
 * process-wide singleton. openUserDb builds a user id and picks visitor or waiter table names from
 * ChatSdk.logLevel. It then creates a TableDbHelper with the create statements and publishes the
 * resulting dao in currentDb. waitForCurrentDb lets other threads block on the shared lock until
 * that happens. The name getters rebuild table names from the user id stored by openUserDb.
 */
package app.chat.db;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountCenter;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import logging.Logger;

/**
 * DB manager.
 *
 */

public class ChatDbManager {

    public static ChatDbManager instance;

    /**
     * Name of the message table inside the user database; both openUserDb and getCurrentTableName
     * rewrite it.
     */
    public String currentTableName;
    public String waiterTemplateTable = null;
    public String visitorTemplateTable = null;

    public ChatMessageDao currentDb = null;
    /**
     * Prepended to a non-empty ntid, and also the sole key ever used in userIds.
     */
    public String userIdPrefix = "lorrolor1";
    /**
     * Keyed by message table name, so reopening the same user replaces the earlier helper.
     */
    public Map<String, TableDbHelper> dbHelpers = new HashMap<>();
    public Map<String, String> userIds = new HashMap<>();

    /**
     * A zero-length array used only as a monitor for synchronizing, waiting and notifying between
     * openUserDb and waitForCurrentDb.
     */
    public final byte[] lock = new byte[0];

    public static synchronized ChatDbManager getInstance() {
        if (instance == null) {
            instance = new ChatDbManager();
        }
        return instance;
    }

    /**
     * Open user database by ntid.
     *
     * @param ntid User ID.
     * @return Message DB dao.
     */
    public ChatMessageDao openUserDb(String ntid) {
        Logger.d ("创建数据库名称:" + ntid);
        // Holding lock makes the name fields, maps and currentDb change together, so a waiter
        // inside the lock never sees a half-finished open.
        synchronized (lock) {
            ChatSession session = ChatSdk.getSession();
            // Without a session nothing is opened and null is returned, while currentDb keeps its
            // earlier value.
            if (session == null) {
                return null;
            }

            // Without an ntid the session's default id is used, otherwise the prefix is prepended.
            // Hyphens and underscores are then stripped, e.g. ntid "a-b_c" becomes "lorrolor1abc".
            String uid = TextUtils.isEmpty(ntid) ? session.getDefaultUserId() : userIdPrefix + ntid;
            uid = uid.replace("-", "").replace("_", "");
            // logLevel 1 selects the visitor names, and any other value selects the waiter names.
            if (ChatSdk.logLevel == 1) {//visitor
                currentTableName = "vistor" + uid;
                visitorTemplateTable = "templateIdList" + uid;
            }
            else {//waiter
                currentTableName = "waiter" + uid;
                waiterTemplateTable = "templateIdList" + uid;
            }
            String msgTableSql = createMessageTableSql(currentTableName);
            TableDbHelper tableDbHelper;
            // Only logLevel 2 uses the waiter template table; TableDbHelper.onCreate skips the
            // trailing empty statement.
            if (ChatSdk.logLevel == 2) {
                // create template dbs
                String templateTableSql = createTemplateTableSql(waiterTemplateTable);
                // The cleaned uid doubles as the database file name, opened at version 1.
                tableDbHelper = new TableDbHelper(uid, 1, msgTableSql, templateTableSql, "");
            } else {
                String templateTable = createTemplateTableSql(visitorTemplateTable);
                tableDbHelper = new TableDbHelper(uid, 1, msgTableSql, templateTable);
            }
            dbHelpers.put(currentTableName, tableDbHelper);
            ChatMessageDao dao = ChatMessageDao.create(tableDbHelper);
            currentDb = dao;
            // Stores the cleaned uid so the name getters below can rebuild table names later.
            userIds.put(userIdPrefix, uid);
            try {
                // Wakes threads blocked in waitForCurrentDb; notifyAll must be called while lock
                // is held.
                lock.notifyAll();
            } catch (Exception e) {

            }
            return dao;
        }
    }

    public String getVistorTemplateTableName() {
        return "templateIdList" + userIds.get(userIdPrefix);
    }

    public String getWaiterListTableName() {
        return "waiterList" + userIds.get(userIdPrefix);
    }

    /**
     * The first check runs without the lock, and the second runs under it so there is no wait if
     * openUserDb finished in between. lock.wait releases the monitor, letting openUserDb enter and
     * notify. The result can still be null, for example after a timeout with logLevel 2.
     */
    public ChatMessageDao waitForCurrentDb() {
        if (currentDb != null) {
            return currentDb;
        }
        else {
            synchronized (lock) {
                if (currentDb == null) {
                    try {
                        // wait up to 2 s for openUserDb, then open the visitor db directly
                        lock.wait(2000);
                        if (currentDb == null && ChatSdk.logLevel == 1) {
                            // openUserDb takes lock again, which Java monitors allow for the
                            // thread already holding it.
                            getInstance().openUserDb(AccountCenter.getInstance().getNtid());
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so callers can still see the interruption.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
                return currentDb;
            }
        }
    }

    /**
     * "if not exists" makes rerunning this on an existing database harmless.
     */
    public final String createMessageTableSql(String tableName) {
        return "create table if not exists " + tableName + "(id integer primary key autoincrement,"
                + "fromUser TEXT,toUser TEXT,"
                + "conversionId TEXT,msgTime TEXT,msgID TEXT,"
                + "msgContent TEXT,msgType TEXT,superMsgType TEXT,templateid TEXT,msgStatus TEXT,subMsgType TEXT,customResId TEXT,waiterId TEXT)";
    }

    /**
     * Create template Id list table creator SQL.
     */
    public final String createTemplateTableSql(String templateTalbeName) {
        return "create table if not exists " + templateTalbeName + "(id integer primary key autoincrement,"
                + "templateId TEXT, templateName TEXT, waiterId TEXT, waiterName TEXT,lastMsgContent TEXT,unReadMsgCount TEXT, lastMsgTime TEXT, templateIcon TEXT)";
    }

    /**
     * Recomputes and stores the table name from the uid kept by openUserDb, with the same
     * prefixes, so callers such as TableDbHelper.onUpgrade get the name without reopening; returns
     * null without a session.
     */
    public String getCurrentTableName() {
        if (ChatSdk.getSession() == null) {
            return null;
        }

        String ntid = userIds.get(userIdPrefix);
        if (ChatSdk.logLevel == 1) {
            currentTableName = "vistor" + ntid;
        }
        else {
            currentTableName = "waiter" + ntid;
        }
        return currentTableName;
    }
}
