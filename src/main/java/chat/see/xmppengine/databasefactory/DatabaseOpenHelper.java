/*
 * Defines the local SQLite schema for contacts and messages and lets Android's SQLiteOpenHelper
 * create or rebuild it in the database file "SeeChatDb". On first open, onCreate runs both CREATE
 * TABLE statements. When the stored schema version is lower than DATABASE_VERSION, onUpgrade drops
 * the tables and calls onCreate again, so all stored rows are lost on a version bump. Message
 * column names come from MessageReaderContract.MessageEntry, so code that reads or writes messages
 * must use those same constants.
 */
package chat.see.xmppengine.databasefactory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import chat.see.xmppengine.databasefactory.MessageReaderContract.MessageEntry;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number is what makes SQLiteOpenHelper call onUpgrade on devices whose database
     * file records a lower version.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "SeeChatDb";
    /**
     * The table name is read through the qualified DatabaseOpenHelper.CONTACTS_TABLE_NAME because
     * it is declared further down; as a compile-time constant its value "contacts" is inlined
     * here. contact_jid is the primary key, so a second row with the same jid conflicts with the
     * first.
     */
    private static final String CONTACTS_TABLE_CREATE =
            "CREATE TABLE " + DatabaseOpenHelper.CONTACTS_TABLE_NAME + " (" +
                    "contact_jid TEXT NOT NULL, " +
                    "contact_group_jid TEXT , " +
                    "contact_sync_id TEXT , " +
                    "user_phone_number TEXT , " +
                    "contact_user_name TEXT, " +
                    "user_status TEXT, " +
                    "user_profile_pic_url TEXT, " +
                    "user_email TEXT, " +
                    "user_nick_name TEXT, " +
                    "unseen_message_count INT, " +
                    "last_message_time_stamp LONG, " +
                    "is_known INT, " +
                    "user_location TEXT, " +
                    "user_website TEXT, " +
                    "contact_type INT, " +
                    "PRIMARY KEY(contact_jid))";
    public static final String CONTACTS_TABLE_NAME = "contacts";

    /**
     * Holds the same name as MESSAGES_TABLE_NAME, so onUpgrade and MainDatabase.deleteAll reach
     * the message table through this constant.
     */
    public static final String CHAT_LIST_TABLE_NAME = "messages";
    public static final String GROUP_DETAILS_TABLE_NAME = "group_details";
    private static final String TAG = "DBHelper";
    /**
     * key_msg_id is the primary key, so each message id can be stored once. Timestamps, media size
     * and coordinates are declared TEXT, so SQLite gives them text affinity.
     */
    private static final String MESSAGES_TABLE_CREATE =
            "CREATE TABLE " + DatabaseOpenHelper.MESSAGES_TABLE_NAME + " (" +
                    MessageEntry.COLUMN_NAME_CONTACT_JID + " TEXT NOT NULL, " +
                    MessageEntry.COLUMN_NAME_FROM_ME + " BOOLEAN NOT NULL, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INT NOT NULL, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_ID + " TEXT, " +
                    MessageEntry.COLUMN_NAME_IN_GROUP_SENDER_ID + " TEXT, " +
                    MessageEntry.COLUMN_NAME_IN_GROUP_SENDER_NAME + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_STATUS + "  INT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_DATA + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_TIMESTAMP + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_URL + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_LOCAL_URL + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_MIME_TYPE + " INT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_SIZE + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_NAME + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_THUMB_IMAGE + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_MEDIA_UPLOAD_STATUS + " INT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_LATITUDE + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_LONGITUDE + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_REMOTE_RESOURCE + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_RECEIVED_TS + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_SENT_TS + " TEXT, " +
                    MessageEntry.COLUMN_NAME_MESSAGE_SERVER_RECEIPT_TS + " TEXT," +
                    "PRIMARY KEY(" + MessageEntry.COLUMN_NAME_MESSAGE_ID + "))";
    public static final String MESSAGES_TABLE_NAME = "messages";

    /**
     * Only the name and version are fixed here; the file is opened, and onCreate or onUpgrade run,
     * when getWritableDatabase or getReadableDatabase is first called. The null factory selects
     * the default cursor.
     */
    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "oncreate table");
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure in either statement
        // leaves no half-built schema.
        db.execSQL(CONTACTS_TABLE_CREATE);
        db.execSQL(MESSAGES_TABLE_CREATE);
    }

    // Any version change drops all tables and recreates them from scratch
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Onupgrade table");
        // IF EXISTS keeps the upgrade from failing when a table is absent from the old schema, as
        // the group_details table can be.
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CHAT_LIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE_NAME);
        // Rebuilding through onCreate makes an upgraded schema identical to a fresh install.
        onCreate(db);
    }
}
