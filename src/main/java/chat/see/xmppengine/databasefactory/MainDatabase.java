/*
 * Keeps process-wide database handles, opened once through DatabaseOpenHelper, and can wipe
 * contact and message rows.
 */
package chat.see.xmppengine.databasefactory;

import android.database.sqlite.SQLiteDatabase;

import chat.see.xmppengine.SeeChatEngine;

public class MainDatabase {
    /**
     * Static, so every MainDatabase instance shares these handles.
     */
    static SQLiteDatabase databaseRO;
    static SQLiteDatabase database;

    /**
     * Only the first construction opens the database, which needs SeeChatEngine.context set; later
     * instances reuse the handles.
     */
    public MainDatabase() {
        if (database == null) {
            DatabaseOpenHelper helper = new DatabaseOpenHelper(SeeChatEngine.context);
            database = helper.getWritableDatabase();
            databaseRO = helper.getReadableDatabase();
        }
    }

    /**
     * A null where clause deletes every row but keeps the tables. This needs a prior constructor
     * call so that database is not null.
     */
    public void deleteAll() {
        database.delete(DatabaseOpenHelper.CONTACTS_TABLE_NAME, null, null);
        database.delete(DatabaseOpenHelper.CHAT_LIST_TABLE_NAME, null, null);
    }
}
