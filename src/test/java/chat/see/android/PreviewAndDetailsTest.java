/*
 * Opens PicturePreviewActivity on a freshly uploaded picture and checks its title and the loaded
 * drawable's shape. Then it shows EnterpriseDetailsDialogFragment over the home activity and
 * checks that its window is full-width, anchored at the bottom, animated with
 * DialogFragmentAnimation, and showing just the name and location passed in its arguments.
 */
package chat.see.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.PicturePreviewActivity;
import chat.see.android.fragments.EnterpriseDetailsDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PreviewAndDetailsTest extends SeeChatTestBase {

    @Test
    public void picturePreviewShowsThePictureTitledWithItsName() throws Exception {
        // The 160x120 upload gives a landscape picture whose shape can be checked after loading.
        String url = PictureUploadTest.uploadedPicture(160, 120);
        Intent intent = new Intent(app, PicturePreviewActivity.class)
                .putExtra("PICTURE_NAME", "Shop front").putExtra("PICTURE_URL", url).putExtra("PICTURE_ID", 7);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();

        assertEquals("Shop front", ((TextView) preview.findViewById(R.id.toolBarTitle)).getText().toString());
        final ImageView picture = (ImageView) preview.findViewById(R.id.picture_preview_image);
        waitUntil(() -> picture.getDrawable() != null);
        // Width exceeding height shows that the preview kept the 160x120 picture's shape and did
        // not crop it to a square.
        assertTrue(picture.getDrawable().getIntrinsicWidth() > picture.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void enterpriseDetailsDialogShowsNameAndLocationAtTheBottom() {
        ChatHomeActivity host = launch().get();
        EnterpriseDetailsDialogFragment details = new EnterpriseDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString(EnterpriseDetailsDialogFragment.ENTERPRISE_NAME, "Corner Shop");
        args.putString(EnterpriseDetailsDialogFragment.ENTERPRISE_LOCATION, "Main Street, Town");
        details.setArguments(args);
        details.show(host.getSupportFragmentManager(), "details");
        // show commits its fragment transaction asynchronously, so the looper is idled before the
        // dialog is read.
        idleFor(0);

        Dialog dialog = details.getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(R.style.DialogFragmentAnimation, window.windowAnimations);
        // The list is compared exactly, so the dialog must show no other visible text.
        assertEquals(Arrays.asList("Corner Shop", "Main Street, Town"), visibleTexts(dialog.getWindow().getDecorView()));
    }
}
