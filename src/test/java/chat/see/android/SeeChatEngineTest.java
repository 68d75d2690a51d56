/*
 * Checks three SeeChatEngine operations for a user who is already signed up in mode 5000: logging
 * out, building the name-update URL, and switching between business and user mode. The base
 * class's @Before runs first and resets the app, the statics and the databases. Then signUp writes
 * the signed-up preferences and restarts the engine, so each test starts logged in as Ann. Each
 * test launches ChatHomeActivity and passes it to an engine call. It then uses startNext to build
 * whatever that call started and checks what the restarted home shows.
 */
package chat.see.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.SplashFragment;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.databasefactory.DatabaseOpenHelper;
import chat.see.xmppengine.databasefactory.MessageReaderContract.MessageEntry;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.pojo.User.EnterpriseSwitchResponse;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import static chat.see.xmppengine.application.HelperMethods.getStringPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeeChatEngineTest extends SeeChatTestBase {
    /**
     * Prefix of the preference keys that resetPreferenceData stores the chosen enterprise under;
     * the test reads the four values back through getStringPreference with it.
     */
    private static final String PREFIX = "chat.see.android.LOGGED_IN_";

    @Before
    public void signUp() {
        // Mode 5000 is what the last assert of the mode-switch test expects the engine to hold
        // again after returning to user mode.
        signedUp("+15550200", "Ann", 5000);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not in the current layout.
     */
    private static String text(ChatHomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void logOutClearsPreferencesContactsAndMessagesAndRestartsAtTheSplash() {
        // One contact and one message are seeded, so the counts of zero after logOut prove both
        // tables were emptied rather than started empty.
        ContactsDatabaseHelper.getInstance().addContact(ContactsStoreTest.contact("shop@groups", "Shop", null), 702);
        // A second helper on the same database file lets the test insert a message row directly
        // and later count rows in both tables.
        SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
        ContentValues message = new ContentValues();
        message.put(MessageEntry.COLUMN_NAME_CONTACT_JID, "shop@groups");
        message.put(MessageEntry.COLUMN_NAME_FROM_ME, true);
        message.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE, 1);
        db.insert(DatabaseOpenHelper.MESSAGES_TABLE_NAME, null, message);
        // logOut needs a live activity, because it starts the next screen from it.
        ChatHomeActivity home = launch().get();

        SeeChatEngine.getInstance().logOut(home);

        // Every key in the shared preference file must be gone, including the ones signedUp wrote.
        assertTrue(app.getSharedPreferences("see_chat_shared_preference", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, DatabaseOpenHelper.CONTACTS_TABLE_NAME));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, DatabaseOpenHelper.MESSAGES_TABLE_NAME));
        // Clear-task plus new-task means the restart leaves no screen of the logged-out user on
        // the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                shadowOf(home).peekNextStartedActivity().getFlags());
        // With the preferences cleared, the new home behaves as for a user who never signed up and
        // shows the splash.
        ChatHomeActivity next = startNext(home, ChatHomeActivity.class);
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.chat_home_container) instanceof SplashFragment);
    }

    @Test
    public void nameUpdateUrlCarriesTheNameAndNumberEncoded() {
        // Space becomes %20 rather than +, & becomes %26 and the number's leading + becomes %2B,
        // so "Ada & Bo" cannot split into an extra parameter or turn into a space.
        assertTrue(Endpoints.updateUserName("token", "Ada & Bo", "+15550200")
                .endsWith("?access_token=token&newname=Ada%20%26%20Bo&phone_number=%2B15550200"));
    }

    @Test
    public void switchingModeStoresItAndRestartsHomeInThatMode() {
        // Gson accepts this single-quoted JSON. The first entry has all four fields and the second
        // lacks image_url; the asserts below expect only the first entry to be stored.
        EnterpriseSwitchResponse data = new Gson().fromJson("{'body':["
                + "{'enterprise':{'name':'Shop','image_url':'http://img/shop','xmpp_id':'shop@groups'},'role':'agent'},"
                + "{'enterprise':{'name':'Other','xmpp_id':'other@groups'},'role':'owner'}]}", EnterpriseSwitchResponse.class);
        ChatHomeActivity home = launch().get();
        // Before any switch, the toolbar shows the user-mode title.
        assertEquals(home.getString(R.string.my_directory), text(home, R.id.toolBarTitle));

        SeeChatEngine.getInstance().resetPreferenceData(data);
        // The four values are joined with single spaces into one string; a missing key would read
        // as "" and leave a doubled space, failing the comparison.
        assertEquals("Shop http://img/shop shop@groups agent", getStringPreference(PREFIX + "ENTERPRISE_USER_NAME", "")
                + " " + getStringPreference(PREFIX + "ENTERPRISE_IMAGE_URL", "") + " "
                + getStringPreference(PREFIX + "ENTERPRISE_XMPP_ID", "") + " " + getStringPreference(PREFIX + "ENTERPRISE_ROLE", ""));

        // The switch starts a new home; startNext fails unless that started activity is
        // ChatHomeActivity.
        SeeChatEngine.getInstance().switchToBusinessMode(home, data);
        ChatHomeActivity business = startNext(home, ChatHomeActivity.class);
        assertEquals(business.getString(R.string.my_clients), text(business, R.id.toolBarTitle));
        // In business mode the side navigation shows the enterprise name from the first entry
        // instead of the user's name Ann.
        assertEquals("Shop", text(business, R.id.side_nav_user_profile_user_name));

        SeeChatEngine.getInstance().switchToUserMode(business);
        ChatHomeActivity user = startNext(business, ChatHomeActivity.class);
        assertEquals(user.getString(R.string.my_directory), text(user, R.id.toolBarTitle));
        // Going back to user mode restores the mode signedUp stored, read here from the engine's
        // static field.
        assertEquals(5000, SeeChatEngine.loggedInMode);
    }
}
