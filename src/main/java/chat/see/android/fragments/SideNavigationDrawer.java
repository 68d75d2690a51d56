/*
 * Builds the side menu for the logged-in account: a header with the name, a round avatar and a
 * cover picture tinted from the picture's colours, plus links that open settings, help, a web
 * login, contact search, deals and a registration page in the browser. onCreateView settles user
 * or enterprise mode once, then initialiseViews paints the header, bindEvents attaches the click
 * handlers, and local broadcast receivers refresh the header or reveal the registration link
 * later. The fields mUserName, profileUserImageUrl and mCurrentUser are shared by the header, the
 * profile link and the profile-update receiver. Receivers are added with each new view and removed
 * in onDestroyView.
 */
package chat.see.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chat.see.android.R;
import chat.see.android.activities.DealsActivity;
import chat.see.android.activities.EnterpriseContactsActivity;
import chat.see.android.activities.HelpActivity;
import chat.see.android.activities.SettingsActivity;
import chat.see.android.activities.WebBrowserActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.libs.RoundedImageView;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.pojo.User.XmppUser;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

public class SideNavigationDrawer extends Fragment {

    private RoundedImageView mUserImageView;
    private View mRootView;
    private XmppUser mCurrentUser;
    private String mUserName;
    public DrawerLayout drawerLayout;
    private TypeFaceTextView mUserNameView;
    private TypeFaceTextView mProfileLinkView;
    private TypeFaceTextView mSettingsLinkView;
    private TypeFaceTextView mHelpLinkView;
    private TypeFaceTextView mAgentLogin;
    private ImageView mUserCoverImageView;
    private View mCoverImageAlphaLayer;
    private boolean isInUserMode;
    private String profileUserImageUrl;
    private BroadcastReceiver profileUpdateReceiver;
    private BroadcastReceiver businessAssociationReceiver;
    private TypeFaceTextView mRegisterBusinessLink;
    private TypeFaceTextView mSearchLink;
    private TypeFaceTextView mDeals;
    private static final float GRADIENT_HEIGHT = 50;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView still runs for every new
        // view, so every view field and both receivers are set up again each time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.side_nav_fragment, container, false);
        // Any mode other than user mode takes the name and image from the enterprise fields, and
        // mCurrentUser stays null.
        isInUserMode = SeeChatEngine.loggedInMode == chat.see.xmppengine.application.Constants.LOGGED_IN_MODE_USER;
        if (isInUserMode) {
            // The jid is the phone number, then "@", then the service name; a phone number "123"
            // gives "123@" followed by SERVICE_NAME.
            mCurrentUser = ContactsDatabaseHelper.getInstance().getUserDetails(SeeChatEngine.
                    loggedInUserPhoneNumber + "@" + XmppConnectionDetails.SERVICE_NAME);
            mUserName = SeeChatEngine.loggedInUserName;
            // This URL is only forwarded to the profile screen; the header pictures come from the
            // stored preference bitmap in setUserImage.
            profileUserImageUrl = mCurrentUser.userImageUrl;
        } else {
            mUserName = SeeChatEngine.loggedInUserEnterpriseName;
            profileUserImageUrl = SeeChatEngine.loggedInUserEnterpriseImage;
        }
        // The order matters: bindEvents sets listeners on fields that initialiseViews assigns, and
        // the profile receiver writes to mUserNameView, so it must exist before a broadcast can
        // arrive.
        initialiseViews();
        bindEvents();
        registerProfileUpdateReceiver();
        return mRootView;
    }

    private void registerProfileUpdateReceiver() {
        profileUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The record is read again so the profile link forwards the new jid and image URL.
                // The name, shown and forwarded, comes from the engine instead.
                mCurrentUser = ContactsDatabaseHelper.getInstance().getUserDetails(SeeChatEngine.
                        loggedInUserPhoneNumber + "@" + XmppConnectionDetails.SERVICE_NAME);
                mUserName = SeeChatEngine.loggedInUserName;
                mUserNameView.setText(mUserName);
                profileUserImageUrl = mCurrentUser.userImageUrl;
                setUserImage();
            }
        };
        // A local broadcast, so only senders in this process using the action PROFILE_UPDATED
        // reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileUpdateReceiver,
                new IntentFilter(Constants.PROFILE_UPDATED));
    }

    private void bindEvents() {
        mProfileLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileSettingIntent = new Intent(getActivity(), SettingsActivity.class);
                // Each link sends its own menu_action: an int here and for settings and help, and
                // "agent_login" as a String. Receivers must read the matching type.
                profileSettingIntent.putExtra(SettingsActivity.MENU_ACTION, SettingsActivity.PROFILE_SETTINGS);
                // Enterprise mode passes false here, user mode passes true.
                profileSettingIntent.putExtra(SettingsActivity.IS_EDITABLE, isInUserMode);
                // In enterprise mode mCurrentUser is null, so an empty string is sent as the user
                // id.
                profileSettingIntent.putExtra(SettingsActivity.PROFILE_VIEW_USER_ID, (mCurrentUser != null)
                        ? mCurrentUser.contactJid : "");
                profileSettingIntent.putExtra(SettingsActivity.PROFILE_VIEW_USER_NAME, mUserName);
                profileSettingIntent.putExtra(SettingsActivity.PROFILE_VIEW_USER_IMAGE_URL, profileUserImageUrl);
                startActivity(profileSettingIntent);
            }
        });

        mSettingsLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                settingsIntent.putExtra(SettingsActivity.MENU_ACTION, SettingsActivity.GENERAL_SETTINGS);
                startActivity(settingsIntent);
            }
        });

        mHelpLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                helpIntent.putExtra(SettingsActivity.MENU_ACTION, SettingsActivity.HELP);
                startActivity(helpIntent);
            }
        });

        mAgentLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getActivity(), WebBrowserActivity.class);
                // The address comes from preferences, with an empty string when none is stored.
                String email = CommonMethods.getStringPreference(Constants.LOGGED_IN_USER_EMAIL, "");
                webIntent.putExtra("contact_email", email);
                webIntent.putExtra("menu_action", "agent_login");
                startActivity(webIntent);
            }
        });

        mSearchLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newChatIntent = new Intent(getActivity(), EnterpriseContactsActivity.class);
                startActivity(newChatIntent);
            }
        });

        mDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newChatIntent = new Intent(getActivity(), DealsActivity.class);
                startActivity(newChatIntent);
            }
        });

        mRegisterBusinessLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String registerLink = getActivity().getResources().getString(R.string.register_link);
                // ACTION_VIEW hands the registration address from the string resources to whatever
                // app on the device handles that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerLink));
                getActivity().startActivity(browserIntent);
            }
        });
    }

    private void initialiseViews() {
        mCoverImageAlphaLayer = mRootView.findViewById(R.id.alpha_layer);
        mUserNameView = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_user_profile_user_name);
        mRegisterBusinessLink = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_register_enterprise_link);
        mSearchLink = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_add_enterprise_link);
        // The search link is shown only in user mode; otherwise it keeps the visibility set in the
        // layout.
        if (isInUserMode) {
            mSearchLink.setVisibility(View.VISIBLE);
        }
        mProfileLinkView = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_user_profile_link);
        mSettingsLinkView = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_user_settings_link);
        mHelpLinkView = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_user_help_link);
        mAgentLogin = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_agent_login_link);
        mDeals = (TypeFaceTextView) mRootView.findViewById(R.id.side_nav_deals);

        mUserNameView.setText(mUserName);
        mUserImageView = (RoundedImageView) mRootView.findViewById(R.id.side_nav_user_profile_image_view);
        mUserCoverImageView = (ImageView) mRootView.findViewById(R.id.side_nav_user_profile_cover_image_view);
        // The business association receiver exists only in user mode, so only then can the
        // registration link appear.
        if (isInUserMode) {
            registerBroadCastReceiver();
        }
        setUserImage();
    }

    private void registerBroadCastReceiver() {
        businessAssociationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Once shown, the link stays visible for the life of this view; no code here hides
                // it again.
                mRegisterBusinessLink.setVisibility(View.VISIBLE);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(businessAssociationReceiver,
                new IntentFilter("show_reg_link"));
    }

    private void setUserImage() {
        // The picture is read from preferences, not loaded from profileUserImageUrl, so a profile
        // update only changes the header if that stored bitmap was updated too.
        Bitmap userImage = CommonMethods.getPreferenceProfileImage();
        if (userImage != null) {
            // generate() runs the colour analysis on the calling thread; getDarkVibrantColor falls
            // back to indigo when the picture has no dark vibrant swatch.
            Palette palette = Palette.from(userImage).generate();
            int darkVibrantColor = palette.getDarkVibrantColor(getResources().getColor(R.color.indigo));
            mCoverImageAlphaLayer.setBackgroundColor(darkVibrantColor);
            mUserImageView.setImageBitmap(userImage);
            mUserCoverImageView.setImageBitmap(userImage);
        } else {
            // Without a stored picture the cover view keeps whatever it showed before, and the
            // overlay turns to the semi-transparent colour.
            mUserImageView.setImageResource(R.drawable.default_user);
            mCoverImageAlphaLayer.setBackgroundColor(getResources().getColor(R.color.opacity50));
        }
    }

    // Fades the bottom GRADIENT_HEIGHT pixels of the bitmap out to transparent.
    public Bitmap addGradient(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();

        // Drawing into a new ARGB_8888 bitmap of the same size leaves src untouched and gives the
        // result an alpha channel to fade.
        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        // The gradient runs from opaque at h minus 50 to fully transparent at h; with h of 200 it
        // spans rows 150 to 200, and CLAMP keeps the end colours outside that span.
        LinearGradient shader = new LinearGradient(0, h - GRADIENT_HEIGHT, 0, h, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        // DST_IN keeps the drawn pixels scaled by the paint's alpha, so at row 175 of a 200-row
        // bitmap they keep about half their opacity; rows above the rectangle are not touched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // With h below 50, say 30, the band starts at minus 20, so the whole bitmap fades and even
        // the top row is already partly transparent.
        canvas.drawRect(0, h - GRADIENT_HEIGHT, w, h, paint);
        return overlay;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // The receivers are registered with each new view, so they are released with it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(businessAssociationReceiver);
    }
}
