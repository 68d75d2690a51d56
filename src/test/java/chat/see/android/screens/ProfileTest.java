/*
 * Drives SettingsActivity's own-profile and contact-profile modes under Robolectric, starting from
 * the signed-up state that SignedUpBase prepares. The helpers work the screen as a user would.
 * edit opens an edit dialog, types into it and saves. pickPicture goes through the picture
 * chooser, writes a solid-colour PNG and feeds the result back to the screen. shownColor reads the
 * picture on display. The assertions compare what the screen shows with the preferences, the
 * drawer and the contact database.
 */
package chat.see.android.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.SettingsActivity;
import chat.see.android.application.CommonMethods;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.pojo.User.XmppUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SignedUpBase {

    /**
     * Reads a TextView's current text as a plain String so it can be compared with assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps an edit button, types into the dialog's field and saves. */
    private static Dialog edit(Activity profile, int button, int field, String typed) {
        profile.findViewById(button).performClick();
        // The edit button opens a fresh dialog, so the latest dialog is the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(typed);
        dialog.findViewById(R.id.save_name_btn).performClick();
        return dialog;
    }

    /** Taps the picture, picks a source in the chooser and answers with a picture file. */
    private static void pickPicture(Activity profile, int source, File file, int color, long length) throws Exception {
        profile.findViewById(R.id.user_profile_image_view).performClick();
        // In the chooser, the positive button starts a gallery pick and the negative button starts
        // a camera capture; click returns the Intent that was started.
        Intent request = click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(source));
        Intent result = null;
        if (source == AlertDialog.BUTTON_POSITIVE) {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            // A gallery pick answers with the file's Uri as data.
            result = new Intent().setData(Uri.fromFile(file));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // On the camera route the screen names its own output file in EXTRA_OUTPUT, so the
            // file argument is ignored (callers pass null) and result stays null.
            file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        }
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Math.max keeps a short PNG whole when length is 0, because setLength with a smaller
        // value would truncate the file; a larger length pads it with zero bytes.
        try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
            padded.setLength(Math.max(length, padded.length()));
        }
        // Answers the request as RESULT_OK, which reaches the screen's onActivityResult just as a
        // real picker's reply would.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static int shownColor(Activity profile) {
        ImageView view = (ImageView) profile.findViewById(R.id.user_profile_image_view);
        // eraseColor made every pixel the same, so pixel (1,1) gives the colour that was picked.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void ownProfileEditsNameEmailAndPicture() throws Exception {
        // Storage and camera permissions plus the camera feature are set up front, so neither
        // picture route is blocked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SettingsActivity profile = fromDrawer(R.id.side_nav_user_profile_link, SettingsActivity.class);
        assertEquals("Ada", text(profile, R.id.user_profile_name_text_view));
        assertEquals(PHONE, text(profile, R.id.user_profile_phone_text_view));
        // With no email stored, the email row shows the edit_email_text prompt instead of an
        // address.
        assertEquals(profile.getString(R.string.edit_email_text), text(profile, R.id.user_profile_email_text_view));

        // A name of only spaces still closes the dialog, but the stored name stays as it was.
        assertFalse(edit(profile, R.id.user_name_edit_btn, R.id.new_name_edit_text, "  ").isShowing());
        assertEquals("Ada", text(profile, R.id.user_profile_name_text_view));
        // Surrounding spaces are trimmed before the name is shown and stored.
        edit(profile, R.id.user_name_edit_btn, R.id.new_name_edit_text, " Grace ");
        assertEquals("Grace", text(profile, R.id.user_profile_name_text_view));
        assertEquals("Grace", CommonMethods.getStringPreference("LOGGED_IN_USER_NAME", ""));
        // Runs pending main-looper work so the home drawer picks up the new name.
        idleFor(0);
        assertEquals("Grace", text(home, R.id.side_nav_user_profile_user_name));
        assertEquals("Grace", click(home, R.id.side_nav_user_profile_link).getStringExtra("PROFILE_VIEW_USER_NAME"));

        // An address without a domain keeps the dialog open and sets the invalid_email error on
        // the field.
        Dialog email = edit(profile, R.id.profile_edit_email_button, R.id.new_email_edit_text, "grace@");
        TextView field = (TextView) email.findViewById(R.id.new_email_edit_text);
        assertTrue(email.isShowing());
        assertEquals(profile.getString(R.string.invalid_email), String.valueOf(field.getError()));
        field.setText("grace@example.com");
        email.findViewById(R.id.save_name_btn).performClick();
        assertFalse(email.isShowing());
        assertEquals("grace@example.com", text(profile, R.id.user_profile_email_text_view));
        assertEquals("grace@example.com", CommonMethods.getStringPreference("LOGGED_IN_USER_EMAIL", ""));

        File picked = new File(app.getCacheDir(), "picked.png");
        pickPicture(profile, AlertDialog.BUTTON_POSITIVE, picked, Color.BLUE, 0);
        assertEquals(Color.BLUE, shownColor(profile));
        assertEquals(Color.BLUE, CommonMethods.getPreferenceProfileImage().getPixel(1, 1));
        // The camera route is tried only once the public pictures folder exists on the test's
        // external storage.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        pickPicture(profile, AlertDialog.BUTTON_NEGATIVE, null, Color.GREEN, 0);
        assertEquals(Color.GREEN, shownColor(profile));
        assertEquals(Color.GREEN, CommonMethods.getPreferenceProfileImage().getPixel(1, 1));

        // 11 * 524288 = 5,767,168 bytes (5.5 MiB), so the padded file is large enough for the
        // screen to reject it.
        pickPicture(profile, AlertDialog.BUTTON_POSITIVE, picked, Color.RED, 11 * 524288);
        assertEquals(profile.getString(R.string.too_big_file), ShadowToast.getTextOfLatestToast());
        // After a rejected picture, both the screen and the stored picture keep the earlier green
        // one.
        assertEquals(Color.GREEN, shownColor(profile));
        assertEquals(Color.GREEN, CommonMethods.getPreferenceProfileImage().getPixel(1, 1));
        picked.delete();
    }

    /**
     * Opens the read-only profile of the given contact directly, bypassing the drawer; is_editable
     * set to false hides the editing controls.
     */
    private static SettingsActivity contactProfile(String contactJid) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent()
                .putExtra("menu_action", SettingsActivity.PROFILE_SETTINGS)
                .putExtra("is_editable", false)
                .putExtra("PROFILE_VIEW_USER_ID", contactJid)).setup().get();
    }

    @Test
    public void anotherContactsProfileShowsItsStoredDetails() {
        signUp(5000);
        CommonMethods.setPreferenceProfileImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        XmppUser contact = new XmppUser();
        contact.contactJid = "acme@chat.example";
        contact.userName = "Acme Repairs";
        contact.userLocation = "12 High St, Leeds";
        contact.userWebsite = "https://acme.example";
        ContactsDatabaseHelper.getInstance().addContact(contact, 702);

        SettingsActivity profile = contactProfile(contact.contactJid);
        assertEquals("Acme Repairs", text(profile, R.id.user_profile_name_text_view));
        // not the signed-in user's own stored picture
        ImageView picture = (ImageView) profile.findViewById(R.id.user_profile_image_view);
        assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("12 High St, Leeds", text(profile, R.id.user_location_text_view));
        // The location row appears because a location is stored, while the phone row and the
        // editing controls stay hidden in read-only mode.
        assertTrue(profile.findViewById(R.id.user_location_view_layout).isShown());
        assertFalse(profile.findViewById(R.id.user_phone_no_view_layout).isShown());
        assertFalse(profile.findViewById(R.id.user_name_edit_btn).isShown());
        assertFalse(profile.findViewById(R.id.edit_email_layout).isShown());
        assertEquals("https://acme.example", click(profile, R.id.user_website_text_view).getDataString());

        // a website typed without a scheme opens over http; no location opens nothing
        contact.contactJid = "bolt@chat.example";
        // The same object is reused under a new id, so it is stored as a second contact with no
        // location and a website that has no scheme.
        contact.userLocation = null;
        contact.userWebsite = "bolt.example";
        ContactsDatabaseHelper.getInstance().addContact(contact, 702);
        profile = contactProfile(contact.contactJid);
        assertEquals("http://bolt.example", click(profile, R.id.user_website_text_view).getDataString());
        // A null Intent means that tapping an empty location started no activity.
        assertNull(click(profile, R.id.user_location_text_view));
    }
}
