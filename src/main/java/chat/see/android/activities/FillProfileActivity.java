/*
 * Hosts the profile-filling fragment: creating it starts the engine's token and service step, and
 * it slides in from the right with reversed animations on back.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import chat.see.android.R;
import chat.see.android.application.SeeChat;
import chat.see.android.fragments.FillProfileFragment;

public class FillProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        super.onCreate(savedInstanceState);

        // Runs on every creation, including a recreation after a configuration change.
        SeeChat.seeChatEngineInstance.getTokenAndStartService();

        setContentView(R.layout.activity_fill_profile);
        // On recreation the fragment manager restores the existing fragment, so adding one only
        // without saved state avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fill_profile_container, new FillProfileFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so leaving uses zoom-in and slide-out-right instead of the
        // default transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_fillprofile_activity));
    }
}
