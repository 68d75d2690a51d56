/*
 * Lists language names and shows a tick on the single chosen row. Tapping a row stores its
 * position in mSelectedItem, rebinds every row so the old tick clears and the new one appears, and
 * then forwards the tap to an AdapterView.OnItemClickListener. While that row is rebound,
 * setTickToView writes its name into the static LanguageActivity.selectedLanguage and logs a
 * tracking event, but only when the name differs from the stored one.
 */
package chat.see.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.see.android.R;
import chat.see.android.activities.LanguageActivity;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ListItemViewHolder> {

    private ArrayList<String> languages;
    /**
     * -1 matches no position, so no tick is shown until the first tap.
     */
    private int mSelectedItem = -1;

    private final Context context;
    private final LayoutInflater layoutInflater;

    public LanguageAdapter(Context context, ArrayList<String> languages) {
        this.context = context;
        this.languages = languages;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.language_list_item, parent, false);
        return new ListItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        String language = languages.get(position);

        // Any exception from setTickToView, such as one caused by a null
        // LanguageActivity.selectedLanguage, is printed. The row then keeps whatever was already
        // set on it.
        try {
            holder.setTickToView(language, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void onItemHolderClick(ListItemViewHolder itemHolder) {
        // Forwards the tap only if a listener is set, passing null as the AdapterView parent along
        // with the holder's current adapter position.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TypeFaceTextView mlanguageTv;
        public ImageView tickImageView;
        private LanguageAdapter mAdapter;

        private final LinearLayout langView;

        public ListItemViewHolder(View itemView, LanguageAdapter mAdapter) {
            super(itemView);

            this.mAdapter = mAdapter;
            langView = (LinearLayout) itemView.findViewById(R.id.item_holder_layout);
            mlanguageTv = (TypeFaceTextView) itemView.findViewById(R.id.language_name_text_view);
            tickImageView = (ImageView) itemView.findViewById(R.id.tick_image_view);

            // Both the row and its inner layout are listened to, so a tap on either one reaches
            // onClick.
            itemView.setOnClickListener(this);
            langView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Every row is refreshed, not just the tapped one, so that the previously ticked row
            // is rebound and its tick cleared.
            mSelectedItem = getAdapterPosition();
            notifyItemRangeChanged(0, languages.size());

            mAdapter.onItemHolderClick(ListItemViewHolder.this);
        }

        public void setTickToView(String language, int position) throws Exception {
            // The tick is hidden first because holders are recycled; only the selected position
            // turns it back on.
            tickImageView.setVisibility(View.GONE);
            mlanguageTv.setText(language);

            if (position == mSelectedItem) {
                tickImageView.setVisibility(View.VISIBLE);
                Log.e("SEECHAT", "selected language: " + language);
                // The static value and the tracking event change only on a new choice, so
                // rebinding an already selected row logs nothing.
                if (!LanguageActivity.selectedLanguage.equals(language)) {
                    LanguageActivity.selectedLanguage = language;
                    SeeChat.getInstance().trackEvent(context.getResources().getString(R.string.track_language_settings_activity),
                            context.getResources().getString(R.string.track_select_language_event, language),
                            context.getResources().getString(R.string.track_select_language_event, language));
                }
            }
        }
    }
}
