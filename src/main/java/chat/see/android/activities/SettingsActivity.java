/*
 * Hosts one settings screen chosen by the MENU_ACTION extra: profile, status or general settings,
 * each placed in settings_container. onCreate reads the extras, sets up the toolbar as the action
 * bar, and then doAction adds the chosen fragment. The profile fragment also receives the editable
 * flag and the id of the user being viewed. The home button in the bar acts as back.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import chat.see.android.R;
import chat.see.android.fragments.ProfileSettingsFragment;
import chat.see.android.fragments.SettingsFragment;
import chat.see.android.fragments.StatusSettingsFragment;

public class SettingsActivity extends AppCompatActivity{

    /**
     * Codes carried in the MENU_ACTION extra; NEW_GROUP and HELP open no fragment here.
     */
    public static final int PROFILE_SETTINGS = 1;
    public static final int STATUS_SETTINGS = 2;
    public static final int NEW_GROUP = 3;
    public static final int HELP = 4;
    public static final int GENERAL_SETTINGS = 5;

    public static final String IS_EDITABLE = "is_editable";
    public static final String MENU_ACTION = "menu_action";
    public static final String PROFILE_VIEW_USER_ID = "PROFILE_VIEW_USER_ID";

    public static final String PROFILE_VIEW_USER_NAME = "PROFILE_VIEW_USER_NAME";
    public static final String PROFILE_VIEW_USER_STATUS = "PROFILE_VIEW_USER_STATUS";
    public static final String PROFILE_VIEW_USER_IMAGE_URL = "PROFILE_VIEW_USER_IMAGE_URL";
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // A missing action defaults to 0, which matches no case, so the container stays empty.
        int actionToPerform = getIntent().getIntExtra(MENU_ACTION, 0);
        // The screen is editable unless the caller says otherwise.
        boolean isEditable = getIntent().getBooleanExtra(IS_EDITABLE, true);
        userId = getIntent().getStringExtra(PROFILE_VIEW_USER_ID);
        setUpActionBar();
        doAction(actionToPerform, isEditable);
    }

    /**
     * Only PROFILE_SETTINGS, STATUS_SETTINGS and GENERAL_SETTINGS add and commit a fragment; any
     * other code leaves the container empty.
     */
    private void doAction(int actionToPerform, boolean isEditable) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (actionToPerform) {

            case PROFILE_SETTINGS:
                ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
                Bundle bundle = new Bundle();
                // The activity's extra keys double as the fragment's argument keys.
                bundle.putBoolean(IS_EDITABLE, isEditable);
                bundle.putString(PROFILE_VIEW_USER_ID, userId);
                profileSettingsFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.settings_container, profileSettingsFragment)
                        .commit();
                break;
            case STATUS_SETTINGS:
                fragmentTransaction.add(R.id.settings_container, new StatusSettingsFragment())
                        .commit();
                break;
            case NEW_GROUP:
                break;
            case HELP:
                break;
            case GENERAL_SETTINGS:
                fragmentTransaction.add(R.id.settings_container, new SettingsFragment())
                        .commit();
                break;
        }
    }


    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        // The up-arrow drawable is set on the toolbar itself, before it becomes the action bar.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.up_button_black));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // A null title leaves the bar blank; the display options that follow show the home
                // icon with the up arrow.
                actionBar.setTitle(null);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                break;
            default:
                break;
        }

        // The superclass still receives every item, including home.
        return super.onOptionsItemSelected(item);
    }
}
