/*
 * Exercises the shared ContactsDatabaseHelper instance: each test adds XmppUser rows built by
 * contact, then checks lookups, writes and deletes, while a local receiver counts
 * CONTACTS_TABLE_UPDATED broadcasts in mUpdates. Writes keyed by phone number or sync id return
 * false when two rows match and true when one does, and a lookup of an unknown jid returns a user
 * holding only that jid. One test reads the store through the home drawer and a profile screen.
 */
package chat.see.android;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.SettingsActivity;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.databasefactory.ContactReaderContract.ContactEntry;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.pojo.User.XmppUser;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsStoreTest extends SeeChatTestBase {
    private ContactsDatabaseHelper mStore;
    private int mUpdates;

    static XmppUser contact(String jid, String name, String groupJid) {
        XmppUser user = new XmppUser();
        user.contactJid = jid;
        user.userName = name;
        user.contactUserJid = user.syncId = groupJid;
        user.userLocation = name + " Street";
        user.userWebsite = "http://" + jid.split("@")[0] + ".example";
        return user;
    }

    private static String names(List<XmppUser> users) {
        List<String> names = new ArrayList<>();
        for (XmppUser user : users) {
            names.add(user.userName);
        }
        return names.toString();
    }

    @Before
    public void openStore() throws Exception {
        mStore = ContactsDatabaseHelper.getInstance();
        // The receiver is registered per test and only increments mUpdates, so the count covers
        // the broadcasts sent after openStore.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mUpdates++;
            }
        }, new IntentFilter(Constants.CONTACTS_TABLE_UPDATED));
    }

    @Test
    public void storeAddsUpdatesFindsClearsAndDeletesContacts() {
        XmppUser shop = contact("shop@groups", "Shop", "agent@shop");
        assertTrue(mStore.addContact(shop, 702));
        shop.userName = "Shop Ltd";
        // Adding the same jid a second time still returns true and replaces the name, as the
        // lookup below shows.
        assertTrue(mStore.addContact(shop, 702));
        assertTrue(mStore.addContact(contact("ann@chat", "Ann", null), 701));

        assertTrue(mStore.containsContact("shop@groups"));
        assertEquals("Shop Ltd", mStore.getUserDetails("shop@groups").userName);
        // The agent jid passed as the third contact argument maps back to the contact's own jid.
        assertEquals("shop@groups", mStore.containsContactAsBusiness("agent@shop"));
        // getContacts filters on the number passed to addContact, so 702 returns only the shop,
        // and getAllUserContacts returns only Ann, who was added with 701.
        assertEquals("[Shop Ltd]", names(mStore.getContacts(702)));
        assertEquals("[Ann]", names(mStore.getAllUserContacts()));

        mStore.update(ContactEntry.COLUMN_NAME_UNSEEN_MESSAGE_COUNT, "4", "shop@groups");
        assertEquals(4, mStore.getUserDetails("shop@groups").userUnreadMessagesCount);
        mStore.clearUnread("shop@groups");
        assertEquals(0, mStore.getUserDetails("shop@groups").userUnreadMessagesCount);
        // Local broadcasts arrive through the main looper, so it is idled before the notices are
        // counted.
        idleFor(0);
        assertEquals(4, mUpdates);

        assertTrue(mStore.deleteContact("shop@groups"));
        assertFalse(mStore.containsContact("shop@groups"));
        // After the delete, Ann's jid is the only one left in the joined list.
        assertEquals("[ann@chat]", mStore.getAllGroupJoined().toString());
    }

    @Test
    public void drawerAndProfileShowWhatTheStoreHolds() throws Exception {
        signedUp("+15550100", "Ann", 5000);
        // The signed-up user's own jid is the phone number, "@", then SERVICE_NAME; the drawer
        // link must start SettingsActivity with exactly this jid.
        String me = "+15550100@" + XmppConnectionDetails.SERVICE_NAME;
        ContactsDatabaseHelper.getInstance().addContact(contact(me, "Ann In Store", null), 701);
        ContactsDatabaseHelper.getInstance().addContact(contact("shop@groups", "Shop", "agent@shop"), 702);

        ChatHomeActivity home = launch().get();
        home.findViewById(R.id.side_nav_user_profile_link).performClick();
        assertEquals(me, shadowOf(home).getNextStartedActivity().getStringExtra(SettingsActivity.PROFILE_VIEW_USER_ID));

        // Opens the shop's profile straight from an intent and expects the name, location and
        // website that contact set to appear among the visible texts.
        Intent shopProfile = new Intent(app, SettingsActivity.class).putExtra(SettingsActivity.MENU_ACTION, 1)
                .putExtra("is_editable", false).putExtra(SettingsActivity.PROFILE_VIEW_USER_ID, "shop@groups");
        List<String> texts = visibleTexts(Robolectric.buildActivity(SettingsActivity.class, shopProfile).setup()
                .get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Shop", "Shop Street", "http://shop.example")));
    }

    @Test
    public void writesAndLookupsHoldOnlyForExactlyOneRow() {
        XmppUser first = contact("a@chat", "A", "agent@shop");
        XmppUser second = contact("b@chat", "B", "agent@shop");
        // Both rows share this phone number and also the agent jid given as their group jid.
        first.userPhoneNumber = second.userPhoneNumber = "+1555";
        mStore.addContact(first, 703);
        mStore.addContact(second, 703);
        ContentValues site = new ContentValues();
        site.put(ContactEntry.COLUMN_NAME_USER_WEBSITE, "http://new.example");

        // Two rows share the phone and the sync id: both change, yet neither write counts.
        assertFalse(mStore.UpdateContactWithPhoneNumber(ContactEntry.COLUMN_NAME_USER_NAME, "You", "+1555"));
        assertFalse(mStore.synUpdate(site, "agent@shop"));
        assertEquals("[You, You]", names(mStore.getContacts(703)));
        assertEquals("http://new.example", mStore.getUserDetails("b@chat").userWebsite);
        // The business lookup skips the enterprise login user's rows.
        assertNull(mStore.containsContactAsBusiness("agent@shop"));

        // With b@chat gone, only one row matches, so the same two writes now return true.
        assertTrue(mStore.deleteGroup("b@chat"));
        assertTrue(mStore.UpdateContactWithPhoneNumber(ContactEntry.COLUMN_NAME_USER_NAME, "Me", "+1555"));
        assertTrue(mStore.synUpdate(site, "agent@shop"));

        // No row: nothing counts, no update is told, and an unknown contact reads as just its jid.
        assertFalse(mStore.update(ContactEntry.COLUMN_NAME_USER_NAME, "C", "c@chat"));
        assertFalse(mStore.deleteContact("c@chat"));
        assertFalse(mStore.deleteGroup("c@chat"));
        idleFor(0);
        // Broadcasts from the earlier writes are drained and the count reset, so only clearUnread
        // on an absent jid is measured.
        mUpdates = 0;
        mStore.clearUnread("c@chat");
        idleFor(0);
        assertEquals(0, mUpdates);
        assertEquals("c@chat", mStore.getUserDetails("c@chat").contactJid);
        assertNull(mStore.getUserDetails("c@chat").userName);
    }
}
