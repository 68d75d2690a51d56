/*
 * Covers the settings screens reached from the home drawer: the notification switch, the chat
 * bubble colour dialog, camera resizing, the about links and the choice of language. Each check
 * reads back both the screen and the preference value CommonMethods stored. The helper open lets
 * queued main-looper work run on both sides of a tap. colors and bold then find the bubble colour
 * dialog through its fragment tag and tell which colour is marked. language reads the locale
 * applied to the application context, which is where a change of language shows up.
 */
package chat.see.android.screens;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.LanguageActivity;
import chat.see.android.activities.SettingsActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.Fonts;
import chat.see.android.application.SeeChat;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SignedUpBase {

    /**
     * Idling before and after the tap lets the screen switch finish before the caller looks at its
     * views.
     */
    private static SettingsActivity open(SettingsActivity settings, int entry) {
        idleFor(500);
        settings.findViewById(entry).performClick();
        idleFor(500);
        return settings;
    }

    /**
     * Returns the resource id of the drawable in the sample box, so a colour can be compared as an
     * id.
     */
    private static int sample(SettingsActivity settings) {
        return shadowOf(((ImageView) settings.findViewById(R.id.color_sample_box)).getDrawable())
                .getCreatedFromResId();
    }

    /**
     * The colour dialog belongs to a DialogFragment tagged "ChatBubbleColor", so the Dialog is
     * fetched through that tag.
     */
    private static Dialog colors(SettingsActivity settings) {
        open(settings, R.id.settings_chat_bubble_color);
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChatBubbleColor"))
                .getDialog();
    }

    /**
     * The current colour is marked by the shared extra-bold Typeface instance, so an identity
     * comparison is enough.
     */
    private static boolean bold(Dialog colors, int id) {
        return ((TextView) colors.findViewById(id)).getTypeface() == Fonts.RALEWAY_EXTRA_BOLD;
    }

    private static String language() {
        return SeeChat.applicationContext.getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    public void notificationChatAndAboutSettingsWork() {
        SettingsActivity settings = fromDrawer(R.id.side_nav_user_settings_link, SettingsActivity.class);
        assertEquals(settings.getString(R.string.action_settings), title(settings));

        Switch notifications = (Switch) open(settings, R.id.settings_notifications)
                .findViewById(R.id.settings_show_notifications);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Passing true as the default means that reading false proves the click wrote the
        // preference.
        assertFalse(CommonMethods.getBooleanPreference(Constants.PREFER_SHOW_NOTIFICATIONS, true));
        settings.onBackPressed();

        open(settings, R.id.settings_chat);
        // Colour 4 is the sample shown while no colour has been chosen.
        assertEquals(R.drawable.sent_message_chat_bubble_color_4, sample(settings));
        // left for another app and back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        Dialog dialog = colors(settings);
        assertTrue(bold(dialog, R.id.chat_bubble_color_4));
        dialog.findViewById(R.id.chat_bubble_color_2).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());
        // A pick stores two preferences, the bubble drawable and its colour resource, and the
        // dialog closes once queued work has run.
        assertEquals(R.drawable.sent_message_chat_bubble_color_2, CommonMethods.getIntPreference("chat_bubble_bg_preference", 0));
        assertEquals(R.color.bubble_color2, CommonMethods.getIntPreference("chat_bubble_color_preference", 0));
        assertEquals(R.drawable.sent_message_chat_bubble_color_2, sample(settings));
        dialog = colors(settings);
        // When the dialog is opened again, only the newly chosen colour is marked.
        assertTrue(bold(dialog, R.id.chat_bubble_color_2));
        assertFalse(bold(dialog, R.id.chat_bubble_color_4));
        dialog.dismiss();

        Switch resize = (Switch) settings.findViewById(R.id.settings_chat_dynamic_cam_size_change);
        // On a normal-size screen the resize switch is visible and on by default.
        assertTrue(resize.isShown() && resize.isChecked());
        resize.performClick();
        assertFalse(CommonMethods.getBooleanPreference(Constants.CAM_DYNAMIC_RESIZE_ON_CONVERSATION, true));
        settings.onBackPressed();

        open(settings, R.id.settings_about);
        assertEquals(settings.getString(R.string.about_settings), title(settings));
        // Each about link starts a view Intent whose data is the link string from resources.
        assertEquals(settings.getString(R.string.privacy_policy_link),
                click(settings, R.id.privacy_policy_text).getDataString());
        assertEquals(settings.getString(R.string.faq_link), click(settings, R.id.faq_text).getDataString());
    }

    @Test
    @Config(qualifiers = "w320dp-h426dp-mdpi")
    public void onASmallScreenResizeIsHiddenAndAnUnknownBubbleHighlightsColourFour() {
        // A drawable id that matches no bubble colour is stored, so the dialog has to fall back to
        // marking colour 4.
        CommonMethods.setIntPreferenceData("chat_bubble_bg_preference", R.drawable.default_user);
        SettingsActivity settings = open(fromDrawer(R.id.side_nav_user_settings_link, SettingsActivity.class),
                R.id.settings_chat);
        // On a small screen, resizing is forced on through the ALWAYS_DYNAMIC_RESIZE preference
        // and its option is hidden.
        assertTrue(CommonMethods.getBooleanPreference(Constants.ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION, false));
        assertFalse(settings.findViewById(R.id.cam_resize_settings_layout).isShown());
        Dialog dialog = colors(settings);
        assertTrue(bold(dialog, R.id.chat_bubble_color_4));
        assertFalse(bold(dialog, R.id.chat_bubble_color_1));
    }

    @Test
    public void pickingTurkishAndGoingBackAppliesItAndReopensHome() {
        // selectedLanguage is static and outlives a single activity, so it is cleared before this
        // test runs.
        LanguageActivity.selectedLanguage = "";
        SettingsActivity settings = fromDrawer(R.id.side_nav_user_settings_link, SettingsActivity.class);
        settings.findViewById(R.id.settings_language).performClick();
        LanguageActivity languages = startNext(settings, LanguageActivity.class);
        RecyclerView list = (RecyclerView) languages.findViewById(R.id.language_list_view);
        // Row 1 of the language list is the one the later checks expect to be Turkish.
        list.getChildAt(1).performClick();
        idleFor(100);
        assertTrue(list.getChildAt(1).findViewById(R.id.tick_image_view).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.tick_image_view).isShown());

        // Pressing back both applies the language and finishes LanguageActivity.
        languages.onBackPressed();
        assertTrue(languages.isFinishing());
        assertEquals("tr", language());
        assertEquals("Turkish", CommonMethods.getStringPreference(Constants.SELECTED_LANGUAGE, ""));
        assertEquals("tr", CommonMethods.getStringPreference(Constants.CURRENT_LANGUAGE_CODE, ""));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatHomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is restarted with FLAG_ACTIVITY_CLEAR_TOP, so it sits on top of a cleared stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building home from that Intent shows drawer labels in the new locale.
        ChatHomeActivity turkish = Robolectric.buildActivity(ChatHomeActivity.class, home).setup().get();
        assertEquals("Ayarlar", ((TextView) turkish.findViewById(R.id.side_nav_user_settings_link)).getText().toString());
    }

    @Test
    public void setLanguageDefaultsToEnglishAndRestartsOnlyOtherScreens() {
        signUp(5000);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatHomeActivity home = launch().get();
        CommonMethods.setLanguage("Turkish", home);
        assertEquals("tr", language());
        // An empty name falls back to English, both as the stored name and as the locale.
        CommonMethods.setLanguage("", home);
        assertEquals("English", CommonMethods.getStringPreference(Constants.SELECTED_LANGUAGE, ""));
        assertEquals("en", language());
        // An unknown name is stored as given, but the language code stays en.
        CommonMethods.setLanguage("Klingon", home);
        assertEquals("Klingon", CommonMethods.getStringPreference(Constants.SELECTED_LANGUAGE, ""));
        assertEquals("en", CommonMethods.getStringPreference(Constants.CURRENT_LANGUAGE_CODE, ""));
        // Called from home itself, setLanguage neither finishes home nor starts another activity.
        assertFalse(home.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
