/*
 * Reads and writes rows of the contacts table, keyed mainly by contact_jid, through two handles
 * inherited from MainDatabase: database for update, insert and delete, and databaseRO for queries.
 * The update methods and the single-row deletes report success only when exactly one row changed,
 * and the existence checks only when exactly one row matched. The list queries filter on
 * contact_type using the Constants codes and order by last_message_time_stamp, newest first. They
 * turn each row into an XmppUser through the shared addNewUser mapper, so their projections must
 * include every column it reads. Every query method closes its cursor before returning.
 */
package chat.see.xmppengine.databasefactory;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.pojo.User.XmppUser;

import java.util.ArrayList;

public class ContactsDatabase extends MainDatabase {

    /**
     * Name of the one table that every query and write here targets.
     */
    private static final String TABLE_NAME = "contacts";


    /**
     * The constructor is package-private, so only code in this package can create an instance;
     * ContactsDatabaseHelper builds one per helper instance.
     */
    ContactsDatabase() {

    }


    /**
     * Updates the row whose contact_jid equals userId. Returns true only if exactly one row
     * changed, so both no match and duplicate matches give false, even though duplicate rows are
     * still updated.
     */
    public boolean updateContact(ContentValues contentValues, String userId) {
        int ret = database.update(TABLE_NAME, contentValues,
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(userId)});

        if (ret == 1) {
            return true;
        }
        return false;
    }


    /**
     * Follows the same exactly-one-row rule as updateContact but matches on user_phone_number. If
     * two rows share a number, both are updated and the result is false.
     */
    public boolean updateContactWithPhoneNumber(ContentValues contentValues, String phoneNumber) {
        int ret = database.update(TABLE_NAME, contentValues,
                ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER + "=?",
                new String[]{String.valueOf(phoneNumber)});
        if (ret == 1) {
            return true;
        }
        return false;
    }


    /**
     * The insert call returns the new row id, with -1 meaning failure; that case is mapped to
     * false here.
     */
    public boolean insertContact(ContentValues contentValues) {
        long l = database.insert(TABLE_NAME, null,
                contentValues);
        if (l != -1) {
            return true;
        }
        return false;
    }


    /**
     * Deletes by contact_jid and returns true only when exactly one row was deleted.
     */
    public boolean deleteContact(String userId) {
        int ret = database.delete(TABLE_NAME,
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(userId)});
        if (ret == 1) {
            return true;
        }
        return false;
    }


    /**
     * Only the phone column is projected because just the row count matters. The result is true
     * for exactly one match, so an absent jid and a jid stored twice both give false.
     */
    public boolean containsContact(String userId) {
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER},
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );

        // The count is read before close because the cursor cannot be used after it is closed.
        boolean b = c.getCount() == 1;
        c.close();
        return b;
    }


    /**
     * Same as containsContact but keyed on phone number, with the same exactly-one-match rule.
     */
    public boolean containsContactWithPhone(String phoneNumber) {
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER},
                ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER + "=?",
                new String[]{String.valueOf(phoneNumber)},
                null,
                null,
                null
        );

        boolean b = c.getCount() == 1;
        c.close();
        return b;
    }


    /**
     * Returns unseen_message_count for the jid, or -1 when no row exists, which separates a
     * missing contact from a contact with zero unread.
     */
    public int getUnreadMessageCount(String userId) {
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT},
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );

        int i;
        if (c.getCount() < 1) {
            i = -1;
        } else {
            // Column 0 is the only projected column, the unseen count; when several rows match,
            // the first one is used.
            c.moveToFirst();
            i = c.getInt(0);
        }

        c.close();
        return i;
    }


    /**
     * Looks up a full contact by jid. When nothing matches, it returns a new XmppUser rather than
     * null, so callers always get an object.
     */
    public XmppUser getDetails(String currentChatUserID) {
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        ContactReaderContract.ContactEntry.COLUMN_SYNC_ID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_STATUS,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_EMAIL,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE,
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,
                },
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(currentChatUserID)},
                null,
                null,
                null
        );
        XmppUser xmppUser;
        if (c.moveToFirst()){
            xmppUser = addNewUser(c);
        }else{
            // The placeholder keeps the requested jid; every other field keeps whatever XmppUser's
            // constructor sets.
            xmppUser = new XmppUser();
            xmppUser.contactJid = currentChatUserID;
        }

        c.close();
        return xmppUser;
    }




    /**
     * The query has no selection, so the list holds the contact_jid of every row in the table,
     * whatever its type, in the order the database returns them.
     */
    public ArrayList<String> getAllGroups() {
        ArrayList<String> joinedGroupIds = new ArrayList<>();
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,
                },
                null,
                null,
                null,
                null,
                null
        );

        // The loop runs by row count after moveToFirst. With zero rows it never runs, so the false
        // result of moveToFirst on an empty cursor is never acted on.
        int rowCount = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            joinedGroupIds.add(c.getString(c.getColumnIndex(ContactReaderContract.ContactEntry
                    .COLUMN_NAME_CONTACT_JID)));
            c.moveToNext();
        }

        c.close();
        return joinedGroupIds;
    }

    /**
     * Reads last_message_time_stamp for the jid and returns 0 when no row exists; the DESC
     * ordering means the largest value wins if the jid appears more than once.
     */
    public long getLastMessageTimeStamp(String userId) {
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{ContactReaderContract.ContactEntry.
                        COLUMN_NAME_LAST_MESSAGE_TIME_STAMP},
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP + " DESC"
        );

        long timeStamp = 0;

        if (c.moveToFirst()){
            timeStamp = c
                .getLong(c.getColumnIndex(ContactReaderContract.ContactEntry
                        .COLUMN_NAME_LAST_MESSAGE_TIME_STAMP));
        }
        c.close();
        return timeStamp;
    }

    /**
     * Deletes by contact_jid, the same way deleteContact does, for group entries; true only when
     * exactly one row was deleted.
     */
    public boolean deleteGroup(String currentGroupId) {

        int ret = database.delete(TABLE_NAME,
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID + "=?",
                new String[]{String.valueOf(currentGroupId)});
        if (ret == 1) {
            return true;
        }
        return false;
    }

    /**
     * Enterprise contacts are rows with contact_type 702, listed newest last message first, each
     * mapped by addNewUser.
     */
    public ArrayList<XmppUser> getAllEnterpriseContacts() {

        ArrayList<XmppUser> chatHeadDetails = new ArrayList<>();


        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_STATUS,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_IS_KNOWN_CONTACT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE,
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,
                        ContactReaderContract.ContactEntry.COLUMN_SYNC_ID,

                },
                ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE + "='" +
                        Constants.CONTACT_TYPE_ENTERPRISE + "'",
                null,
                null,
                null,
                ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP +
                        " DESC"
        );

        // The cursor already comes sorted newest first, and rows are appended in cursor order, so
        // the list keeps that order.
        int rowCount = c.getCount();
        c.moveToFirst();

        for (int i = 0; i < rowCount; i++) {
            XmppUser xmppUser = addNewUser(c);
            chatHeadDetails.add(xmppUser);
            c.moveToNext();
        }

        c.close();
        return chatHeadDetails;
    }

    /**
     * Maps the current cursor row into a new XmppUser without moving the cursor. Each column is
     * looked up by name, so every caller's projection must include all ten columns read here, or
     * getColumnIndex returns -1.
     */
    private XmppUser addNewUser(Cursor c) {
        XmppUser xmppUser = new XmppUser();

        xmppUser.userName =
                c.getString(c
                        .getColumnIndex(ContactReaderContract
                                .ContactEntry.COLUMN_NAME_USER_NAME));
        xmppUser.contactJid = c
                .getString(c.getColumnIndex(
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID));
        xmppUser.userLocation =
                c.getString(c
                        .getColumnIndex(ContactReaderContract
                                .ContactEntry.COLUMN_NAME_USER_LOCATION));
        xmppUser.userImageUrl =
                c.getString(c
                        .getColumnIndex(ContactReaderContract
                                .ContactEntry.COLUMN_NAME_PROFILE_PIC_URL));
        xmppUser.userUnreadMessagesCount =
                c.getInt(c
                        .getColumnIndex(ContactReaderContract
                                .ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT));
        xmppUser.userWebsite =
                c.getString(c
                        .getColumnIndex(ContactReaderContract
                                .ContactEntry.COLUMN_NAME_USER_WEBSITE));
        xmppUser.userPhoneNumber =
                c.getString(c
                        .getColumnIndex(ContactReaderContract.ContactEntry
                                .COLUMN_NAME_PHONE_NUMBER));
        // contact_group_jid is stored in contactUserJid, the same pairing addContact uses when it
        // writes.
        xmppUser.contactUserJid =
                c.getString(c
                        .getColumnIndex(ContactReaderContract.ContactEntry
                                .COLUMN_NAME_CONTACT_GROUP_JID));
        xmppUser.syncId =
                c.getString(c
                        .getColumnIndex(ContactReaderContract.ContactEntry
                                .COLUMN_SYNC_ID));
        // contact_type is read as an int, matching the int that addContact and addEnterPriseUser
        // put into that column.
        xmppUser.contactType =
                c.getInt(c
                        .getColumnIndex(ContactReaderContract.ContactEntry
                                .COLUMN_CONTACT_TYPE));
        return xmppUser;
    }

    /**
     * Same as getAllEnterpriseContacts but selects contact_type 701.
     */
    public ArrayList<XmppUser> getAllUserContacts() {
        ArrayList<XmppUser> chatHeadDetails = new ArrayList<>();
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER,
                        ContactReaderContract.ContactEntry.COLUMN_SYNC_ID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_STATUS,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_IS_KNOWN_CONTACT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE,
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,


                },
                ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE + "='" +
                        Constants.CONTACT_TYPE_USER + "'",
                null,
                null,
                null,
                ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP +
                        " DESC"
        );
        int rowCount = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            XmppUser xmppUser = addNewUser(c);
            chatHeadDetails.add(xmppUser);
            c.moveToNext();
        }

        c.close();
        return chatHeadDetails;

    }

    /**
     * General form of the two typed lists: contactType is placed into the selection text, so
     * getContacts(702) returns the same rows, in the same order, as getAllEnterpriseContacts.
     */
    public ArrayList<XmppUser> getContacts(int contactType) {
        ArrayList<XmppUser> chatHeadDetails = new ArrayList<>();
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PHONE_NUMBER,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_NAME,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_STATUS,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_PROFILE_PIC_URL,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_IS_KNOWN_CONTACT,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_LOCATION,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_USER_WEBSITE,
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE,
                        ContactReaderContract.ContactEntry.COLUMN_SYNC_ID

                },
                ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE + "='" + contactType + "'",
                null,
                null,
                null,
                ContactReaderContract.ContactEntry.COLUMN_NAME_LAST_MESSAGE_TIME_STAMP +
                        " DESC"
        );

        int rowCount = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            XmppUser xmppUser = addNewUser(c);
            chatHeadDetails.add(xmppUser);
            c.moveToNext();
        }

        c.close();
        return chatHeadDetails;

    }

    /**
     * Finds a row whose contact_group_jid equals contactId and whose type is not 703, and returns
     * that row's contact_jid, or null if there is none; with several matches the first row is
     * used. For example, a 702 row with group jid g and jid j gives j for contactId g, while a 703
     * row alone gives null.
     */
    public String containsContactAsBusiness(String contactId) {

        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID},
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID+ "=? AND "+
                        ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE+ " <> '" +
                        Constants.CONTACT_TYPE_ENTERPRISE_LOGIN_USER+"'"
                ,
                new String[]{String.valueOf(contactId)},
                null,
                null,
                null
        );

        // Starts as null so an empty cursor yields null; column 0 is the projected contact_jid.
        String contactJid = null;
        if (c.moveToFirst()){
           contactJid = c.getString(0);
        }

        c.close();
        return contactJid;
    }


    /**
     * Updates by contact_sync_id instead of jid, with the same exactly-one-row rule for the
     * result.
     */
    public boolean syncUpdateContact(ContentValues contentValues, String linkJid) {
        int ret = database.update(TABLE_NAME, contentValues,
                ContactReaderContract.ContactEntry.COLUMN_SYNC_ID + "=?",
                new String[]{String.valueOf(linkJid)});

        if (ret == 1) {
            return true;
        }
        return false;

    }

    /**
     * Removes every row of any type whose contact_group_jid equals enterpriseId.
     */
    public void deleteAllGroup(String enterpriseId) {

        int deletedCount = database.delete(TABLE_NAME,
                ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID + "=?",
                new String[]{String.valueOf(enterpriseId)});

        // The deleted count only goes to the log; callers get nothing back.
        Log.i("Deleting ", "Count: " + deletedCount + " jid " + enterpriseId);
    }


    /**
     * Like getAllGroups, but limited to rows with contact_type 702.
     */
    public ArrayList<String> getEnterpriseTypeGroups() {
        ArrayList<String> joinedGroupIds = new ArrayList<>();
        Cursor c = databaseRO.query(
                TABLE_NAME,
                new String[]{
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_JID,
                        ContactReaderContract.ContactEntry.COLUMN_NAME_CONTACT_GROUP_JID,
                },
                ContactReaderContract.ContactEntry.COLUMN_CONTACT_TYPE+ "='" +
                        Constants.CONTACT_TYPE_ENTERPRISE+"'",
                null,
                null,
                null,
                null
        );

        int rowCount = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            joinedGroupIds.add(c.getString(c.getColumnIndex(ContactReaderContract.ContactEntry
                    .COLUMN_NAME_CONTACT_JID)));
            c.moveToNext();
        }

        c.close();
        return joinedGroupIds;
    }
}
