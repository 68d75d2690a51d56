/*
 * Title-less screen that hosts PicturePreviewActivityFragment and passes it the picture name, URL
 * and id copied from the intent extras.
 */
package chat.see.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import chat.see.android.R;
import chat.see.android.fragments.PicturePreviewActivityFragment;

public class PicturePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        // Runs only on a fresh start; after recreation the fragment manager restores the fragment,
        // so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            PicturePreviewActivityFragment fragment = new PicturePreviewActivityFragment();
            Bundle args = new Bundle();
            args.putString("PICTURE_NAME", extras.getString("PICTURE_NAME"));
            args.putString("PICTURE_URL", extras.getString("PICTURE_URL"));
            // getInt gives 0 when the id extra is missing.
            args.putInt("PICTURE_ID", extras.getInt("PICTURE_ID"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pictureViewContent, fragment, PicturePreviewActivityFragment.class.toString())
                    .commit();
        }
    }
}
