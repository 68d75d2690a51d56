/*
 * Drives sign-up through the real screens against the test API server: launch home, wait past the
 * splash to LoginActivity, pick a country, type and confirm a number, enter the code, then fill
 * the profile in FillProfileActivity. The private helpers chain in that order (login,
 * registration, confirmation, verification, verify), and each waits for the state the next step
 * needs, so a test can start at the step it checks. The PENDING_PHONE preference records a number
 * whose code has been requested. api.failNext makes chosen server requests fail, to check how the
 * app retries, reports errors and cleans up.
 */
package chat.see.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.FillProfileActivity;
import chat.see.android.activities.LoginActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.fragments.ChatHomeFragment;
import chat.see.android.fragments.MobileVerificationFragment;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.HelperMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the launcher against the API stand-in: register, verify, fill the profile. */
public class SignUpTest extends SeeChatTestBase {
    /**
     * Preference the tests read to tell that a code was requested; they expect it to hold the full
     * number after confirming, and to be empty after verification or a failed registration.
     */
    private static final String PENDING_PHONE = "chat.see.android.STATE_STORE_PHONE_NO";
    /**
     * Used both as the spinner position and as an index into api.countries(), so the server's list
     * must hold at least three countries.
     */
    private static final int CANADA = 2;
    /**
     * The number the confirmation dialog shows for the digits 5550123 with this country's dial
     * code; every helper types those digits, so tests compare against this value.
     */
    private static final String PHONE = "+15550123";

    /** The host's media store for the gallery pick: answers the picked picture's file path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The tests set this before delivering the gallery result; it is static because
         * Robolectric creates the provider instance itself.
         */
        static String sPath;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and selection and answers one row holding sPath in its first column; a
         * projection with more than one column makes addRow throw, because the row has a single
         * value.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** From the launcher past the splash to the login screen. */
    private static LoginActivity login() {
        // Launching with no sign-up stored shows the splash first.
        ChatHomeActivity home = launch().get();
        // Three seconds of main-looper time let the splash hand over to LoginActivity, which
        // startNext then builds or fails on.
        idleFor(3000);
        return startNext(home, LoginActivity.class);
    }

    /** The registration screen with the stand-in's countries, Canada chosen. */
    private static LoginActivity registration() {
        LoginActivity login = login();
        final Spinner countries = (Spinner) login.findViewById(R.id.country_name_spinner);
        // The country list comes from the server asynchronously; the spinner has no adapter until
        // it arrives.
        waitUntil(() -> countries.getAdapter() != null);
        countries.setSelection(CANADA);
        // Idling briefly lets the selection listener run, so the dial-code field is updated before
        // callers read it.
        idleFor(10);
        return login;
    }

    /** Types the number, taps Done and waits for the confirmation dialog. */
    private static Dialog confirmation(LoginActivity login, String digits) {
        ((EditText) login.findViewById(R.id.register_phone_no_et)).setText(digits);
        // Done validates the digits locally; only a valid number leads to the confirmation dialog.
        login.findViewById(R.id.registerScreenButtonDone).performClick();
        // Only a showing dialog that contains the number field counts, so a loading dialog shown
        // on the way does not end the wait.
        waitUntil(() -> shown() != null && shown().findViewById(R.id.mobile_no_tv) != null);
        return shown();
    }

    /** Confirms the number and waits until the code is asked for and the number kept as pending. */
    private static MobileVerificationFragment verification(LoginActivity login) {
        // Confirming sends the registration request for PHONE.
        confirmation(login, "5550123").findViewById(R.id.btConfirm).performClick();
        // Both conditions are needed. The stored pending number shows the server accepted the
        // request, and the loading dialog being gone shows the app has finished handling the
        // answer and switched to the code screen.
        waitUntil(() -> !CommonMethods.getStringPreference(PENDING_PHONE, "").isEmpty()
                && !CommonMethods.isShowingLoadingDialog());
        return (MobileVerificationFragment) screen(login);
    }

    /**
     * A correct code makes LoginActivity finish and start FillProfileActivity; a wrong one leaves
     * it open, and the wait then fails after 10 s.
     */
    private static FillProfileActivity verify(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.verify_code_et)).setText(code);
        login.findViewById(R.id.verify_code_bt).performClick();
        waitUntil(login::isFinishing);
        return startNext(login, FillProfileActivity.class);
    }

    private static Fragment screen(LoginActivity login) {
        // The fragment in this container is the current sign-up step.
        return login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    private static Dialog shown() {
        // ShadowDialog keeps returning the last dialog after it is dismissed, so the isShowing
        // check stops a closed dialog from being returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean shows(int message) {
        Dialog dialog = shown();
        // The message counts only if it appears among the dialog's visible texts, so a hidden
        // TextView holding it does not match.
        return dialog != null && visibleTexts(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(message));
    }

    @Test
    public void registerShowsTheChosenDialCodeChecksTheNumberAndConfirmsIt() {
        LoginActivity login = registration();
        // Reaching the registration screen requires a client token, held both in the engine's
        // static field and in the matching preference.
        assertFalse(SeeChatEngine.loggedInUserToken.isEmpty());
        assertEquals(SeeChatEngine.loggedInUserToken, HelperMethods.getStringPreference("user_rails_access_token", ""));
        // The dial-code field shows the code of the country at position CANADA in the server's
        // list.
        assertEquals(api.countries().get(CANADA).getAsJsonObject().get("dial_code").getAsString(),
                ((TextView) login.findViewById(R.id.country_code_spinner)).getText().toString());

        EditText number = (EditText) login.findViewById(R.id.register_phone_no_et);
        // Four digits fail the local check: the field gets the invalid-number error and no dialog
        // opens.
        number.setText("5550");
        login.findViewById(R.id.registerScreenButtonDone).performClick();
        assertEquals(login.getString(R.string.invalid_mobile_number), number.getError());
        assertNull(shown());

        Dialog dialog = confirmation(login, "5550123");
        assertEquals(PHONE, ((TextView) dialog.findViewById(R.id.mobile_no_tv)).getText().toString());
        // Edit number closes the dialog and leaves the number field on screen for correction.
        dialog.findViewById(R.id.btEditNumber).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(number.isShown());

        // The code screen's arguments carry the full number and mark the user as new.
        Bundle args = verification(login).getArguments();
        assertEquals(PHONE, args.getString("phoneNumber"));
        assertFalse(args.getBoolean("isExistingUser"));
    }

    @Test
    public void verifyRejectsAWrongCodeResendsResumesAfterARestartAndAcceptsTheRightCode() {
        LoginActivity login = registration();
        verification(login);
        String first = api.lastVerificationCode(PHONE);
        assertEquals(PHONE, CommonMethods.getStringPreference(PENDING_PHONE, ""));

        ((EditText) login.findViewById(R.id.verify_code_et)).setText("1");
        login.findViewById(R.id.verify_code_bt).performClick();
        waitUntil(() -> shows(R.string.verify_invalid_code));
        shown().findViewById(R.id.dialog_negative_btn).performClick();

        // Resend asks the server for a new code; the toast confirms it, and the server's last code
        // for PHONE changes.
        login.findViewById(R.id.verify_resend_tv).performClick();
        waitUntil(() -> login.getString(R.string.verify_code_resent).equals(ShadowToast.getTextOfLatestToast()));
        String second = api.lastVerificationCode(PHONE);
        assertNotSame(first, second);

        // Finishing and launching again acts as a restart. The stored pending number puts the new
        // LoginActivity straight on the code screen, with a prompt naming PHONE.
        login.finish();
        LoginActivity again = login();
        idleFor(10);
        assertTrue(screen(again) instanceof MobileVerificationFragment);
        assertTrue(visibleTexts(again.getWindow().getDecorView()).contains(again.getString(R.string.verify_prompt, PHONE)));
        // The server still holds the identical code object, so resuming requested no new code.
        assertSame(second, api.lastVerificationCode(PHONE));

        // Verifying with the resent code stores PHONE as the logged-in number in preferences and
        // in the engine, keeps an XMPP password and clears the pending number.
        verify(again, second);
        assertEquals(PHONE, HelperMethods.getStringPreference("LOGGED_IN_USER_PHONE", ""));
        assertEquals(PHONE, SeeChatEngine.loggedInUserPhoneNumber);
        assertFalse(HelperMethods.getStringPreference("xmpp_password", "").isEmpty());
        assertEquals("", CommonMethods.getStringPreference(PENDING_PHONE, ""));
    }

    private static File photo(File file, int color) throws Exception {
        // A 64×48 picture of one colour, so any pixel read back identifies it. JPEG compression
        // shifts the colour slightly, which is why the checks use > 200 rather than exact values.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the picture, picks Gallery or Camera, and returns the intent the app started. */
    private static Intent pickPicture(FillProfileActivity fill, int button, String action) {
        // Tapping the picture opens the source dialog; the callers use its negative button for
        // camera and its positive button for gallery.
        fill.findViewById(R.id.profile_user_image).performClick();
        ((AlertDialog) shown()).getButton(button).performClick();
        idleFor(10);
        Intent intent;
        // The app may start other activities for result before the one wanted, so started intents
        // are skipped until one has the requested action.
        do {
            intent = shadowOf(fill).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    private static int shownColor(FillProfileActivity fill) {
        ImageView picture = (ImageView) fill.findViewById(R.id.profile_user_image);
        // Reads pixel (2, 2) of the image now shown; throws ClassCastException if the view holds
        // anything other than a BitmapDrawable.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(2, 2);
    }

    @Test
    public void fillProfileFetchesTheUserTokenNeedsANameTakesAPictureAndOpensHome() throws Exception {
        LoginActivity login = registration();
        verification(login);
        FillProfileActivity fill = verify(login, api.lastVerificationCode(PHONE));
        // After verification the profile screen fetches the user's password-grant token; this
        // preference being non-empty marks that it arrived.
        waitUntil(() -> !HelperMethods.getStringPreference("user_rails_access_token_closed", "").isEmpty());

        EditText name = (EditText) fill.findViewById(R.id.profile_user_name_et);
        // Saving with an empty name sets an error on the field and keeps the screen open.
        fill.findViewById(R.id.save_details_bt).performClick();
        assertEquals("Name cannot be empty", name.getError());
        assertFalse(fill.isFinishing());

        // Permissions and the camera feature are granted in advance, so the camera choice goes
        // straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The Pictures directory is created first, so the app can create its output file there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Intent camera = pickPicture(fill, AlertDialog.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The red picture is written where the app asked the camera to save it, then RESULT_OK is
        // delivered with an empty intent, as a camera app would return.
        photo(new File(output.getPath()), Color.RED);
        shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(Color.red(shownColor(fill)) > 200);

        // Registering the provider under the media authority makes the app's lookup of the picked
        // content URI return sPath.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.sPath = photo(new File(app.getCacheDir(), "picked.jpg"), Color.BLUE).getPath();
        Intent gallery = pickPicture(fill, AlertDialog.BUTTON_POSITIVE, Intent.ACTION_PICK);
        // The "7" in the URI is arbitrary, because the provider ignores the URI and always answers
        // sPath.
        shadowOf(fill).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The blue gallery picture replaces the red camera one.
        assertTrue(Color.blue(shownColor(fill)) > 200);

        name.setText("Ann");
        fill.findViewById(R.id.save_details_bt).performClick();
        // Saving with a name starts home, which shows the name. The profile image stored in
        // preferences is the last picture chosen, the blue one.
        ChatHomeActivity home = startNext(fill, ChatHomeActivity.class);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.side_nav_user_profile_user_name)).getText().toString());
        assertTrue(Color.blue(CommonMethods.getPreferenceProfileImage().getPixel(2, 2)) > 200);

        // A fresh launch after a filled profile skips splash and login: home stays open on the
        // chat list.
        ChatHomeActivity next = launch().get();
        assertFalse(next.isFinishing());
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.chat_home_container) instanceof ChatHomeFragment);
        assertEquals("Ann", ((TextView) next.findViewById(R.id.side_nav_user_profile_user_name)).getText().toString());
    }

    /** A new process: no client token stored, the retry budget full again. */
    private void restart() throws Exception {
        // Clearing the stored client token makes the next login screen fetch a new one. startApp
        // then resets the server and the statics, including Auth.mRetryCount to 3.
        HelperMethods.setStringPreferenceData("user_rails_access_token", "");
        startApp();
    }

    @Test
    public void registrationClosesWhenCountriesOrTheirTokenCannotBeHadAndRetriesAgainLater() throws Exception {
        // One failed countries request makes LoginActivity close with a connection toast.
        api.failNext("/api/v1/countries", 1);
        LoginActivity login = login();
        waitUntil(login::isFinishing);
        assertEquals("Please check you internet connection and try again", ShadowToast.getTextOfLatestToast());

        restart();
        // Two failed token requests are absorbed by the retries, and registration still receives
        // its countries.
        api.failNext("/oauth/token", 2);
        registration();

        restart();
        // Three failures use up the retries: the screen closes, no token is kept and the spinner
        // never gets an adapter.
        api.failNext("/oauth/token", 3);
        LoginActivity failed = login();
        waitUntil(failed::isFinishing);
        assertEquals("", SeeChatEngine.loggedInUserToken);
        assertNull(((Spinner) failed.findViewById(R.id.country_name_spinner)).getAdapter());

        // the same process retries its next failure again
        api.failNext("/oauth/token", 1);
        registration();
    }

    @Test
    public void failedRegistrationShowsItsMessageAndKeepsNoPendingNumber() {
        LoginActivity login = registration();
        // Only the user-registration request fails, after registration() has already loaded the
        // countries, so the failure comes at the confirm step.
        api.failNext("/api/v1/users", 1);
        confirmation(login, "5550123").findViewById(R.id.btConfirm).performClick();
        // The failure dialog shows and the loading dialog is gone. No pending number is kept, and
        // the server recorded no code for PHONE.
        waitUntil(() -> shows(R.string.verify_request_failed));
        assertFalse(CommonMethods.isShowingLoadingDialog());
        assertEquals("", CommonMethods.getStringPreference(PENDING_PHONE, ""));
        assertNull(api.lastVerificationCode(PHONE));
    }
}
