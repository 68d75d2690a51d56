/*
 * Picks the first sign-in screen. If a phone number was saved in preferences by an earlier,
 * unfinished sign-up, it opens the verification fragment with that number, the saved password and
 * the existing-user flag; otherwise it opens the registration fragment. checkPreviousState both
 * adds the verification fragment and tells onCreate whether registration is still needed. It runs
 * only on a fresh start, because on recreation the fragment manager restores whichever fragment
 * was showing.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.fragments.MobileVerificationFragment;
import chat.see.android.fragments.RegistrationFragment;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The && short-circuits, so stored preferences are read only on a fresh start and no
        // second fragment is stacked over a restored one.
        if (savedInstanceState == null && checkPreviousState()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new RegistrationFragment())
                    .commit();
        }
    }

    private boolean checkPreviousState() {
        boolean noPreviousState = true;
        String phno = CommonMethods.getStringPreference(Constants.STATE_STORE_PHONE_NO, "");
        String pw = CommonMethods.getStringPreference(Constants.STATE_STORE_PASSWORD, "");
        // A missing flag counts as an existing user.
        boolean isExisting = CommonMethods.getBooleanPreference(Constants.STATE_STORE_IS_EXISTING_USER, true);
        if (phno.isEmpty()) {
            Log.i("Testing ", "no previous state");
        } else {
            Log.i("Testing ", "previous state exits");
            MobileVerificationFragment fragment = new MobileVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phno);
            bundle.putBoolean("isExistingUser", isExisting);
            // Verification is always marked pending here, because this branch runs only when a
            // number is still stored.
            bundle.putBoolean("isVerifyPending", true);
            bundle.putString("password", pw);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, fragment)
                    .commit();
            // Returning false stops onCreate from also adding the registration fragment.
            noPreviousState = false;
        }
        return noPreviousState;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_regphoneno_activity));
    }
}
