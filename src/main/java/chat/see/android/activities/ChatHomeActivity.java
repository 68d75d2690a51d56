/*
 * Serves as the app's main screen. On a fresh start it checks login and profile state, then mounts
 * either a splash fragment or the chat home fragment with a side navigation drawer. For a
 * first-time user with storage access it shows an email dialog after a short delay. On first run
 * it measures the physical screen diagonal and stores resize flags in preferences. A local
 * broadcast receiver, registered in onResume and released in onDestroy, restarts the activity when
 * a language is chosen, and onCreate reapplies the stored language.
 */
package chat.see.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.DialogClickListener;
import chat.see.android.callbacks.SearchTextChangeCallBack;
import chat.see.android.fragments.ChatHomeFragment;
import chat.see.android.fragments.GetEmailDialog;
import chat.see.android.fragments.SideNavigationDrawer;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.HelperMethods;

import com.google.android.gms.analytics.Tracker;

public class ChatHomeActivity extends AppCompatActivity {

    /**
     * Shared across instances and set through setSearchTextChangeListener; onBackPressed calls it
     * while isInSearch is true, so it must be registered before a search starts.
     */
    private static SearchTextChangeCallBack searchTextChangeCallBack;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it to
     * tie the answer to getStoragePermission.
     */
    private final static int REQ_ESTR = 105;
    private static String TAG = "ChatHomeActivity";
    private static final String SCREEN_NAME =  "LandingScreen-"
            +"Chat Home";
    private final static int REQ_WSTR = 104;
    private LinearLayout mSearchBox;
    private EditText mSearchBoxText;
    private ImageView mSearchBoxCancelBt, mSearchBoxBackBt;
    private Tracker mTracker;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Either a ChatHomeFragment or a SplashFragment, chosen in onCreate and added to
     * chat_home_container only on a fresh start.
     */
    Fragment fragment;
    private boolean isInSearch = false;
    public static void setSearchTextChangeListener(
            SearchTextChangeCallBack textChangeListener) {
        searchTextChangeCallBack = textChangeListener;
    }


    /**
     * Receives LANGUAGE_SELECTED through LocalBroadcastManager and recreates the screen. It stays
     * registered from onResume until onDestroy, so it also fires while the screen is paused.
     */
    private BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constants.LANGUAGE_SELECTED)){
            restartActivity();
        }
    }
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);
        CommonMethods.getStringPreference(
                Constants.PROPERTY_REG_ID, "");
        String chosen_language = CommonMethods
                .getStringPreference(Constants.SELECTED_LANGUAGE, "");
        // Applies the saved language on every creation, which is how restartActivity makes a newly
        // chosen language take effect.
        CommonMethods.setLanguage(chosen_language, ChatHomeActivity.this);
        CommonMethods.getStringPreference(
                Constants.STATE_STORE_PHONE_NO, "");
        CommonMethods.getStringPreference(
                Constants.STATE_STORE_PASSWORD, "");
        //Initialise the toolbar
        setUpActionBar();
        // When the engine reports no connection, a warning dialog is shown. Only the left-button
        // handler acts, and it just dismisses the dialog; the screen keeps loading behind it.
        if(!SeeChatEngine.isConnectedToInternet){
            CommonMethods.showAlertDialog(ChatHomeActivity.this,getResources().getString(R.string.disconnected),
                    getResources().getString(R.string.network_prblm),
                    true, "",getResources().getString(R.string.close), new DialogClickListener() {
                        @Override
                        public void onRightButtonClicked(AlertDialog alertDialog) {

                        }

                        @Override
                        public void onLeftButtonClicked(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onDialogDismissed(AlertDialog alertDialog) {

                        }
                    });
        }
        // Runs only on a fresh start. After recreation the fragment manager restores the fragments
        // it already holds, and adding them again here would stack duplicates in
        // chat_home_container.
        if (savedInstanceState == null) {


            if (SeeChat.seeChatEngineInstance.isUserLoggedIn()) {

                // A logged-in user without a profile is sent to FillProfileActivity. Returning
                // here also skips the fragment add and the screen-size check below.
                if(!SeeChat.seeChatEngineInstance.isProfileFilled()){
                    Intent i = new Intent(this, FillProfileActivity.class);
                    startActivity(i);
                    finish();

                    return;
                }
                initialiseViews();
                bindEvents();
                setUpNavDrawer();
                fragment = new ChatHomeFragment();
                // Called after the drawer is set up. It may start the storage permission request,
                // whose answer arrives later in onRequestPermissionsResult.
                promptForEmail();
            } else {
                //Disable fits system window for the splash screen
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.rootViewLayout);
                linearLayout.setFitsSystemWindows(false);
                fragment = new SplashFragment();
            }

            getSupportFragmentManager().beginTransaction().add(R.id.chat_home_container, fragment).commit();
        }


        // The size check repeats until it has completed once, because adjustToScreenSize sets
        // SCREEN_SIZE_ADJUSTED at its end whatever the measured size.
        if (!CommonMethods.getBooleanPreference(Constants.SCREEN_SIZE_ADJUSTED, false)) {
            adjustToScreenSize();
        }
    }

    /**
     * getStoragePermission is evaluated first, so the permission request is made even for
     * returning users. The dialog appears only when read access was already granted and
     * FIRST_TIME_USER is still true. Without access the flag stays set, so a later fresh start
     * tries again.
     */
    private void promptForEmail() {

        //check if it is first time user and storage permission given
        if(getStoragePermission() && HelperMethods.getBooleanPreference("FIRST_TIME_USER",false)){

            //ask for the email after 800ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the dialog is shown so a later creation does not
                    // prompt a second time.
                    HelperMethods.setBooleanPreference("FIRST_TIME_USER",false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            GetEmailDialog emailDialog =
                                    new GetEmailDialog();
                            emailDialog.show(fragmentManager, GetEmailDialog.Dialog_Tag);
                        }
                    });
                }
            }, 800);

        }
    }


    /**
     * Computes the physical diagonal in inches from pixel size and dpi. For example, 480x800 px at
     * 240 dpi gives sqrt(2² + 3.33²) ≈ 3.89, which is under 4 and turns both dynamic resize flags
     * on. 1080x1920 at 480 dpi gives about 4.59 and leaves them unchanged.
     */
    private void adjustToScreenSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int mWidthPixels = displayMetrics.widthPixels;
        int mHeightPixels = displayMetrics.heightPixels;

        // From HONEYCOMB_MR2 up, the size comes from getSize; if that throws, the DisplayMetrics
        // values are kept. Older versions use the width and height getters instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try
            {
                Point mRealSize = new Point();
                display.getSize(mRealSize);
                mWidthPixels = mRealSize.x;
                mHeightPixels = mRealSize.y;
            }
            catch(Exception ignored){}
        } else {
            mWidthPixels = display.getWidth();
            mHeightPixels = display.getHeight();
        }

        // Pixel count divided by dots per inch gives inches per side. Because dpi is a float, this
        // is floating-point division rather than integer division.
        double x = Math.pow(mWidthPixels/displayMetrics.xdpi,2);
        double y = Math.pow(mHeightPixels/displayMetrics.ydpi,2);
        double screenInches = Math.sqrt(x + y);

        Log.i("Screen s","Screen inches : " + screenInches);

        // Only ever sets the flags to true; a larger screen leaves them at whatever value they
        // already had.
        if (screenInches < 4) {
            CommonMethods.setBooleanPreference(Constants.CAM_DYNAMIC_RESIZE_ON_CONVERSATION, true);
            CommonMethods.setBooleanPreference(Constants.ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION, true);
        }
        // remember that the screen size has been adjusted
        CommonMethods.setBooleanPreference(Constants.SCREEN_SIZE_ADJUSTED, true);
    }




    /**
     * Consumes the hardware menu key by returning true, so that key does not open the options
     * menu. All other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) { // Could also use getKeyCode() to get the pressed key code
            case KeyEvent.KEYCODE_MENU: // Menu button
                //Do nothing
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void bindEvents() {
    }

    private void initialiseViews() {

    }
    /**
     * Installs the toolbar as the action bar with an empty title, the home-as-up slot and a custom
     * view. It does nothing if the layout has no materialToolbar.
     */
    private void setUpActionBar(){
        toolbar =(Toolbar) findViewById(R.id.materialToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            if(actionBar!=null) {
                actionBar.setTitle("");
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Offers the item to the drawer toggle first, then handles search and home itself and returns
     * true for both. Anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        {
            if (isDrawerStateChanged(item))
                return true;

            // Handle your other action bar items...
        }

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_search:
                // search action
                break;
            case android.R.id.home:
                // The drawer is opened by hand because the toggle's own indicator is turned off.
                // The splash and a recreated screen have no drawer set up.
                if (mDrawerLayout != null)
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        // While a search is active, back closes the search bar through the registered callback
        // instead of leaving the screen.
        if (isInSearch) {
            searchTextChangeCallBack.searchBarClosed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
       // Pairs with the registration in onResume. LocalBroadcastManager ignores a receiver that is
       // not registered, so this is harmless if onResume never ran.
       LocalBroadcastManager.getInstance(this).unregisterReceiver(mLanguageChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen view to analytics on every resume, not just on the first creation.
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_home_activity));

        // Released first, so coming back to the screen does not register it a second time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLanguageChangeReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLanguageChangeReceiver,
                new IntentFilter(Constants.LANGUAGE_SELECTED));

    }

    /**
     * Adds SideNavigationDrawer into left_drawer and hands it the DrawerLayout directly. The
     * toggle rebuilds the options menu on each open and close, its home icon is replaced with
     * icon_menu, and syncState applies that indicator state.
     */
    public void setUpNavDrawer(){
        FragmentManager fragmentManager =getSupportFragmentManager();
        SideNavigationDrawer fragment = new SideNavigationDrawer();
        fragmentManager.beginTransaction().add(R.id.left_drawer, fragment).commit();
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        fragment.drawerLayout = mDrawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null,
                R.string.app_name, R.string.app_name) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.icon_menu);
        mDrawerToggle.syncState();
    }
    /**
     * Returns true only when the toggle exists, its indicator is enabled and it consumed the item.
     * mDrawerToggle is null until setUpNavDrawer runs, and in that case this returns false.
     */
    public boolean isDrawerStateChanged(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return false;
    }

    /**
     * Returns true only when read access is already granted. Otherwise it asks for read and write
     * under REQ_ESTR and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean getStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQ_ESTR);
            return false;
        }
        return true;
    }
    /**
     * Creates the app directory only for the REQ_ESTR request, and only when both results came
     * back and the first one (read access) was granted. The second result is not looked at, and a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {

        if(requestCode == REQ_ESTR && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            SeeChat.seeChatEngineInstance.createAppDirectory();


    }

    /**
     * Relaunches with the same Intent so its extras carry over. finish runs first, and the new
     * instance goes through onCreate again and picks up the stored language.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
