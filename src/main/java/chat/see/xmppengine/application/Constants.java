/*
 * Defines the constants the engine shares: string keys, broadcast action names, and groups of int
 * codes. Each group of int codes has its own numeric range: 1 to 8 for actions, 101 to 104 for
 * message status, 201 to 205 for contact relation, 301 to 303 for uploads, 501 and 502 for
 * received read state, 701 to 703 for contact type, 1001 and 1002 for admin flags, and 5000 and
 * 5001 for login mode. A number therefore belongs to one group only. Every member is a
 * compile-time constant, so other classes inline the values and must be recompiled when one
 * changes.
 */
package chat.see.xmppengine.application;

/**
 * This Provides constants used across the application
 * like preference keys, message states or Broadcast events.
 */

public class Constants {
    /**
     * Strings are matched by exact text wherever they are read, so changing a value cuts off
     * anything stored or broadcast under the old text.
     */
    public static final String SERVICE_THREAD_NAME = "Xmpp_service_thread";
    public static final String DEVICE_OS= "android";

    /**
     * Action-style strings carry a dotted prefix, unlike the short camel-case keys around them.
     * Keep every value unique, because a receiver cannot tell apart two constants with the same
     * text.
     */
    public static final String ACTION_NETWORK_STATUS_CHANGED =
            "chat.see.android.action.NETWORK_STATUS_CHANGED";

    public static final String CONNECTED_OR_CONNECTING = "connectedOrConnecting";
    public static final String APP_DIRECTORY_NAME = "SeeChat";
    public static final String CONNECTED = "connected_to_xmpp_server";
    public static final String DISCONNECTED = "disconnected_from_xmpp_server";

    public static final String SENT_PICTURE_DIRECTORY_NAME = "SentPictures";
    public static final String RECEIVED_PICTURE_DIRECTORY_NAME = "ReceivedPictures";
    public static final String GALLERY_UPDATED = "GALLERY_UPDATED";
    public static final String CONTACTS_UPDATED = "contacts_updated";
    public static final String PROFILE_PIC_UPLOAD_COMPLETE = "picture_upload_complete";
    /**
     * ContactsDatabaseHelper sends this action through LocalBroadcastManager after addContact
     * stores a row and after clearUnread updates one.
     */
    public static final String CONTACTS_TABLE_UPDATED =
            "chat.see.fazer.xmpp.CONTACTS_TABLE_UPDATED";
    public static final String CONTACT_NAME_UPDATED = "contact_name_updated";
    public static final String PRESENCE_STATE_CHANGED = "PRESENCE_STATE_CHANGED";
    public static final String MESSAGE_FROM = "messageFrom";
    public static final String MESSAGE_TIME_STAMP = "messageTimeStamp";
    public static final String MESSAGE_SUBJECT = "messageSubject";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_BODY = "messageBody";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String CHAT_STATE = "chatState";
    public static final String CURRENT_USER_PHONE_DIGITS = "CURRENT_USER_PHONE_DIGITS";
    public static final String LOGGED_IN_USER_NAME = "LOGGED_IN_USER_NAME";
    public static final String LOGGED_IN_USER_PHONE = "LOGGED_IN_USER_PHONE";
    public static final String CURRENT_USER_COUNTRY_CODE = "CURRENT_USER_COUNTRY_CODE";
    public static final String CURRENT_USER_COUNTRY_NAME = "CURRENT_USER_COUNTRY_NAME";
    public static final String MESSAGE_MEDIA_TYPE = "messageMediaType";
    public static final String MESSAGE_MEDIA_URL = "messageMediaUrl";
    public static final String MESSAGE_MEDIA_THUMB_URL = "messageMediaThumbUrl";
    /**
     * Keeping the separators as constants means the code that joins values and the code that
     * splits them use the same character.
     */
    public static final String COMMA_SEPARATOR = ",";
    public static final String CARET_SEPARATOR = ">";
    public static final String RAILS_PASSWORD = "RAILS_PASSWORD";
    public static final String USER_RAILS_ACCESS_TOKEN = "user_rails_access_token";
    public static final String USER_RAILS_ACCESS_TOKEN_CLOSED = "user_rails_access_token_closed";
    public static final String XMPP_PASSWORD = "xmpp_password";
    public static final String EXPIRED_MESSAGE_LIST = "EXPIRED_MESSAGE_LIST";
    public static final String NETWORK_CHANGED = "networkChanged";


    /**
     * Upload state codes sit in the 300 range, apart from the message status codes below, so one
     * int field can hold either kind and stay unambiguous.
     */
    public static final int MEDIA_UPLOAD_IN_PROGRESS = 301;
    public static final int MEDIA_UPLOAD_SUCCESS = 302;
    public static final int MEDIA_UPLOAD_FAIL = 303;

    // Message status
    public static final int MESSAGE_NOT_SENT = 101;
    /**
     * MESSAGE_NOT_SENT through MESSAGE_READ run from 101 to 104 in order, so a numeric test such
     * as status >= 103 picks out delivered and read messages.
     */
    public static final int MESSAGE_SENT = 102;
    public static final int MESSAGE_DELIVERED = 103;
    public static final int MESSAGE_READ = 104;

    /**
     * Contact relation codes run from 201 to 205, a separate range from the contact type codes 701
     * to 703 that ContactsDatabase filters on.
     */
    public static final int CONTACT_KNOWN_USER = 201;
    public static final int CONTACT_UNKNOWN_USER = 202;
    public static final int CONTACT_JOINED_GROUP = 203;
    public static final int CONTACT_ME = 204;
    public static final int CONTACT_UNKNOWN_SEE_CHAT_USER = 205;

    /**
     * These values go into the contact_type column. addContact stores whatever type its caller
     * passes and addEnterPriseUser always stores 703. getAllUserContacts selects 701,
     * getAllEnterpriseContacts and getEnterpriseTypeGroups select 702, and
     * containsContactAsBusiness skips 703.
     */
    public static final int CONTACT_TYPE_USER = 701;
    public static final int CONTACT_TYPE_ENTERPRISE = 702;
    public static final int CONTACT_TYPE_ENTERPRISE_LOGIN_USER = 703;

    public static final String MESSAGE_IN_GROUP_SENDER_NAME = "message_ingroup_sender_name";


    public static final String SENT_VIDEO_DIRECTORY_NAME ="SentVideos" ;
    public static final String RECEIVED_VIDEO_DIRECTORY_NAME ="ReceivedVideos" ;

    public static final String GROUP_SUBJECT_UPDATED ="chat.see.android.GROUP_SUBJECT_UPDATED" ;
    public static final String GROUP_ICON_UPDATED ="chat.see.android.GROUP_ICON_UPDATED" ;
    public static final String NEW_MESSAGE_WITH_MEDIA = "chat.see.android.NEW_MESSAGE_RECEIVED_WITH_MEDIA";
    public static final String NEW_MESSAGE= "chat.see.android.NEW_MESSAGE_RECEIVED";
    public static final String CONTACT_SYNC_COMPLETE ="chat.see.android.CONTACT_SYNC_COMPLETE" ;

    /**
     * Login mode values are 5000 for a user and 5001 for a business, paired with the
     * LOGGED_IN_MODE key declared just after them.
     */
    public static final int LOGGED_IN_MODE_USER = 5000 ;
    public static final int LOGGED_IN_MODE_BUSINESS = 5001 ;
    public static final String LOGGED_IN_MODE ="chat.see.android.LOGGED_IN_MODE";
    public static final String IS_ENTERPRISE_ASSOCIATED = "chat.see.android.IS_ENTERPRISE_ASSOCIATED";
    public static final String LOGGED_IN_ENTERPRISE_IMAGE_URL = "chat.see.android.LOGGED_IN_ENTERPRISE_IMAGE_URL";
    public static final String LOGGED_IN_ENTERPRISE_USER_NAME = "chat.see.android.LOGGED_IN_ENTERPRISE_USER_NAME";
    public static final String LOGGED_IN_ENTERPRISE_XMPP_ID = "chat.see.android.LOGGED_IN_ENTERPRISE_XMPP_ID";
    public static final String LOGGED_IN_ENTERPRISE_ROLE = "chat.see.android.LOGGED_IN_ENTERPRISE_ROLE";

    /**
     * Read state codes for received messages, 501 and 502, kept apart from the outgoing status
     * codes 101 to 104.
     */
    public static final int RECEIVED_MESSAGE_UNREAD = 501 ;
    public static final int RECEIVED_MESSAGE_READ = 502 ;

    public static final String NEW_GROUP_IMAGE = "newGroupImage";
    public static final String NEW_GROUP_SUBJECT = "newGroupSubject";
    public static final String XMPP_SERVER_CONNECTED ="chat.see.android.XMPP_SERVER_CONNECTED" ;
    public static final String USER_FILLED_PROFILE = "USER_FILLED_PROFILE";
    public static final String FIRST_TIME_USER = "FIRST_TIME_USER";
    public static final String IS_CONNECTED = "connected";
    public static final String FIRST_TIME_USER_ONBOARDING ="chat.see.android.FIRST_TIME_USER_ONBOARDING" ;
    public static final String MESSAGE_STATUS_CHANGED ="chat.see.android.action.MESSAGE_STATUS_CHANGED" ;



    /**
     * Action codes numbered 1 to 8, with 4 unassigned; they are the only int constants here below
     * 100.
     */
    public static final int SEND_NEW_MESSAGE = 1;
    public static final int SEND_CHAT_STATE = 2;
    public static final int SEND_NEW_MESSAGE_WITH_IMAGE = 3;
    public static final int SYNC_CONTACTS=5;
    public static final int FETCH_CONTACTS =6 ;
    public static final int ACTION_CONNECT = 7;
    public static final int RELOAD_ROSTER = 8;



    /**
     * Admin flags use 1001 and 1002 rather than 1 and 0, so an unset int field, which defaults to
     * 0, matches neither.
     */
    public static final int IS_ADMIN_TRUE = 1001 ;
    public static final int IS_ADMIN_FALSE = 1002 ;


}
