/*
 * Builds the home screen, whose title and mode-switch button depend on whether the engine is
 * logged in in business mode. onCreateView reads SeeChatEngine.loggedInMode into isInBusinessMode
 * and currentContactType, then finds the views and binds clicks. The toolbar title and the
 * floating button's action both read that flag, so it must be set first. The button opens a
 * confirmation dialog: from personal mode, confirming opens an in-app browser for agent login with
 * the stored email, and from business mode, confirming asks the engine to switch back to user
 * mode. Other clicks open a help link or the enterprise contacts screen, and those taps are logged
 * as events.
 */
package chat.see.android.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.EnterpriseContactsActivity;
import chat.see.android.activities.WebBrowserActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.DialogClickListener;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.Auth;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.http.AuthCallBack;
import chat.see.xmppengine.pojo.User.EnterpriseSwitchResponse;
import chat.see.xmppengine.pojo.User.XmppUser;

import java.util.ArrayList;

public class ChatHomeFragment extends Fragment {

    private View rootView;
    private ImageView mCloseDetailsBtn;
    private ArrayList<XmppUser> mSearchResultList = new ArrayList<>();
    private BroadcastReceiver associationCreateReceiver;
    private BroadcastReceiver databaseUpdateReceiver;
    private BroadcastReceiver newMessageBroadcastReceiver;
    private BroadcastReceiver associationRemovedReceiver;
    private ContactsDatabaseHelper contactsDatabaseHelper = ContactsDatabaseHelper.getInstance();
    private LinearLayout mNoRecentChatBanner;
    private RelativeLayout mUserDetailsLayout;
    private TypeFaceTextView mUserNameView;
    private TypeFaceTextView mUserLocationView;
    private TypeFaceTextView mNoChatsPromptView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private EnterpriseSwitchResponse mEnterpriseData;
    private Toolbar toolbar;
    /**
     * Set each time the view is created from SeeChatEngine.loggedInMode. It decides the toolbar
     * title and which confirmation dialog the floating button shows.
     */
    private boolean isInBusinessMode;
    private TypeFaceTextView mVisitWebButton;
    /**
     * USER in business mode and ENTERPRISE otherwise; it is assigned only in onCreateView.
     */
    private int currentContactType;
    private static final String TAG = "ChatHomeFragment";
    private View mFab;

    public ChatHomeFragment() {
        // A retained instance is kept across configuration changes such as rotation, while
        // onCreateView still runs again, rebuilding the views and rereading the login mode.
        setRetainInstance(true);
        // With options-menu participation, menu item selections are routed to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_home, container, false);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);

        // Any loggedInMode other than LOGGED_IN_MODE_BUSINESS counts as personal mode.
        if (SeeChatEngine.loggedInMode == Constants.LOGGED_IN_MODE_BUSINESS) {
            isInBusinessMode = true;
            currentContactType = Constants.CONTACT_TYPE_USER;
        } else {
            isInBusinessMode = false;
            currentContactType = Constants.CONTACT_TYPE_ENTERPRISE;
        }
        // Runs after the mode is known because initialiseViews picks the title from
        // isInBusinessMode. It runs before bindEvents because the listeners are attached to the
        // views it finds.
        initialiseViews();
        bindEvents();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    private void getToken() {
        Auth.getPrivateAccessToken(new AuthCallBack() {
            @Override
            public void authSuccess() {

            }

            @Override
            public void authFailure() {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes any soft keyboard on the host activity's window once the view exists.
        SeeChat.hideSoftKeyboard(getActivity().getWindow());
    }

    private void bindEvents() {
        mVisitWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help link comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                String helpLink = getActivity().getResources().getString(R.string.help_link);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpLink));
                getActivity().startActivity(browserIntent);

                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),
                        getResources().getString(R.string.track_tap_visitsite_event),
                        getResources().getString(R.string.track_tap_visitsite_event));
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is logged before the mode check, so one event name covers both
                // directions of the switch.
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),
                        getResources().getString(R.string.track_tap_switchbusiness_event),
                        getResources().getString(R.string.track_tap_switchbusiness_event));
                // In business mode the same button offers the switch back to personal.
                if (isInBusinessMode) {
                    showUserSwitchConfirmDialog();
                } else {
                    showSwitchConfirmationDialog();
                }
            }
        });


        mNoChatsPromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the enterprise contacts screen on top of this one; the tap is logged after
                // startActivity returns.
                Intent intent = new Intent(getActivity(), EnterpriseContactsActivity.class);
                startActivity(intent);

                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),
                        getResources().getString(R.string.track_tap_openbizdirectory_event),
                        getResources().getString(R.string.track_tap_openbizdirectory_event));
            }
        });
    }

    /**
     * Confirmation for the personal-to-business switch. The right button opens agent login and the
     * left one cancels, each dismissing the dialog and logging its own event.
     */
    private void showSwitchConfirmationDialog() {
        CommonMethods.showAlertDialog(getActivity(), getResources().getString(R.string.are_u_sure),
                getResources().getString(R.string.switch_to_business_warn),
                false, getResources().getString(R.string.continue_task), getResources().getString(R.string.cancel),
                new DialogClickListener() {
                    @Override
                    public void onRightButtonClicked(AlertDialog alertDialog) {
                        Intent webIntent = new Intent(getActivity(), WebBrowserActivity.class);
                        // An empty string is passed when no LOGGED_IN_USER_EMAIL preference is
                        // stored, so the intent always carries a contact_email extra.
                        String email = CommonMethods.getStringPreference("LOGGED_IN_USER_EMAIL", "");
                        webIntent.putExtra("contact_email", email);
                        webIntent.putExtra("menu_action", "agent_login");
                        startActivity(webIntent);
                        alertDialog.dismiss();

                        SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),
                                getResources().getString(R.string.track_tap_yesswitchbusiness_event),
                                getResources().getString(R.string.track_tap_yesswitchbusiness_event));
                    }

                    @Override
                    public void onLeftButtonClicked(AlertDialog alertDialog) {
                        alertDialog.dismiss();

                        SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),
                                getResources().getString(R.string.track_tap_cancelswitchbusiness_event),
                                getResources().getString(R.string.track_tap_cancelswitchbusiness_event));
                    }

                    @Override
                    public void onDialogDismissed(AlertDialog alertDialog) {

                    }
                });
    }

    /**
     * Confirmation for the business-to-personal switch. The right button hands the activity to the
     * engine's switchToUserMode, the left one only dismisses, and neither choice is logged.
     */
    private void showUserSwitchConfirmDialog() {
        CommonMethods.showAlertDialog(getActivity(), getResources().getString(R.string.are_u_sure),
                getResources().getString(R.string.switch_to_user_warn),
                false, getResources().getString(R.string.continue_task), getResources().getString(R.string.cancel),
                new DialogClickListener() {
                    @Override
                    public void onRightButtonClicked(AlertDialog alertDialog) {
                        SeeChat.seeChatEngineInstance.switchToUserMode(getActivity());
                    }

                    @Override
                    public void onLeftButtonClicked(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onDialogDismissed(AlertDialog alertDialog) {

                    }
                });
    }


    private void initialiseViews() {
        mNoRecentChatBanner = (LinearLayout) rootView.findViewById(R.id.empty_chats_layout);
        mVisitWebButton = (TypeFaceTextView) rootView.findViewById(R.id.web_link_button);

        // The toolbar is looked up in the host activity, not in rootView, so the activity layout
        // must contain materialToolbar with a toolBarTitle view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolBarTitle);
        // Business mode titles the screen my_clients, and personal mode titles it my_directory.
        titleView.setText(isInBusinessMode ? getResources().getString(R.string.my_clients) :
                getResources().getString(R.string.my_directory));

        mUserDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.enterprise_details_layout);
        mUserNameView = (TypeFaceTextView) rootView.findViewById(R.id.enterprise_name_view);
        mUserLocationView = (TypeFaceTextView) rootView.findViewById(R.id.enterprise_location_view);
        mCloseDetailsBtn = (ImageView) rootView.findViewById(R.id.close_details_layout_btn);
        mNoChatsPromptView = (TypeFaceTextView) rootView.findViewById(R.id.no_chats_prompt);
        mFab = rootView.findViewById(R.id.switch_app_mode_btn);
        // Made visible in both modes; only its click action differs.
        mFab.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A stored YES is reset to NO on resume. Any other value, or a missing preference read as
        // an empty string, leaves it unchanged.
        if(CommonMethods.getStringPreference(Constants.CONTACT_NAME_UPDATED,"").equals("YES")){
            CommonMethods.setStringPreferenceData(Constants.CONTACT_NAME_UPDATED,"NO");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes every menu item to the default handling, so this fragment handles none itself.
        return super.onOptionsItemSelected(item);
    }

}
