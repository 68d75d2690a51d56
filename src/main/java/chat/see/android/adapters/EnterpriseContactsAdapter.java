/*
 * Binds a list of enterprise contacts in which each XmppUser carries its own viewType, so one list
 * can mix contact rows with loading, end-of-list and no-result marker rows. getItemViewType reads
 * that field, and the static factory picks the layout and holder class for it. Contact rows show a
 * name, a location, verified and featured badges and a round avatar. Tapping a contact row opens
 * EnterpriseProfileActivity with the contact's details as extras and the avatar as a shared
 * transition element. The adapter keeps the caller's list by reference, so clearAndAddAll rewrites
 * that same list.
 */
package chat.see.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.see.android.R;
import chat.see.android.activities.EnterpriseProfileActivity;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.GlideCircleTransform;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.pojo.User.XmppUser;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class EnterpriseContactsAdapter extends RecyclerView.Adapter<EnterpriseContactsAdapter.ViewHolder> {

    /**
     * Row types read from XmppUser.viewType. Any value not matched in createViewHolder, including
     * VIEW_TYPE_LIST_VIEW, falls to the default contact row.
     */
    public static final int VIEW_TYPE_LIST_VIEW = 1;
    public static final int VIEW_TYPE_LIST_LOADING_VIEW = 2;
    public static final int VIEW_TYPE_LIST_END_VIEW = 3;
    public static final int VIEW_TYPE_NO_RESULT = 4;

    private ArrayList<XmppUser> contacts;

    private final Context context;
    private final LayoutInflater layoutInflater;

    public EnterpriseContactsAdapter(Context context, ArrayList<XmppUser> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(parent, viewType, layoutInflater);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        XmppUser contact = contacts.get(position);
        holder.bindData(context, position, contact);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each element decides its own row type, so marker rows such as the loading spinner are
        // stored as XmppUser entries too.
        return contacts.get(position).viewType;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        abstract void bindData(Context context, int position, XmppUser contact);

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public static ViewHolder createViewHolder(ViewGroup parent, int viewType, LayoutInflater layoutInflater) {

            ViewHolder holder;
            View view;
            // For example, type 2 inflates the loading item, 3 and 4 share the end-of-list layout
            // (4 with a holder that rewrites its label), and 1 or any other value inflates a
            // contact row.
            switch (viewType) {
                case VIEW_TYPE_LIST_LOADING_VIEW:
                    view = layoutInflater.inflate(R.layout.list_loading_item_view, parent, false);
                    holder = new ListLoadingItemViewHolder(view);
                    break;
                case VIEW_TYPE_LIST_END_VIEW:
                    view = layoutInflater.inflate(R.layout.end_of_list_item_view, parent, false);
                    holder = new ListEndItemViewHolder(view);
                    break;
                case VIEW_TYPE_NO_RESULT:
                    view = layoutInflater.inflate(R.layout.end_of_list_item_view, parent, false);
                    holder = new NoResultItemViewHolder(view);
                    break;
                default:
                    view = layoutInflater.inflate(R.layout.contact_list_item, parent, false);
                    holder = new ListItemViewHolder(view);
                    break;
            }

            return holder;
        }
    }

    public static class ListItemViewHolder extends ViewHolder {

        public ImageView contactImageView;
        public TypeFaceTextView contactNameView;
        public TypeFaceTextView contactStatusView;
        public ImageView verifiedImageView;
        public ImageView featuredImageView;

        private final View view;

        private final LinearLayout contactView;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            contactView = (LinearLayout) itemView.findViewById(R.id.item_holder_layout);
            contactImageView = (ImageView) itemView.findViewById(R.id.contact_image_view);
            contactNameView = (TypeFaceTextView) itemView.findViewById(R.id.contact_name_text_view);
            contactStatusView = (TypeFaceTextView) itemView.findViewById(R.id.contact_status_text_view);
            verifiedImageView = (ImageView) itemView.findViewById(R.id.verfied_imgview);
            featuredImageView = (ImageView) itemView.findViewById(R.id.featured_imgview);
        }

        @Override
        void bindData(final Context context, int position, final XmppUser contact) {

            contactNameView.setText(contact.userName);
            contactStatusView.setText(contact.getUserLocation());
            // The badges are set to GONE explicitly as well as to VISIBLE, because a recycled
            // holder may still show the badges of an earlier contact.
            if (contact.isUserVerified) {
                verifiedImageView.setVisibility(View.VISIBLE);
            } else {
                verifiedImageView.setVisibility(View.GONE);
            }

            if (contact.isFeaturedBusiness) {
                featuredImageView.setVisibility(View.VISIBLE);
            } else {
                featuredImageView.setVisibility(View.GONE);
            }


            // Loads the avatar asynchronously, shows the support_default image until it arrives,
            // and crops it to a circle.
            Glide.with(contactImageView.getContext())
                    .load(contact.userImageUrl)
                    .placeholder(R.drawable.support_default)
                    .transform(new GlideCircleTransform(contactImageView.getContext()))
                    .into(contactImageView);

            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EnterpriseProfileActivity.class);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_NAME, contact.userName);
                    // Builds the full JID by appending "@" and the XMPP service name to the stored
                    // local part, so "abc" becomes "abc@" followed by the service name.
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_JID, contact.contactJid + "@" + XmppConnectionDetails.SERVICE_NAME);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_IMAGE, contact.userImageUrl);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_LOCATION, contact.getUserLocation());
                    intent.putExtra(EnterpriseProfileActivity.LATITUDE, contact.latitude);
                    intent.putExtra(EnterpriseProfileActivity.LONGITUDE, contact.longitude);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_PHONE_NUMBER, contact.userPhoneNumber);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_LANDLINE_NUMBER, contact.landline);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_EMAIL, contact.userEmail);
                    intent.putExtra(EnterpriseProfileActivity.CONTACT_WEBSITE, contact.userWebsite);
                    intent.putExtra(EnterpriseProfileActivity.IS_CONTACT_VERIFIED, contact.isUserVerified);
                    intent.putExtra(EnterpriseProfileActivity.IS_CONTACT_FEATURED, contact.isFeaturedBusiness);
                    // On this branch the context is cast to Activity, so the context given to the
                    // adapter must be an Activity or the tap throws ClassCastException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityOptionsCompat activityOptionsCompat =
                                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                        Pair.create(contactImageView,
                                                context.getString(R.string.profile_shared_element_image)));
                        // The avatar is paired with the transition name from
                        // profile_shared_element_image, so it can animate into the profile
                        // screen's image.
                        context.startActivity(intent, activityOptionsCompat.toBundle());
                    } else {
                        context.startActivity(intent);
                    }

                    // Logs the selection under the contacts screen category, using the contact's
                    // name in both formatted strings.
                    SeeChat.getInstance().trackEvent(context.getResources().getString(R.string.track_contacts_activity),
                            context.getResources().getString(R.string.track_select_enterprise_profile, contact.userName),
                            context.getResources().getString(R.string.track_select_enterprise_profile, contact.userName));
                }
            });
        }
    }

    /**
     * A marker row whose layout needs no data, so binding does nothing.
     */
    public static class ListLoadingItemViewHolder extends ViewHolder {

        public ListLoadingItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(final Context context, int position, final XmppUser contact) {
        }
    }

    /**
     * A marker row for the end of the list, whose layout is shown as inflated.
     */
    public static class ListEndItemViewHolder extends ViewHolder {

        public ListEndItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(final Context context, int position, final XmppUser contact) {
        }
    }

    /**
     * Reuses the end-of-list layout but replaces its label with the no-results text each time it
     * is bound.
     */
    public static class NoResultItemViewHolder extends ViewHolder {
        public TypeFaceTextView labelText;

        public NoResultItemViewHolder(View itemView) {
            super(itemView);
            labelText = (TypeFaceTextView) itemView.findViewById(R.id.list_no_more_results);
        }

        @Override
        void bindData(final Context context, int position, XmppUser contact) {
            labelText.setText(context.getResources().getString(R.string.no_results_found));
        }
    }

    /**
     * Issues no change notification itself. Passing the adapter's own list clears it before the
     * copy, which leaves it empty.
     */
    public void clearAndAddAll(ArrayList<XmppUser> contactsList) {
        contacts.clear();
        contacts.addAll(contactsList);
    }
}
