package chat.see.android;

import android.app.Activity;
import android.widget.Spinner;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not part of the test suite: launches the app through SeeChat against the API
 * stand-in, prints what the splash and the registration screen show and saves their screenshots
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends SeeChatTestBase {

    @Test
    public void start() throws Exception {
        ChatHomeActivity home = launch().get();
        show(home, "splash");
        idleFor(3000);
        LoginActivity login = startNext(home, LoginActivity.class);
        final Spinner countries = (Spinner) login.findViewById(R.id.country_name_spinner);
        waitUntil(() -> countries.getAdapter() != null);
        show(login, "registration");
        System.out.println("countries from the API stand-in: " + countries.getAdapter().getCount());
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ") shows: "
                + visibleTexts(activity.getWindow().getDecorView()));
        System.out.println("   screenshot: " + screenshot(activity, name));
    }
}
