/*
 * Names the columns of the messages table in one place, so the CREATE TABLE statement in
 * DatabaseOpenHelper and any code that reads or writes messages use identical strings. Each
 * constant is the literal SQLite column name.
 */
package chat.see.xmppengine.databasefactory;

import android.provider.BaseColumns;

public class MessageReaderContract {
    public MessageReaderContract() {
    }

    /**
     * Holds only constants and is abstract, so it is never instantiated. BaseColumns adds the
     * inherited _ID and _COUNT name constants.
     */
    public static abstract class MessageEntry implements BaseColumns {
        /**
         * Holds the jid of the contact each message row belongs to. It is NOT NULL in the table,
         * as are from_me and message_type.
         */
        public static final String COLUMN_NAME_CONTACT_JID = "jid";
        public static final String COLUMN_NAME_FROM_ME = "from_me";
        public static final String COLUMN_NAME_MESSAGE_TYPE = "message_type";
        /**
         * Primary key of the messages table, so each message id appears at most once.
         */
        public static final String COLUMN_NAME_MESSAGE_ID = "key_msg_id";
        public static final String COLUMN_NAME_IN_GROUP_SENDER_ID = "in_group_sender_id";
        public static final String COLUMN_NAME_IN_GROUP_SENDER_NAME = "in_group_sender_name";
        public static final String COLUMN_NAME_MESSAGE_STATUS = "status";
        public static final String COLUMN_NAME_MESSAGE_DATA = "data";
        public static final String COLUMN_NAME_MESSAGE_TIMESTAMP = "time_stamp";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_URL = "media_url";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_LOCAL_URL = "media_local_url";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_MIME_TYPE = "media_mime_type";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_SIZE = "media_size";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_NAME = "media_name";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_THUMB_IMAGE = "thumb_image";
        public static final String COLUMN_NAME_MESSAGE_MEDIA_UPLOAD_STATUS = "media_upload_status";
        public static final String COLUMN_NAME_MESSAGE_LATITUDE = "latitude";
        public static final String COLUMN_NAME_MESSAGE_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_MESSAGE_REMOTE_RESOURCE = "remote_source";
        public static final String COLUMN_NAME_MESSAGE_RECEIVED_TS = "received_ts";
        /**
         * The stored column name is "send_ts", not "sent_ts", so queries should use this constant
         * rather than a typed name.
         */
        public static final String COLUMN_NAME_MESSAGE_SENT_TS = "send_ts";
        public static final String COLUMN_NAME_MESSAGE_SERVER_RECEIPT_TS = "server_receipt_ts";
    }
}
