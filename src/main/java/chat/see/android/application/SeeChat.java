/*
 * Sets up process-wide state when the application starts: applicationContext, the instance
 * getInstance returns, fonts, the engine, the chat bubble resource ids and the last active network
 * name. trackScreenView and trackEvent build hit maps and send them through one lazily created
 * Tracker.
 */
package chat.see.android.application;

import android.app.Application;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import chat.see.android.R;
import chat.see.android.receivers.NetworkStateReceivers;
import chat.see.xmppengine.SeeChatEngine;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: loads fonts, the engine and the user's chat bubble choice at start, and sends
 * screen views and events through one analytics Tracker.
 */
public class SeeChat extends Application {

    public static Context applicationContext;
    public static SeeChatEngine seeChatEngineInstance;
    /**
     * Set while the app itself has sent the user to another app (gallery, camera).
     */
    public static boolean isImplicitIntent;
    /**
     * Resource ids read by setUserPreferences, with a default drawable and colour when nothing is
     * stored; calling that method again reloads both.
     */
    public static int chatBubbleBgDrawableId;
    public static int chatBubbleColorId;
    private static SeeChat seeChat;
    private Tracker mTracker;

    public static SeeChat getInstance() {
        return seeChat;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // First: CommonMethods captures this context when it is loaded.
        applicationContext = getApplicationContext();
        // getInstance returns null until this line runs, so calls made during the later steps
        // already see this instance.
        seeChat = this;
        Fonts.initialiseFonts();
        seeChatEngineInstance = SeeChatEngine.getInstance(this);
        setUserPreferences();
        NetworkStateReceivers.setLastActiveNetworkName(this);
    }

    public static void setUserPreferences() {
        chatBubbleBgDrawableId = CommonMethods.getIntPreference("chat_bubble_bg_preference", R.drawable.sent_message_chat_bubble_color_4);
        chatBubbleColorId = CommonMethods.getIntPreference("chat_bubble_color_preference", R.color.bubble_color4);
    }

    public static void hideSoftKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two Trackers.
     */
    private synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public void trackScreenView(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        Map<String, String> hit = new HashMap<>();
        // "&t" is the Measurement Protocol hit type. A screen view carries only this key, because
        // the screen name is set on the tracker just before.
        hit.put("&t", "screenview");
        tracker.send(hit);
    }

    public void trackEvent(String category, String action, String label) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        // Event hits carry category, action and label under the protocol's ec, ea and el keys.
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        getDefaultTracker().send(hit);
    }
}
