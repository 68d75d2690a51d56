/*
 * Checks the status mode of SettingsActivity. A preset can be picked from the list, a typed status
 * can have an emoji appended from the popup, an empty entry is ignored, and the chosen status
 * still shows on a newly built screen.
 */
package chat.see.android.screens;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusTest extends SignedUpBase {

    /**
     * Opens SettingsActivity straight in status mode through the menu_action extra, bypassing the
     * drawer.
     */
    private static SettingsActivity openStatus() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent()
                .putExtra("menu_action", SettingsActivity.STATUS_SETTINGS)).setup().get();
    }

    private static String shown(SettingsActivity status) {
        return ((TextView) status.findViewById(R.id.current_status_tv)).getText().toString();
    }

    @Test
    public void showsTheStoredStatusAndAPresetOrTypedOneWithEmoji() {
        signUp(5000);
        SettingsActivity status = openStatus();
        assertEquals("Status", title(status));
        assertEquals("Available", shown(status));
        // Position 5 is the preset that the next line expects to be "In a meeting".
        shadowOf((ListView) status.findViewById(R.id.status_list)).performItemClick(5);
        assertEquals("In a meeting", shown(status));

        status.findViewById(R.id.edit_status_btn).performClick();
        assertTrue(status.findViewById(R.id.status_edit_layout).isShown());
        EditText field = (EditText) status.findViewById(R.id.new_status_edit_text);
        field.setText("Out for lunch ");
        // The cursor is placed at the end, so the emoji is inserted after the typed text.
        field.setSelection(field.length());
        status.findViewById(R.id.status_emoji).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The emoji grid is the first child of the popup's content view.
        GridView emoji = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        emoji.performItemClick(null, 0, 0);
        String typed = "Out for lunch " + emoji.getItemAtPosition(0);
        assertEquals(typed, field.getText().toString());
        // A second tap on the emoji button closes the popup.
        status.findViewById(R.id.status_emoji).performClick();
        assertFalse(popup.isShowing());
        status.findViewById(R.id.set_status_btn).performClick();
        assertEquals(typed, shown(status));
        assertFalse(status.findViewById(R.id.status_edit_layout).isShown());

        status.findViewById(R.id.edit_status_btn).performClick();
        // Setting an empty status changes nothing, and a newly built status screen still shows the
        // last status that was set.
        field.setText("");
        status.findViewById(R.id.set_status_btn).performClick();
        assertEquals(typed, shown(status));
        assertEquals(typed, shown(openStatus()));
    }
}
