/*
 * Shows the deals screen. onCreate sets the layout, titles the toolbar from deals_title and adds a
 * DealsFragment to deals_container, and each resume reports a screen view through the
 * application's tracker.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import chat.see.android.R;
import chat.see.android.application.SeeChat;
import chat.see.android.fragments.DealsFragment;

/**
 * Hosts DealsFragment below the toolbar (materialToolbar with toolBarTitle).
 */
public class DealsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
        setUpActionBar(getResources().getString(R.string.deals_title));
        // A restored activity gets its fragment back from the saved state, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.deals_container, new DealsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_deals_activity));
    }
}
