/*
 * Lists the languages a user can pick and applies the chosen one when the screen is left. onCreate
 * sets up the toolbar, then fills a RecyclerView with a fixed list of language names through
 * LanguageAdapter. Both the system back key and the toolbar's up arrow end in onBackPressed, which
 * passes the static selectedLanguage to CommonMethods.setLanguage.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.adapters.LanguageAdapter;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.SeeChat;

import java.util.ArrayList;

public class LanguageActivity extends AppCompatActivity {
    private static final String TAG = "LanguageActivity";
    /**
     * Static, so one value is shared by all instances and kept between visits; onBackPressed
     * applies whatever it holds at that moment.
     */
    public static String selectedLanguage = "";
    private LinearLayoutManager mLanguageListLayoutManager;
    private RecyclerView mLanguageListView;
    private LanguageAdapter mLanguageAdapter;
    private ArrayList<String> languageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        setUpActionBar();

        initialiseView();
    }

    /**
     * Adds the back support to the Custom Toolbar added
     */
    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.up_button_black));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                // The title goes into a custom TextView inside the toolbar layout, not into the
                // action bar's own title.
                TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolBarTitle);
                titleTextView.setText(getResources().getString(R.string.language_settings));
                actionBar.setDisplayShowCustomEnabled(true);
                // Home plus home-as-up shows the up arrow, whose click arrives in
                // onOptionsItemSelected as android.R.id.home.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }

    }

    private void initialiseView() {
        mLanguageListView = (RecyclerView) findViewById(R.id.language_list_view);
        // The list's size on screen does not depend on its contents, so adapter changes need not
        // trigger a new layout pass for the RecyclerView itself.
        mLanguageListView.setHasFixedSize(true);
        mLanguageListLayoutManager = new LinearLayoutManager(this);
        mLanguageListView.setLayoutManager(mLanguageListLayoutManager);

        // The adapter gets this two-item list in this order, English first and then Turkish.
        languageList = new ArrayList<>();
        languageList.add("English");
        languageList.add("Turkish");

        mLanguageAdapter = new LanguageAdapter(this, languageList);
        mLanguageListView.setAdapter(mLanguageAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow reuses onBackPressed so the language is applied on that path too; the
            // event still goes on to super afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing the activity, so the language is
        // applied as the screen closes.
        CommonMethods.setLanguage(selectedLanguage, LanguageActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only on first creation.
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_language_settings_activity));
    }
}
