package chat.see.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chat.see.android.application.CommonMethods;
import chat.see.android.application.SeeChat;
import chat.see.stubs.api.ApiServer;
import chat.see.xmppengine.Auth;
import chat.see.xmppengine.RegistrationCallback;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.databasefactory.MainDatabase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the API stand-in on this machine. Robolectric makes a new
 * SeeChat for each test, but the engine, its database and CommonMethods keep static state from the
 * first one, so each test starts them again on its own application. The suite keeps Robolectric's
 * default graphics mode: a class in another mode gets its own sandbox, whose API stand-in would
 * find the port taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class SeeChatTestBase {
    protected static ApiServer api;
    protected SeeChat app;

    @BeforeClass
    public static void startApi() {
        api = ApiServer.start(Integer.getInteger("chat.see.api.port", 18431));
    }

    @Before
    public void startApp() throws Exception {
        api.reset();
        app = (SeeChat) RuntimeEnvironment.getApplication();
        setStatic(CommonMethods.class, "context", app);
        setStatic(Auth.class, "mRetryCount", 3);
        setStatic(MainDatabase.class, "database", null);
        setStatic(MainDatabase.class, "databaseRO", null);
        setStatic(ContactsDatabaseHelper.class, "contactsDatabaseHelper", null);
        restartEngine();
    }

    /** Starts the engine again, as a new process would: it loads the user from the preferences. */
    protected void restartEngine() {
        SeeChatEngine.seeChatEngine = null;
        app.onCreate();
    }

    /** The preferences that sign-up and filling the profile leave, read by a new engine. */
    protected void signedUp(String phone, String name, int mode) {
        HelperMethods.setStringPreferenceData("LOGGED_IN_USER_PHONE", phone);
        HelperMethods.setStringPreferenceData("xmpp_password", "secret");
        HelperMethods.setBooleanPreference("FIRST_TIME_USER", true);
        HelperMethods.setBooleanPreference("chat.see.android.FIRST_TIME_USER_ONBOARDING", true);
        CommonMethods.setStringPreferenceData("LOGGED_IN_USER_NAME", name);
        HelperMethods.setBooleanPreference("USER_FILLED_PROFILE", true);
        HelperMethods.setIntPreferenceData("chat.see.android.LOGGED_IN_MODE", mode);
        restartEngine();
    }

    /**
     * Registers and verifies the number at the API stand-in through the engine, as sign-up does,
     * then fetches the user's password-grant token.
     */
    protected static void signUpAtServer(String phone) {
        final int[] steps = {0};
        RegistrationCallback callback = new RegistrationCallback() {
            @Override public void onBefore() { }
            @Override public void success() { steps[0]++; }
            @Override public void failure(int code) { fail("sign-up failed: " + code); }
            @Override public void finish() { }
        };
        SeeChat.seeChatEngineInstance.mGetMobileVerificationCode(phone, "secret", callback);
        waitUntil(() -> steps[0] == 1);
        SeeChat.seeChatEngineInstance.verifyCode(phone, api.lastVerificationCode(phone), "", callback);
        waitUntil(() -> steps[0] == 2);
        SeeChat.seeChatEngineInstance.getTokenAndStartService();
        waitUntil(() -> !HelperMethods.getStringPreference("user_rails_access_token_closed", "").isEmpty());
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** How many receivers are registered in this process for a local broadcast action. */
    @SuppressWarnings("unchecked")
    protected static int receivers(String action) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> registered = ((Map<String, List<?>>) actions.get(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return registered == null ? 0 : registered.size();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The app's start: the launcher ChatHomeActivity; for a new user the splash, then login. */
    protected static ActivityController<chat.see.android.activities.ChatHomeActivity> launch() {
        return Robolectric.buildActivity(chat.see.android.activities.ChatHomeActivity.class).setup();
    }

    /** Texts of the shown TextViews (buttons and fields included), in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
