/*
 * Shows a list of deal images, where each list element is a drawable resource id, using one row
 * layout for every entry. getItemViewType returns 0 and the holder factory ignores the type, so
 * every row is a ListItemViewHolder. Tapping a row opens WebBrowserActivity with that resource id
 * and records a tracking event that names the deal.
 */
package chat.see.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.see.android.R;
import chat.see.android.activities.WebBrowserActivity;
import chat.see.android.application.SeeChat;

import java.util.ArrayList;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolder> {

    private static final int VIEW_TYPE_LIST_VIEW = 1;

    private ArrayList<Integer> deals;

    private final Context context;
    private final LayoutInflater layoutInflater;

    public DealsAdapter(Context context, ArrayList<Integer> deals) {
        this.context = context;
        this.deals = deals;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(parent, viewType, layoutInflater);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list element is itself the drawable id, and it is passed straight through to the
        // holder.
        int dealImg = deals.get(position);
        holder.bindData(context, position, dealImg);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The base holder exposes a single factory and a bind hook, and the adapter calls both without
     * knowing the concrete holder class.
     */
    static abstract class ViewHolder extends RecyclerView.ViewHolder {

        abstract void bindData(Context context, int position, int dealImg);

        ViewHolder(View itemView) {
            super(itemView);
        }

        static ViewHolder createViewHolder(ViewGroup parent, int viewType, LayoutInflater layoutInflater) {
            View view;
            view = layoutInflater.inflate(R.layout.deal_list_item, parent, false);
            return new ListItemViewHolder(view);

        }
    }

    private static class ListItemViewHolder extends ViewHolder {
        ImageView dealImageView;

        private final View view;

        private final LinearLayout dealView;

        ListItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            dealView = (LinearLayout) itemView.findViewById(R.id.item_holder_layout);
            dealImageView = (ImageView) itemView.findViewById(R.id.deal_image_view);
        }

        @Override
        void bindData(final Context context, int position, final int dealImg) {

            dealImageView.setImageResource(dealImg);

            dealView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(context, WebBrowserActivity.class);
                    // The extras tell the browser screen to show a deal, with "deal_item" carrying
                    // the same drawable id as the row.
                    webIntent.putExtra("menu_action", "type_deal");
                    webIntent.putExtra("deal_item", dealImg);
                    context.startActivity(webIntent);

                    // The label is chosen by comparing the resource id against the two known deal
                    // drawables; for any other id the label stays empty.
                    String dealItem = "";
                    if (dealImg == R.drawable.mydala) {
                        dealItem = context.getResources().getString(R.string.deal_text_mydala);
                    } else if (dealImg == R.drawable.streetdeal) {
                        dealItem = context.getResources().getString(R.string.deal_text_streetdeal);
                    }
                    // The same formatted string is passed both as the event's second and third
                    // argument, under the deals screen's tracking category.
                    SeeChat.getInstance().trackEvent(context.getResources().getString(R.string.track_deals_activity),
                            context.getResources().getString(R.string.track_select_deal_event, dealItem),
                            context.getResources().getString(R.string.track_select_deal_event, dealItem));
                }
            });
        }
    }

}
