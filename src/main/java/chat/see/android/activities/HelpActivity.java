/*
 * Shows the help screen. onCreate sets the layout, adds a HelpFragment to help_container on first
 * creation and passes no title to the toolbar, and each resume reports a screen view.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import chat.see.android.R;
import chat.see.android.application.SeeChat;
import chat.see.android.fragments.HelpFragment;

/**
 * Hosts HelpFragment below the toolbar (materialToolbar with toolBarTitle).
 */
public class HelpActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setUpActionBar(null);
        // Skipped on restore, where the fragment manager already brings the fragment back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.help_container, new HelpFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_help_activity));
    }
}
