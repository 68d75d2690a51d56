package chat.see.android.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import chat.see.android.R;

/**
 * A screen with the layout's toolbar (materialToolbar with toolBarTitle) as its action bar, whose
 * up arrow acts as the back button.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * A null title leaves the title to the hosted fragment.
     */
    protected void setUpActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.up_button_black));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (title != null) {
                ((TextView) toolbar.findViewById(R.id.toolBarTitle)).setText(title);
            }
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
