/*
 * Builds a SQLite database from the create statements handed to the constructor. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is lower than the requested
 * one. onUpgrade asks the ChatDbManager singleton which table to drop before recreating the
 * tables.
 */
package app.chat.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.chat.ChatSdk;

public class TableDbHelper extends SQLiteOpenHelper{

    /**
     * Run in the given order, with null or empty entries skipped, so callers may pass blank
     * placeholders.
     */
    public String[] createStatements;

    public TableDbHelper(String dbName, int dbVersion, String... createStatements) {
        // dbName becomes the database file name.
        super(ChatSdk.appContext, dbName, null, dbVersion);
        this.createStatements = createStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (createStatements != null) {
            for (String sql : createStatements) {
                if (!TextUtils.isEmpty(sql)) {
                    db.execSQL(sql);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the manager's current table and reruns the create statements in one transaction.
        // On any failure the work is rolled back, logged and rethrown.
        db.beginTransaction();
        try {
            // Only the manager's current table is dropped, and the other tables survive because
            // every create statement uses "if not exists".
            db.execSQL("DROP TABLE " + ChatDbManager.getInstance().getCurrentTableName() + ";");
            if (createStatements != null) {
                for (String sql : createStatements) {
                    if (!TextUtils.isEmpty(sql)) {
                        db.execSQL(sql);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
