/*
 * Robolectric tests of the chat home screen after sign-up: the directory home with its one-time
 * email prompt, the offline client home, recreation and resume, and the side drawer links. Each
 * test seeds permissions, preferences or network state, calls signUp and launches the home screen.
 * It then inspects dialogs, stored preferences and the intents that taps fire. The email prompt
 * shows only once storage read permission is granted. Skipping the prompt keeps it from returning
 * on the next launch.
 */
package chat.see.android.screens;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.DealsActivity;
import chat.see.android.activities.EnterpriseContactsActivity;
import chat.see.android.activities.HelpActivity;
import chat.see.android.activities.SettingsActivity;
import chat.see.android.activities.WebBrowserActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.fragments.GetEmailDialog;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends SignedUpBase {

    /**
     * Advances idle time by 800 ms before looking up the prompt fragment by its tag. It returns
     * null when no such fragment was added, and the permission test relies on that null.
     */
    private static Dialog emailDialog(ChatHomeActivity home) {
        idleFor(800);
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(GetEmailDialog.Dialog_Tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void userHomeTakesTheEmailAndOpensItsLinks() {
        signUp(5000);
        // The grant comes before launch because the email prompt is held back until storage read
        // access exists, as the permission test below shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatHomeActivity home = launch().get();
        assertEquals("My Directory", title(home));

        Dialog dialog = emailDialog(home);
        ((TextView) dialog.findViewById(R.id.dialog_get_email_et)).setText(" ada@example.com ");
        dialog.findViewById(R.id.dialog_get_email_add_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ada@example.com", CommonMethods.getStringPreference("LOGGED_IN_USER_EMAIL", ""));

        assertEquals(home.getString(R.string.help_link), click(home, R.id.web_link_button).getDataString());
        opens(home, R.id.no_chats_prompt, EnterpriseContactsActivity.class);
        // The mode switch starts no activity by itself. It opens a confirmation dialog, and the
        // browser starts only after the positive button is pressed.
        assertNull(click(home, R.id.switch_app_mode_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(confirm.getWindow().getDecorView())
                .contains(home.getString(R.string.switch_to_business_warn)));
        confirm.findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(confirm.isShowing());
        WebBrowserActivity web = startNext(home, WebBrowserActivity.class);
        assertEquals(home.getString(R.string.web_agent_login_title), title(web));
        // The address saved from the prompt reaches the agent login URL, with its @ encoded as
        // %40.
        assertEquals("https://www.messenger-service.example/agent/login?email=ada%40example.com", loaded(web));
    }

    @Test
    public void offlineBusinessHomeShowsMyClientsTheNoticeTheStoredPictureAndTheWayBack() {
        // With no active network the device looks offline, and this is what the network problem
        // notice checked below depends on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HelperMethods.setStringPreferenceData("chat.see.android.LOGGED_IN_ENTERPRISE_USER_NAME", "Acme");
        Bitmap stored = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.RED);
        // The enterprise name and an 8x8 red bitmap are stored before launch, so the drawer has to
        // read both back from preferences. Pixel (4,4) lies inside the image, so red there shows
        // the stored bitmap was used.
        CommonMethods.setPreferenceProfileImage(stored);
        signUp(5001);
        ChatHomeActivity home = launch().get();
        assertEquals("My Clients", title(home));
        assertEquals("Acme", ((TextView) home.findViewById(R.id.side_nav_user_profile_user_name)).getText().toString());
        ImageView picture = (ImageView) home.findViewById(R.id.side_nav_user_profile_image_view);
        assertEquals(Color.RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4));

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(notice.getWindow().getDecorView()).contains(home.getString(R.string.network_prblm)));
        // The negative button dismisses the notice without leaving the screen.
        notice.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(notice.isShowing());

        // the mode button offers the way back to personal
        home.findViewById(R.id.switch_app_mode_btn).performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.switch_to_user_warn)));
    }

    @Test
    public void turnedOrResumedHomeKeepsItsMenuAndOneOfEachReceiver() throws Exception {
        signUp(5000);
        ActivityController<ChatHomeActivity> controller = launch();
        // The receiver count is sampled after launch instead of assumed. Recreation must then
        // leave it unchanged, so the old instance's registration has to be undone.
        int drawerReceivers = receivers(Constants.PROFILE_UPDATED);
        controller.recreate();
        assertEquals(drawerReceivers, receivers(Constants.PROFILE_UPDATED));
        // These menu clicks go to the recreated instance, so its search and home items must still
        // be wired after the rebuild.
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);

        int languageReceivers = receivers(Constants.LANGUAGE_SELECTED);
        // Two pause/resume cycles would show up as a higher count if a receiver were registered on
        // each resume without a matching unregister.
        controller.pause().resume().pause().resume();
        assertEquals(languageReceivers, receivers(Constants.LANGUAGE_SELECTED));
    }

    @Test
    public void emailDialogWaitsForStorageAccessAndRejectsBadAddresses() {
        signUp(5000);
        ChatHomeActivity home = launch().get();
        // Without storage permission no prompt is added and the first-time flag stays set. The
        // storage permission is requested instead.
        assertNull(emailDialog(home));
        assertTrue(HelperMethods.getBooleanPreference("FIRST_TIME_USER", false));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new instance is launched after the grant, and the prompt check then finds the dialog
        // on it.
        home = launch().get();
        Dialog dialog = emailDialog(home);
        TextView field = (TextView) dialog.findViewById(R.id.dialog_get_email_et);
        // Blank, missing-domain and space-containing inputs must each set the invalid email error
        // on the field and leave the dialog open.
        for (String bad : new String[]{"   ", "ada@", "ada example.com"}) {
            field.setText(bad);
            dialog.findViewById(R.id.dialog_get_email_add_button).performClick();
            assertEquals(home.getString(R.string.invalid_email), String.valueOf(field.getError()));
            assertTrue(dialog.isShowing());
        }
        dialog.findViewById(R.id.dialog_get_email_skip_button).performClick();
        assertFalse(dialog.isShowing());
        // Skipping stores no address. The relaunch below shows that the prompt is not offered
        // again.
        assertEquals("", CommonMethods.getStringPreference("LOGGED_IN_USER_EMAIL", ""));
        assertNull(emailDialog(launch().get()));
    }

    @Test
    public void drawerShowsTheDefaultPictureAndEachLinkOpensItsScreen() {
        signUp(5000);
        // Storing an email before launch both keeps the prompt from mattering here and supplies
        // the contact email the agent link passes on.
        CommonMethods.setStringPreferenceData("LOGGED_IN_USER_EMAIL", "ada@example.com");
        ChatHomeActivity home = launch().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer slides open by animation. Forty 16 ms steps, each followed by computeScroll,
        // give it about 640 ms to settle before it is checked.
        for (int frame = 0; frame < 40; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ImageView picture = (ImageView) home.findViewById(R.id.side_nav_user_profile_image_view);
        // No profile picture was stored, so the drawer falls back to the default user drawable.
        assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // The profile link opens settings in editable profile mode, identified by the phone
        // number, an @ and the XMPP service name.
        Intent profile = opens(home, R.id.side_nav_user_profile_link, SettingsActivity.class);
        assertEquals(SettingsActivity.PROFILE_SETTINGS, profile.getIntExtra("menu_action", 0));
        assertTrue(profile.getBooleanExtra("is_editable", false));
        assertEquals(PHONE + "@" + XmppConnectionDetails.SERVICE_NAME, profile.getStringExtra("PROFILE_VIEW_USER_ID"));
        assertEquals(SettingsActivity.GENERAL_SETTINGS, opens(home, R.id.side_nav_user_settings_link,
                SettingsActivity.class).getIntExtra("menu_action", 0));
        opens(home, R.id.side_nav_user_help_link, HelpActivity.class);
        Intent agent = opens(home, R.id.side_nav_agent_login_link, WebBrowserActivity.class);
        assertEquals("agent_login", agent.getStringExtra("menu_action"));
        assertEquals("ada@example.com", agent.getStringExtra("contact_email"));
        opens(home, R.id.side_nav_add_enterprise_link, EnterpriseContactsActivity.class);
        opens(home, R.id.side_nav_deals, DealsActivity.class);

        // Nothing in the app sends this yet; it is what shows the register link.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("show_reg_link"));
        // Local broadcasts are delivered through the main looper, so time is advanced before the
        // link's visibility is checked.
        idleFor(100);
        assertTrue(home.findViewById(R.id.side_nav_register_enterprise_link).isShown());
        // The register link fires a view intent for the register link resource, not an in-app
        // screen.
        Intent register = click(home, R.id.side_nav_register_enterprise_link);
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals(home.getString(R.string.register_link), register.getDataString());
    }
}
