/*
 * Checks a first launch with nothing stored. Home shows the app name on the splash, and after 3 s
 * of main-looper time it finishes and starts LoginActivity. That screen's country spinner then
 * fills with the server's list, with the first country and its dial code selected.
 */
package chat.see.android;

import android.widget.Spinner;
import android.widget.TextView;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.LoginActivity;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends SeeChatTestBase {

    @Test
    public void launchShowsSplashThenRegistrationWithTheServersCountries() {
        ChatHomeActivity home = launch().get();
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains(home.getString(R.string.app_name)));

        idleFor(3000);
        assertTrue(home.isFinishing());
        LoginActivity login = startNext(home, LoginActivity.class);
        final Spinner countries = (Spinner) login.findViewById(R.id.country_name_spinner);
        waitUntil(() -> countries.getAdapter() != null);

        JsonObject first = api.countries().get(0).getAsJsonObject();
        // The spinner must hold every country the server sends, and its default selection must be
        // the server's first entry.
        assertEquals(api.countries().size(), countries.getAdapter().getCount());
        assertEquals(first.get("name").getAsString(), countries.getSelectedItem());
        assertEquals(first.get("dial_code").getAsString(),
                ((TextView) login.findViewById(R.id.country_code_spinner)).getText().toString());
    }
}
