/*
 * Shows a business contact's profile built from values in the launching intent, and routes taps to
 * live chat, leaving a message, the website, a map or the dialer. onCreate reads every extra into
 * fields first, then measures the screen height, finds and fills the views, and only then attaches
 * click listeners, so listeners and image callbacks read fields that are already set. The verified
 * flag decides which set of actions is visible. The profile image is loaded as a circle, and its
 * palette colors a gradient behind the cover. An advertisement request made afterwards can load a
 * non-empty ad image into the same view and recolor that gradient.
 */
package chat.see.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.see.android.R;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.GlideCircleTransform;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.BusinessAdvertisement;
import chat.see.xmppengine.pojo.User.XmppUser;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class EnterpriseProfileActivity extends AppCompatActivity {

    private LinearLayout mLiveChatPhoneLayout;
    private TypeFaceTextView mLiveChatQtn;
    private ImageView mBackBtn;
    private TypeFaceTextView mAddToDirectoryLink;
    private TypeFaceTextView mStartChattingBtn, mStartLiveChatBtn;
    private TypeFaceTextView mNotVerifiedTextView, mNotVerifiedMsg1TextView, mNotVerifiedMsg2TextView;
    private Button mLeaveMessageBtn;
    private TypeFaceTextView mNameView, mLocationTextView, mWebsiteTextView, mLandlineView;
    /**
     * Obtained once when the activity is constructed; used to check whether the contact is already
     * stored as a business and, in addDetailsToDb, to store it.
     */
    private ContactsDatabaseHelper contactsDatabaseHelper = ContactsDatabaseHelper.getInstance();
    private ImageView mVerifiedImageView, mFeaturedImageView;
    /**
     * Bare JID from the intent; the leave-message handler appends "@" and the XMPP service name,
     * so the value is expected without a domain part.
     */
    private String contactJid;
    private String contactImageUrl, contactEmail;
    private String contactLocation;
    private String contactWebsite;
    private String landline;
    private String contactName;
    private String phone_number;
    /**
     * Both flags count as true when the intent lacks them.
     */
    private boolean isContactVerified, isContactFeatured;
    /**
     * Reset to empty in initialiseViews and replaced only by a non-empty advertisement image URL.
     */
    private String businessImageUrl;
    /**
     * Height of the default display in pixels, used as the end point of the cover gradient; set in
     * getDisplayMetrics before any image load is started.
     */
    private int screenHeight;
    private boolean doStartChattingNow = true;
    private ImageView mCoverImageView, mProfileImageView;
    private XmppUser mCurrentUser;
    private String longitude;
    private String latitude;

    /**
     * Extra keys for the launching intent; CONTACT_NAME, CONTACT_LOCATION, LATITUDE and LONGITUDE
     * are reused as keys when starting the map screen.
     */
    public static final String CONTACT_JID = "contact_jid";
    public static final String CONTACT_IMAGE = "contact_image_url";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_LOCATION = "contact_location";
    public static final String CONTACT_LANDLINE_NUMBER = "contact_landline_number";
    public static final String CONTACT_PHONE_NUMBER = "contact_phone_number";
    public static final String IS_CONTACT_VERIFIED = "is_contact_verified";
    public static final String IS_CONTACT_FEATURED = "is_contact_featured";
    public static final String CONTACT_WEBSITE = "contact_website";
    public static final String CONTACT_EMAIL = "contact_email";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_profile_view);
        // A missing string extra leaves its field null; the website and landline paths check for
        // that, while the other fields are shown or passed on as they are.
        contactJid = getIntent().getStringExtra(CONTACT_JID);
        contactName = getIntent().getStringExtra(CONTACT_NAME);
        contactEmail = getIntent().getStringExtra(CONTACT_EMAIL);
        contactImageUrl = getIntent().getStringExtra(CONTACT_IMAGE);
        contactLocation = getIntent().getStringExtra(CONTACT_LOCATION);
        latitude = getIntent().getStringExtra(LATITUDE);
        longitude = getIntent().getStringExtra(LONGITUDE);
        contactWebsite = getIntent().getStringExtra(CONTACT_WEBSITE);
        landline = getIntent().getStringExtra(CONTACT_LANDLINE_NUMBER);
        phone_number = getIntent().getStringExtra(CONTACT_PHONE_NUMBER);
        // The default of true means an intent with no flags, such as one from the static
        // startActivity below, gets the verified and featured layout.
        isContactVerified = getIntent().getBooleanExtra(IS_CONTACT_VERIFIED, true);
        isContactFeatured = getIntent().getBooleanExtra(IS_CONTACT_FEATURED, true);
        // Order matters: screenHeight must be set before the image callbacks draw the gradient,
        // and the views must be found before bindEvents attaches listeners, which would otherwise
        // be set on null fields.
        getDisplayMetrics();
        initialiseViews();
        bindEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a screen opened here counts as another view.
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_enterprise_profile_activity));
    }

    private void bindEvents() {
        mAddToDirectoryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doStartChattingNow = false;
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        mStartLiveChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the address from the logged-in phone number and the live-chat domain,
                // then drops the first character; for a stored value of 0712 the result is 712@
                // followed by the domain.
                String currentUserEmail = SeeChatEngine.loggedInUserPhoneNumber + "@" + getResources().getString(R.string.livechat_email_ext);
                currentUserEmail = currentUserEmail.substring(1);

                // The browser screen gets the visitor address, the business email and the fixed
                // type_visitor action.
                Intent intent = new Intent(EnterpriseProfileActivity.this, WebBrowserActivity.class);
                intent.putExtra("contact_email", currentUserEmail);
                intent.putExtra("business_email", contactEmail);
                intent.putExtra("menu_action", "type_visitor");
                startActivity(intent);

                // Analytics for start live chat
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_enterprise_profile_activity), getResources().getString(R.string.track_tap_startchat, currentUserEmail, contactName),
                        getResources().getString(R.string.track_tap_startchat, currentUserEmail, contactName));
            }
        });

        mLeaveMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same address derivation as the live-chat handler, used here only for the
                // analytics event.
                String currentUserEmail = SeeChatEngine.loggedInUserPhoneNumber + "@" + getResources().getString(R.string.livechat_email_ext);
                currentUserEmail = currentUserEmail.substring(1);
                Intent intent = new Intent(EnterpriseProfileActivity.this, NonEnterpriseComposerActivity.class);
                intent.putExtra(NonEnterpriseComposerActivity.CONTACT_NAME, contactName);
                intent.putExtra(NonEnterpriseComposerActivity.CONTACT_EMAIL, contactEmail);
                // Gives the composer a full JID, e.g. a contactJid of shop1 becomes shop1@
                // followed by the service name.
                intent.putExtra(NonEnterpriseComposerActivity.CONTACT_JID, contactJid + "@" + XmppConnectionDetails.SERVICE_NAME);
                startActivity(intent);

                // Analytics for leave message
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_enterprise_profile_activity), getResources().getString(R.string.track_tap_leave_message_activity, contactName, currentUserEmail),
                        getResources().getString(R.string.track_tap_leave_message_activity, contactName, currentUserEmail));
            }
        });

        mWebsiteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser intent is only fired for a non-null, non-empty website, with http://
                // added when it has no scheme. Otherwise the tap does nothing and no event is tracked.
                if (contactWebsite != null && !contactWebsite.isEmpty()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactWebsite.contains("://")
                            ? contactWebsite : "http://" + contactWebsite));
                    startActivity(browserIntent);

                    // Analytics for website link
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_enterprise_profile_activity), getResources().getString(R.string.track_tap_biz_website_link, contactWebsite, contactName),
                            getResources().getString(R.string.track_tap_biz_website_link, contactWebsite, contactName));
                }
            }
        });

        mLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseProfileActivity.this, MapViewActivity.class);
                // If a map screen is already in the task, the activities above it are cleared and
                // that instance is reused, which keeps map screens from stacking up.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(CONTACT_NAME, contactName);
                intent.putExtra(CONTACT_LOCATION, contactLocation);
                intent.putExtra(LATITUDE, latitude);
                intent.putExtra(LONGITUDE, longitude);
                startActivity(intent);

                // Analytics for map view
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_enterprise_profile_activity), getResources().getString(R.string.track_tap_enterprise_map, contactName, contactLocation),
                        getResources().getString(R.string.track_tap_enterprise_map, contactName, contactLocation));

            }
        });

        mLandlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tap is tracked before the number is read, so it is counted even when
                    // nothing is dialed; any exception in this block is caught inside the handler.
                    String currentUserEmail = SeeChatEngine.loggedInUserPhoneNumber + "@" + getResources().getString(R.string.livechat_email_ext);
                    currentUserEmail = currentUserEmail.substring(1);

                    // Analytics for call via app
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_enterprise_profile_activity), getResources().getString(R.string.track_tap_callbutton, currentUserEmail, contactName),
                            getResources().getString(R.string.track_tap_callbutton, currentUserEmail, contactName));

                    // Reads the text shown in the view rather than the landline field; it holds
                    // the landline only when initialiseViews set a non-empty one, otherwise
                    // whatever text the layout gives the view.
                    String number = mLandlineView.getText().toString();
                    if (!number.equals("")) {
                        Uri call = Uri.parse("tel:" + number);
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, call);
                        startActivity(dialIntent);
                    }

                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Sets only the name, JID and image extras, with the JID doubling as the image value; the
     * other extras are absent, so both flags default to true and the remaining strings are null.
     */
    public static void startActivity(Context context, String enterpriseName, String displayName, String jabberId) {
        Intent intent = new Intent(context, EnterpriseProfileActivity.class);

        intent.putExtra(CONTACT_NAME, displayName);
        intent.putExtra(CONTACT_JID, jabberId);
        intent.putExtra(CONTACT_IMAGE, jabberId);
        context.startActivity(intent);
    }

    /**
     * Builds a contact from this screen's fields and stores it as CONTACT_TYPE_ENTERPRISE. The argument
     * becomes contactJid, while the intent's JID goes to both contactUserJid and syncId.
     */
    private void addDetailsToDb(String groupXmppId) {
        XmppUser xmppUser = new XmppUser();
        xmppUser.userName = contactName;
        xmppUser.contactJid = groupXmppId;
        xmppUser.userLocation = contactLocation;
        xmppUser.userImageUrl = contactImageUrl;
        xmppUser.userWebsite = contactWebsite;
        xmppUser.contactUserJid = contactJid;
        xmppUser.syncId = contactJid;
        contactsDatabaseHelper.addContact(xmppUser, Constants.CONTACT_TYPE_ENTERPRISE);
    }

    private void getDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // heightPixels is the height for the current orientation, so the gradient length follows
        // rotation at creation time.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
    }

    private void initialiseViews() {
        mBackBtn = (ImageView) findViewById(R.id.enterprise_profile_back_button);
        mAddToDirectoryLink = (TypeFaceTextView) findViewById(R.id.add_to_directory_link);
        mStartChattingBtn = (TypeFaceTextView) findViewById(R.id.start_chatting_button);
        mStartLiveChatBtn = (TypeFaceTextView) findViewById(R.id.start_livechat_button);
        mLiveChatQtn = (TypeFaceTextView) findViewById(R.id.live_chat_qtn);
        mLiveChatPhoneLayout = (LinearLayout) findViewById(R.id.live_chat_phonelayout);

        mNotVerifiedTextView = (TypeFaceTextView) findViewById(R.id.not_verified_text);
        mNotVerifiedMsg1TextView = (TypeFaceTextView) findViewById(R.id.not_verified_msg1);
        mNotVerifiedMsg2TextView = (TypeFaceTextView) findViewById(R.id.not_verified_msg2);
        mLeaveMessageBtn = (Button) findViewById(R.id.leave_message_bt);

        mNameView = (TypeFaceTextView) findViewById(R.id.enterprise_profile_user_name);
        mLocationTextView = (TypeFaceTextView) findViewById(R.id.enterprise_profile_location);
        mWebsiteTextView = (TypeFaceTextView) findViewById(R.id.enterprise_profile_website);
        mVerifiedImageView = (ImageView) findViewById(R.id.verfied_imgview);
        mFeaturedImageView = (ImageView) findViewById(R.id.featured_imgview);

        // OR-ing in the underline flag keeps the view's other paint flags.
        mWebsiteTextView.setPaintFlags(mWebsiteTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mWebsiteTextView.setText(contactWebsite);
        mNameView.setText(contactName);
        mLocationTextView.setText(contactLocation);

        // Cleared on every view setup so only an ad from this screen's request can fill it.
        businessImageUrl="";

        mLandlineView = (TypeFaceTextView) findViewById(R.id.live_chat_phone);
        // Only a non-null, non-empty landline is written into the view; otherwise it keeps its
        // layout text.
        if (landline != null) {
            if (!landline.equals("")) {
                mLandlineView.setText(landline);
            }
        }
        // Defaults for a verified business: the live-chat question, button and phone row are
        // shown, and start-chatting and the directory link are hidden; the unverified branch below
        // overrides these.
        mStartChattingBtn.setVisibility(View.GONE);
        mAddToDirectoryLink.setVisibility(View.GONE);
        mStartLiveChatBtn.setVisibility(View.VISIBLE);
        mLiveChatQtn.setVisibility(View.VISIBLE);
        mLiveChatPhoneLayout.setVisibility(View.VISIBLE);

        // Unverified businesses lose all live-chat controls and the verified badge, and show the
        // not-verified texts and the leave-message button instead.
        if (!isContactVerified) {
            mStartChattingBtn.setVisibility(View.GONE);
            mStartLiveChatBtn.setVisibility(View.GONE);
            mLiveChatQtn.setVisibility(View.GONE);
            mLiveChatPhoneLayout.setVisibility(View.GONE);
            mNotVerifiedTextView.setVisibility(View.VISIBLE);
            mNotVerifiedMsg1TextView.setVisibility(View.VISIBLE);
            mNotVerifiedMsg2TextView.setVisibility(View.VISIBLE);
            mLeaveMessageBtn.setVisibility(View.VISIBLE);
            mVerifiedImageView.setVisibility(View.GONE);
        } else {
            mVerifiedImageView.setVisibility(View.VISIBLE);
            // A null result means the contact is not stored as a business, and only then is the
            // directory link text built.
            String businessJid = contactsDatabaseHelper.containsContactAsBusiness(contactJid);
            if (businessJid == null) {
                String string = getString(R.string.add_enterprise_to_directory, contactName);
                SpannableString spannableString = new SpannableString(string);
                // The underline runs from the start of the text up to, but not including, the
                // first newline, so only the first line looks like a link.
                spannableString.setSpan(new UnderlineSpan(), 0, string.indexOf("\n"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mAddToDirectoryLink.setText(spannableString);
                mAddToDirectoryLink.setVisibility(View.GONE);
            }

        }
        // The featured badge simply follows the flag read in onCreate.
        if (!isContactFeatured) {
            mFeaturedImageView.setVisibility(View.GONE);
        } else {
            mFeaturedImageView.setVisibility(View.VISIBLE);
        }

        mCoverImageView = (ImageView) findViewById(R.id.enterprise_cover_image);
        mProfileImageView = (ImageView) findViewById(R.id.enterprise_profile_image_view);

        // Loads the contact image as a bitmap cropped to a circle, with a default placeholder
        // until it arrives; the target subclass lets the loaded bitmap also set the cover color.
        Glide.with(mProfileImageView.getContext()).load(contactImageUrl).asBitmap().placeholder(R.drawable.support_default).transform(new GlideCircleTransform(mProfileImageView.getContext())).into(new BitmapImageViewTarget(mProfileImageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                // Palette is generated synchronously from the loaded bitmap; when it has no dark
                // muted swatch, the indigo resource color is used.
                Palette palette = Palette.from(resource).generate();
                int darkMutedColor = palette.getDarkMutedColor(getResources().getColor(R.color.indigo));
                ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
                // Vertical gradient from the dark muted color at the top to white at screenHeight
                // pixels down; REPEAT starts the gradient again below that point.
                mDrawable.getPaint().setShader(new LinearGradient(0, 0, 0, screenHeight, darkMutedColor, getResources().getColor(R.color.white), Shader.TileMode.REPEAT));
                mCoverImageView.setBackgroundDrawable(mDrawable);
            }
        });

        // Started after the profile image load is queued; both are asynchronous, and a returned ad
        // image loads into the same image view.
        getAdvertisementImage();
    }

    /// CHECK FOR BUSINESS ADVERTISEMENT
    private void getAdvertisementImage() {
        // Requests the advertisement for the contact's email with the default headers; the
        // callback handles the response.
        String url = Endpoints.getAdvertisement(contactEmail);
        MyHttp.getInstance(this, url, "GET", BusinessAdvertisement.class).setDefaultHeaders().send(new MyHttpCallback<BusinessAdvertisement>() {
            @Override
            public void onBefore() {
            }

            @Override
            public void success(BusinessAdvertisement data) {
                // A response without an advertisement object goes to failure, so it is logged the
                // same way as a request error.
                if (data.advertisement == null) {
                    failure("Invalid Data");
                } else {
                    if (data.advertisement.image_url != null) {
                        // Only a non-empty URL is kept and shown. An empty one leaves
                        // businessImageUrl as it was, without logging.
                        if (!data.advertisement.image_url.equals("")) {
                            businessImageUrl = data.advertisement.image_url;
                            showAdvertisement(businessImageUrl);
                        }
                    } else {
                        showLog("No Adv found");
                    }

                }
            }

            @Override
            public void failure(String msg) {
                // Failures are only logged, and the profile image and gradient stay as loaded.
                Log.i("Error", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // Show the Advertisment of the Business if available
    private void showAdvertisement(String imgUrl) {
        // Loads the ad into the profile image view without the circle transform, so it shows
        // uncropped, and recolors the cover gradient from the ad's own palette, the same way the
        // profile image load does.
        Glide.with(mProfileImageView.getContext()).load(imgUrl).asBitmap().placeholder(R.drawable.support_default).into(new BitmapImageViewTarget(mProfileImageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                Palette palette = Palette.from(resource).generate();
                int darkMutedColor = palette.getDarkMutedColor(getResources().getColor(R.color.indigo));
                ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
                mDrawable.getPaint().setShader(new LinearGradient(0, 0, 0, screenHeight, darkMutedColor, getResources().getColor(R.color.white), Shader.TileMode.REPEAT));
                mCoverImageView.setBackgroundDrawable(mDrawable);
            }
        });
    }

    private void showLog(String s) {
        Log.d("SEECHAT", s);
    }
}
