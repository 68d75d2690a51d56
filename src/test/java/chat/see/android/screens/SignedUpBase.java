package chat.see.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.SeeChatTestBase;
import chat.see.android.activities.ChatHomeActivity;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts from the state the sign-up flow leaves (verified number, filled profile) and a fresh
 * start of the engine, which loads the user from those preferences.
 */
abstract class SignedUpBase extends SeeChatTestBase {
    static final String PHONE = "+15550100";
    ChatHomeActivity home;

    void signUp(int mode) {
        signedUp(PHONE, "Ada", mode);
    }

    /** Clicks a view and returns the activity it started, if any. */
    static Intent click(View view) {
        view.performClick();
        idleFor(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent click(Activity activity, int id) {
        return click(activity.findViewById(id));
    }

    static Intent opens(Activity activity, int id, Class<? extends Activity> screen) {
        Intent intent = click(activity, id);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Signs up, launches home and opens the drawer link's screen. */
    <T extends Activity> T fromDrawer(int link, Class<T> screen) {
        signUp(5000);
        home = launch().get();
        home.findViewById(link).performClick();
        return startNext(home, screen);
    }

    static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolBarTitle)).getText().toString();
    }
}
