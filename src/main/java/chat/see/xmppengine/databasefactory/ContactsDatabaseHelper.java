/*
 * Stores and reads contacts for the rest of the engine by wrapping one ContactsDatabase. It turns
 * XmppUser fields or single column values into ContentValues, chooses between insert and update by
 * checking whether the jid already exists, and passes reads through unchanged. Successful
 * addContact and clearUnread calls send a local CONTACTS_TABLE_UPDATED broadcast using
 * SeeChatEngine.context, so that context must be set before either method runs. getInstance hands
 * out a static instance, but the public constructor also allows separate instances.
 */
package chat.see.xmppengine.databasefactory;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.pojo.User.XmppUser;

import java.util.ArrayList;

/**
 * ContactsDatabaseHelper is a helper class that assists processed user and combined data and
 * store in proper format in the contacts database, combined data
 * can be anything like users location, profile pic url and unread content and
 * store it with user's jid
 *
 */
public class ContactsDatabaseHelper {

    private static final String TAG = ContactsDatabaseHelper.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call and then kept in this static field.
     */
    private static ContactsDatabaseHelper contactsDatabaseHelper = null;
    /**
     * Each helper owns its own ContactsDatabase, created in the constructor.
     */
    private final ContactsDatabase contactsDatabase;

    public ContactsDatabaseHelper() {
        super();
        contactsDatabase = new ContactsDatabase();
    }

    public static ContactsDatabaseHelper getInstance() {
        if (contactsDatabaseHelper == null) {
            contactsDatabaseHelper = new ContactsDatabaseHelper();
        }
        return contactsDatabaseHelper;
    }

    /*
     *   addContact will insert/update an user entry into contacts database
     *
     */
    public boolean addContact(XmppUser xmppUser, int contactType) {

        // All mapped XmppUser fields go into one bundle, along with the caller's contactType.
        // Nothing here writes the unseen count or the last time stamp, so an update leaves those
        // columns unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        xmppUser.contactJid);
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        xmppUser.contactUserJid);
        contentValues.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME,
                xmppUser.userName);
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_EMAIL,
                        xmppUser.userEmail);
        contentValues.put(ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL,
                xmppUser.userImageUrl);
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER,
                        xmppUser.userPhoneNumber);
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION,
                        xmppUser.userLocation);
        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE,
                        xmppUser.userWebsite);

        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,
                        contactType);

        contentValues
                .put(ContactReaderContract.ContactEntry.COLUMN_SYNC_ID,
                        xmppUser.syncId);

        boolean result = false;
        // The broadcast goes out only when the insert or update reports success, and the return
        // value follows that result.
        if (addOrUpdate(contentValues, xmppUser.contactJid)) {
            LocalBroadcastManager.getInstance(SeeChatEngine.context).
                    sendBroadcast(new Intent(Constants.CONTACTS_TABLE_UPDATED));
            result = true;
        }

        return result;
    }

    /*
    Not implemented; always returns false.
     */

    public boolean updateAllBusinessContacts() {
        return false;
    }

    /*
     *  addOrUpdate, an helper method which executes update/ insert
     *  for a table in database, method takes jid and
     *  content values as arguments
     *  the entire bundle will be updated to database
     *
     */

    public boolean addOrUpdate(ContentValues contentValues, String jid) {

        // A null jid skips the lookup and always inserts. containsContact needs exactly one
        // existing row, so a jid with zero rows or with two rows also takes the insert branch and
        // adds another row.
        if(jid != null && contactsDatabase.containsContact(jid)){
            return contactsDatabase.updateContact(contentValues, jid);
        }else
            return contactsDatabase.insertContact(contentValues);

    }

    /*
     *  update, an helper method which executes updates a particular column
     *  method takes column name, its value and user's jid as argument
     *  column name will be updated with new value for user's jid enteries
     *  in contacts table
     *
     */

    public boolean update(String columnName, String columnVal, String userId) {
        // Updates a single column by contact_jid; the value is always stored as a String, whatever
        // the column.
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnName, columnVal);

        return contactsDatabase.updateContact(contentValues, userId);
    }

    /**
     * Passes through to the update keyed on contact_sync_id; true only when exactly one row had
     * that sync id.
     */
    public boolean synUpdate(ContentValues linkContentValues, String linkJid){
        return contactsDatabase.syncUpdateContact(linkContentValues, linkJid);

    }

    public boolean containsContact(String contactId) {
        return contactsDatabase.containsContact(contactId);
    }

    public String containsContactAsBusiness(String contactId) {
        return contactsDatabase.containsContactAsBusiness(contactId);
    }
    /*
        deleteContact removes the entry for the given jid if it exists
     */

    public boolean deleteContact(String userId) {

        // Because of the existence check, a missing jid returns false without any delete being
        // issued.
        if (contactsDatabase.containsContact(userId)) {
            return contactsDatabase.deleteContact(userId);
        }
        return false;
    }


    /**
     * Returns -1 for a jid with no row, as ContactsDatabase.getUnreadMessageCount does.
     */
    private int getCurrentUnreadMessagesCount(String userId) {

        // get current unread message count;
        return contactsDatabase.getUnreadMessageCount(userId);

    }

    /*
    This method will reset/clear the unreadMessageCount to 0
     for given contact Id i.e(Jid)
     */

    public void clearUnread(String contactId) {
        ContentValues contentValues = new ContentValues();
        // Zero is written even if the count is already zero, and the broadcast fires whenever
        // exactly one row matched.
        contentValues.put(ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT, 0);
        if (contactsDatabase.updateContact(contentValues, contactId))
            LocalBroadcastManager.getInstance(SeeChatEngine.context).
                    sendBroadcast(new Intent(Constants.CONTACTS_TABLE_UPDATED));
    }

    public XmppUser getUserDetails(
            String currentChatUserID){
        // Never returns null: an unknown jid yields a placeholder XmppUser that carries just that
        // jid.
        return contactsDatabase.getDetails(currentChatUserID);
    }


    public ArrayList<String> getAllGroupJoined(){
        return contactsDatabase.getAllGroups();
    }


    public long getLastMessageTimeStamp(String userId) {
        // Returns 0 when the jid has no row.
        return contactsDatabase.getLastMessageTimeStamp(userId);
    }

    public boolean deleteGroup(String currentGroupId) {
        return contactsDatabase.deleteGroup(currentGroupId);
    }

    public void upDateMe() {
        ContentValues contentValues = new ContentValues();
        // Sets the name to "You" on the rows whose phone equals
        // SeeChatEngine.loggedInUserPhoneNumber; the boolean result is dropped and no broadcast is
        // sent.
        contentValues.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME, "You");
        contactsDatabase.updateContactWithPhoneNumber(contentValues,
                SeeChatEngine.loggedInUserPhoneNumber);

    }

    /**
     * The third argument is matched against user_phone_number, not contact_jid; true only when
     * exactly one row matches.
     */
    public boolean UpdateContactWithPhoneNumber(String columnName, String columnVal, String userId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnName, columnVal);
        return contactsDatabase.updateContactWithPhoneNumber(contentValues,userId);
    }

    public ArrayList<XmppUser> getAllEnterpriseContacts(){
        return contactsDatabase.getAllEnterpriseContacts();
    }

    public ArrayList<XmppUser> getAllUserContacts(){
        return contactsDatabase.getAllUserContacts();
    }
    public ArrayList<XmppUser> getContacts(int contactType){
        return contactsDatabase.getContacts(contactType);
    }

    public void addEnterPriseUser(XmppUser xmppUser){
        // Inserts only when the jid is not present exactly once. Unlike addContact, it writes no
        // group jid or sync id and sends no broadcast.
        if(!contactsDatabase.containsContact(xmppUser.contactJid)){
            ContentValues values = new ContentValues();
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID, xmppUser.contactJid);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME, xmppUser.userName);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_EMAIL, xmppUser.userEmail);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL, xmppUser.userImageUrl);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER, xmppUser.userPhoneNumber);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION, xmppUser.userLocation);
            values.put(ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE, xmppUser.userWebsite);
            // The type is fixed at 703, which containsContactAsBusiness leaves out of its lookup.
            values.put(ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE, Constants.CONTACT_TYPE_ENTERPRISE_LOGIN_USER);
            contactsDatabase.insertContact(values);
        }
    }

    public void deleteAllEnterpriseGroup(String currentEnterprise) {
        // Deletes all rows of any type whose contact_group_jid equals the given id.
        contactsDatabase.deleteAllGroup(currentEnterprise);
    }


    public ArrayList<String> getEnterpriseTypeGroups() {
        return contactsDatabase.getEnterpriseTypeGroups();
    }
}
