/*
 * Binds chat heads (XmppUser entries) into grid rows that show a name, an unread count and a round
 * avatar, with an optional checkbox for selection mode. Selection is kept in a SparseBooleanArray
 * keyed by adapter position rather than by user, so it refers to rows of the adapter's own copied
 * list. toggleSelection, setAllSelected and clearSelections change that array and refresh rows.
 * toggleSelectionMode only flips the checkbox visibility that is applied at the next bind. Row
 * taps, long presses and selection-count changes are reported through the two listener interfaces
 * supplied to the constructor.
 */
package chat.see.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.application.Fonts;
import chat.see.android.libs.GlideCircleTransform;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.pojo.User.XmppUser;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChatHeadAdapter extends RecyclerView.Adapter<ChatHeadAdapter.ViewHolder> {

    private ArrayList<XmppUser> chatHeads;
    private Context context;
    private SparseBooleanArray selectedItemsArray;
    private int placeHolderDrawable = R.drawable.default_user;
    private SelectedItemChangeListener selectedItemChangeListener;
    private ItemClickListener itemClickListener;
    /**
     * Holds either View.GONE or View.VISIBLE. toggleSelectionMode flips it, and onBindViewHolder
     * applies it to every row's checkbox.
     */
    private int CHECKBOX_VISIBILITY = View.GONE;

    public ChatHeadAdapter(Context context, ArrayList<XmppUser> chatHeadList, SelectedItemChangeListener listener,
                           ItemClickListener itemClickListener) {
        this.selectedItemsArray = new SparseBooleanArray();
        this.context = context;
        // ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list do
        // not change the rows, but the XmppUser objects themselves are shared.
        chatHeads = (ArrayList<XmppUser>) chatHeadList.clone();
        selectedItemChangeListener = listener;
        this.itemClickListener = itemClickListener;

        // User mode switches the placeholder image for every row.
        if (SeeChatEngine.loggedInMode == Constants.LOGGED_IN_MODE_USER) {
            placeHolderDrawable = R.drawable.support_default;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chat_head_grid_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final XmppUser chatHead = chatHeads.get(position);
        viewHolder.chatHeadUserName.setText(chatHead.userName);

        // Unread users get a bold name and a capped count: 42 shows "42" and 150 shows "99+". The
        // else branch resets both font and text, because a recycled holder may still show an
        // earlier user's count.
        if (chatHead.userUnreadMessagesCount > 0) {
            viewHolder.chatHeadUserName.setTypeface(Fonts.RALEWAY_BOLD);
            if (chatHead.userUnreadMessagesCount > 99) {
                viewHolder.chatHeadMessagesCount.setText("99+");
            } else {
                viewHolder.chatHeadMessagesCount.setText(String.valueOf(chatHead.userUnreadMessagesCount));
            }
        } else {
            viewHolder.chatHeadUserName.setTypeface(Fonts.RALEWAY_MEDIUM);
            viewHolder.chatHeadMessagesCount.setText("");
        }

        Glide.with(viewHolder.chatHeadUserImage.getContext())
                .load(chatHead.userImageUrl)
                .placeholder(placeHolderDrawable)
                .transform(new GlideCircleTransform(viewHolder.chatHeadUserImage.getContext()))
                .into(viewHolder.chatHeadUserImage);

        viewHolder.chatHeadCb.setVisibility(CHECKBOX_VISIBILITY);
        // Reads the row's checked state by position and defaults to false, so positions never
        // toggled show unchecked.
        viewHolder.chatHeadCb.setChecked(selectedItemsArray.get(position, false));
        bindEventsToView(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return chatHeads.size();
    }

    /**
     * Replaces the contents in place without notifying the RecyclerView, so a refresh has to
     * follow from the caller before the rows change.
     */
    public void clearAndAddAll(ArrayList<XmppUser> chatHeads) {
        this.chatHeads.clear();
        this.chatHeads.addAll(chatHeads);
    }

    /**
     * Listeners are set again on every bind so that each one captures the position of the row it
     * is currently bound to.
     */
    private void bindEventsToView(final ViewHolder holder, final int position) {
        holder.chatHeadCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
                selectedItemChangeListener.onSelectedItemsCountChanged();
            }
        });

        holder.baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });

        holder.baseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }

    public XmppUser getItemAt(int idx) {
        return chatHeads.get(idx);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so that binding does not
     * search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private View baseView;
        public ImageView chatHeadUserImage;
        public TypeFaceTextView chatHeadUserName;
        public TextView chatHeadMessagesCount;
        public CheckBox chatHeadCb;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            baseView = itemView.findViewById(R.id.base_layout);
            chatHeadUserImage = (ImageView) itemView.findViewById(R.id.chat_head_user_image);
            chatHeadUserName = (TypeFaceTextView) itemView.findViewById(R.id.chat_head_user_name);
            chatHeadMessagesCount = (TextView) itemView.findViewById(R.id.chat_head_messages_count);
            chatHeadCb = (CheckBox) itemView.findViewById(R.id.edit_selection_cb);
        }
    }

    /**
     * Deletes the key instead of storing false, so the array's size() always equals the number of
     * selected rows, which getSelectedItemCount relies on.
     */
    public void toggleSelection(int position) {
        if (selectedItemsArray.get(position, false)) {
            selectedItemsArray.delete(position);
        } else {
            selectedItemsArray.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Marks every index from 0 to size - 1, rebinds all rows so each checkbox shows checked, and
     * then reports the new count.
     */
    public void setAllSelected() {
        for (int index = 0; index < chatHeads.size(); index++) {
            selectedItemsArray.put(index, true);
        }
        notifyDataSetChanged();
        selectedItemChangeListener.onSelectedItemsCountChanged();
    }

    public void clearSelections() {
        selectedItemsArray.clear();
        notifyDataSetChanged();
        selectedItemChangeListener.onSelectedItemsCountChanged();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so selecting 4 and then 1 returns [1,
     * 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItemsArray.size());
        for (int i = 0; i < selectedItemsArray.size(); i++) {
            items.add(selectedItemsArray.keyAt(i));
        }
        return items;
    }

    public int getSelectedItemCount() {
        return selectedItemsArray.size();
    }

    /**
     * No notify is issued here, so rows pick up the new checkbox visibility only when they are
     * next bound.
     */
    public void toggleSelectionMode() {
        if (CHECKBOX_VISIBILITY == View.VISIBLE) {
            CHECKBOX_VISIBILITY = View.GONE;
        } else {
            CHECKBOX_VISIBILITY = View.VISIBLE;
        }
    }

    public void setSelectedItemChangeListener(SelectedItemChangeListener listener) {
        this.selectedItemChangeListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface SelectedItemChangeListener {
        void onSelectedItemsCountChanged();
    }
}
