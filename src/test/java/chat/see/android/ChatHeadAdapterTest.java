/*
 * Robolectric checks of ChatHeadAdapter in a three-column grid. show builds a fresh activity and
 * RecyclerView, attaches the adapter and records every selection, click and long-click callback in
 * mEvents, and row looks up a laid-out holder for a position. One test checks names, unread badges
 * and Glide's round picture, and the other checks checkbox selection mode.
 */
package chat.see.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.adapters.ChatHeadAdapter;
import chat.see.xmppengine.pojo.User.XmppUser;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatHeadAdapterTest extends SeeChatTestBase {
    private RecyclerView mList;
    private final List<String> mEvents = new ArrayList<>();

    /**
     * Builds Ann, Bob and Cy in that order, reading unread by the list's current size before each
     * add, so unread needs at least three entries; only Bob gets the picture URL.
     */
    private static ArrayList<XmppUser> heads(int[] unread, String picture) {
        ArrayList<XmppUser> heads = new ArrayList<>();
        for (String name : new String[]{"Ann", "Bob", "Cy"}) {
            XmppUser user = new XmppUser();
            user.userName = name;
            user.userUnreadMessagesCount = unread[heads.size()];
            user.userImageUrl = name.equals("Bob") ? picture : null;
            heads.add(user);
        }
        return heads;
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which is why idleFor(0) runs before the lookup.
        idleFor(0);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of one view in each of the three rows. */
    private String texts(int id) {
        return ((TextView) row(0).findViewById(id)).getText() + "|" + ((TextView) row(1).findViewById(id)).getText()
                + "|" + ((TextView) row(2).findViewById(id)).getText();
    }

    private CheckBox box(int position) {
        return (CheckBox) row(position).findViewById(R.id.edit_selection_cb);
    }

    private ChatHeadAdapter show(ArrayList<XmppUser> heads) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        mList.setLayoutManager(new GridLayoutManager(activity, 3));
        ChatHeadAdapter adapter = new ChatHeadAdapter(activity, heads, new ChatHeadAdapter.SelectedItemChangeListener() {
            @Override
            public void onSelectedItemsCountChanged() {
                mEvents.add("selected");
            }
        }, new ChatHeadAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mEvents.add("click " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                mEvents.add("long " + position);
            }
        });
        mList.setAdapter(adapter);
        activity.setContentView(mList);
        return adapter;
    }

    @Test
    public void rowsShowNameUnreadCountAndRoundPicture() throws Exception {
        // A real 160x120 picture is uploaded first so Glide has a URL it can load.
        String url = PictureUploadTest.uploadedPicture(160, 120);
        show(heads(new int[]{0, 5, 150}, url));

        assertEquals("Ann|Bob|Cy", texts(R.id.chat_head_user_name));
        // Ann's zero count shows as empty text, Bob's 5 shows as is, and Cy's 150 is capped at
        // 99+.
        assertEquals("|5|99+", texts(R.id.chat_head_messages_count));
        final ImageView image = (ImageView) row(1).findViewById(R.id.chat_head_user_image);
        // Glide fades from the placeholder to the picture.
        waitUntil(() -> image.getDrawable() instanceof TransitionDrawable);
        // The circle transform crops the 160x120 picture to a 120x120 square.
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1).getCurrent()).getBitmap();
        assertEquals("120x120", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void selectionModeTogglesSelectsAllAndClearsReportingToTheListener() {
        // new int[3] gives all three users zero unread and no picture, and the checkbox starts
        // hidden because selection mode is off.
        ChatHeadAdapter adapter = show(heads(new int[3], null));
        assertEquals(View.GONE, box(0).getVisibility());

        // Before selection mode, a click and a long click only reach the item listener, which is
        // what the first two mEvents entries show.
        row(2).performClick();
        row(2).performLongClick();
        adapter.toggleSelectionMode();
        // The test notifies the adapter itself after toggling so that the visible rows are rebound
        // and show their checkboxes.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, box(0).getVisibility());
        box(1).performClick();
        assertTrue(box(1).isChecked());
        // Selections are kept as row positions, so checking Bob gives [1].
        assertEquals("[1]", adapter.getSelectedItems().toString());
        box(1).performClick();
        assertEquals(0, adapter.getSelectedItemCount());

        adapter.setAllSelected();
        assertTrue(box(0).isChecked() && box(2).isChecked());
        assertEquals("[0, 1, 2]", adapter.getSelectedItems().toString());
        adapter.clearSelections();
        assertTrue(!box(0).isChecked() && adapter.getSelectedItems().isEmpty());
        // The four changes (check, uncheck, select all and clear) each report selected exactly
        // once.
        assertEquals("[click 2, long 2, selected, selected, selected, selected]", mEvents.toString());

        adapter.toggleSelectionMode();
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, box(0).getVisibility());
    }
}
