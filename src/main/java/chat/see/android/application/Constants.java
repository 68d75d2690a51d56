/*
 * Shared string keys and one numeric limit. CommonMethods.setLanguage writes SELECTED_LANGUAGE and
 * CURRENT_LANGUAGE_CODE into the see_chat_shared_preference file, and CommonMethods uses no other
 * key declared here. Every value is matched as a plain string, so changing one cuts off all
 * readers and writers that used the old value, including data already saved under it.
 */
package chat.see.android.application;

public class Constants {
    public static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";

    public static final String CAM_DYNAMIC_RESIZE_ON_CONVERSATION = "CAM_DYNAMIC_RESIZE_ON_CONVERSATION";

    public static final String ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION = "ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION";

    public static final String SCREEN_SIZE_ADJUSTED = "SCREEN_SIZE_ADJUSTED";

    /**
     * Declared without a unit; for comparison, CommonMethods.convertFileSizeUnit turns bytes into
     * whole mebibytes.
     */
    public static final int MAX_MEDIA_FILE_SIZE = 25;

    public static final String STATE_STORE_PHONE_NO = "chat.see.android.STATE_STORE_PHONE_NO";

    public static final String STATE_STORE_IS_EXISTING_USER = "chat.see.android.STATE_STORE_IS_EXISTING_USER";

    public static final String STATE_STORE_PASSWORD = "chat.see.android.STATE_STORE_PASSWORD";

    /**
     * Many values below differ from their constant names by the chat.see.android prefix, so search
     * by the value when tracing where a stored or sent string comes from.
     */
    public static final String NEW_MESSAGE = "chat.see.android.NEW_MESSAGE_RECEIVED";

    public static final String NEW_TIME_STAMP_MESSAGE = "chat.see.android.NEW_TIME_STAMP_MESSAGE";

    public static final String NEW_MESSAGE_WITH_MEDIA = "chat.see.android.NEW_MESSAGE_RECEIVED_WITH_MEDIA";

    public static final String LANGUAGE_SELECTED = "chat.see.android.LANGUAGE_SELECTED";

    public static final String MESSAGE_STATUS_CHANGED = "chat.see.android.action.MESSAGE_STATUS_CHANGED";

    public static final String PREFER_AUTO_DELETE_MEDIA = "chat.see.android.PREFER_AUTO_DELETE_MEDIA";

    public static final String PREFER_SHOW_NOTIFICATIONS = "chat.see.android.PREFER_SHOW_NOTIFICATIONS";

    public static final String PROFILE_UPDATED = "chat.see.android.PROFILE_UPDATED";

    public static final String CURRENT_LOCATION_FOUND = "chat.see.android.CURRENT_LOCATION_FOUND";
    public static final String LOCATION_ENABLED = "chat.see.android.LOCATION_ENABLED";
    public static final String LOCATION_DISABLED = "chat.see.android.LOCATION_DISABLED";

    /**
     * These two are bare lowercase strings used as preference keys; the stored name and code must
     * stay in step because setLanguage writes both together.
     */
    public static final String SELECTED_LANGUAGE = "selected_language";
    public static final String CURRENT_LANGUAGE_CODE = "current_language_code";

    public static final String CURRENT_USER_STATUS = "chat.see.android.CURRENT_USER_STATUS";
    public static final String LOGGED_IN_USER_NAME = "LOGGED_IN_USER_NAME";
    public static final String LOGGED_IN_USER_EMAIL = "LOGGED_IN_USER_EMAIL";
}
