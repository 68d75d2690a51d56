/*
 * Drives two broadcast receivers through real system broadcasts. connectivityBroadcast installs a
 * Wi-Fi network in the given state as the active one, sends CONNECTIVITY_ACTION and idles the main
 * looper so the receiver runs before the engine's online flag is checked. The second test sends a
 * new-message broadcast and reads the notification it produces.
 */
package chat.see.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import chat.see.xmppengine.SeeChatEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends SeeChatTestBase {

    private void connectivityBroadcast(NetworkInfo.DetailedState state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to State.CONNECTED; any other detailed state is reported as
        // CONNECTING, which must leave the engine offline.
        NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        // Robolectric's network has no type name; a device's always has one.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers registered on the app run on the main looper, so it is idled before the result
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastSetsTheEnginesOnlineFlag() {
        connectivityBroadcast(NetworkInfo.DetailedState.CONNECTING);
        assertFalse(SeeChatEngine.isConnectedToInternet);
        connectivityBroadcast(NetworkInfo.DetailedState.CONNECTED);
        assertTrue(SeeChatEngine.isConnectedToInternet);
    }

    @Test
    public void newMessageBroadcastBecomesTheNotification() {
        // The sender and body extras are joined with a space into the notification text.
        app.sendBroadcast(new Intent("chat.see.android.NEW_MESSAGE_RECEIVED")
                .putExtra("messageFrom", "Ann").putExtra("messageBody", "Are you open?"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification is read by id 1, the only one posted.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("New Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann Are you open?", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
