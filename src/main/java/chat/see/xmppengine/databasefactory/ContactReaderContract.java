package chat.see.xmppengine.databasefactory;

import android.provider.BaseColumns;

/**
 * This is main database contract that defines
 * all table contacts and their attributes
 * will be using this contract class across the application
 * to add, update delete records in respective database
 *
 *  The schema contains only one tables
 *    1. contacts table : This holds multiple contacts details
 *      with number of attributes
 *
 */
public final class ContactReaderContract {

    /**
     * The contract is only a holder of names and is not meant to carry state.
     */
    public ContactReaderContract() {}

    /* Inner class that defines the table contents */
    public static abstract class ContactEntry implements BaseColumns {

        public static final String COLUMN_SYNC_ID = "contact_sync_id";
        public static final String COLUMN_CONTACT_TYPE = "contact_type";

        /**
         * Key used by most lookups, updates and deletes in ContactsDatabase.
         */
        public static final String COLUMN_NAME_CONTACT_JID = "contact_jid";
        /**
         * Filled from XmppUser.contactUserJid. Matched by deleteAllGroup and
         * containsContactAsBusiness.
         */
        public static final String COLUMN_NAME_CONTACT_GROUP_JID = "contact_group_jid";
        public static final String COLUMN_NAME_PHONE_NUMBER = "user_phone_number";
        public static final String COLUMN_NICK_NAME = "user_nick_name";
        public static final String COLUMN_NAME_USER_NAME = "contact_user_name";
        public static final String COLUMN_NAME_PROFILE_PIC_URL = "user_profile_pic_url";
        public static final String COLUMN_NAME_STATUS = "user_status";
        public static final String COLUMN_NAME_UNSEEN_MESSAGE_COUNT = "unseen_message_count";
        public static final String COLUMN_NAME_IS_KNOWN_CONTACT = "is_known";
        public static final String COLUMN_NAME_USER_EMAIL = "user_email";
        public static final String COLUMN_NAME_USER_LOCATION = "user_location";
        public static final String COLUMN_NAME_USER_WEBSITE = "user_website";
        public static final String COLUMN_NAME_LAST_MESSAGE_TIME_STAMP
                = "last_message_time_stamp";

    }

}
