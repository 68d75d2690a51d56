/*
 * Shows the settings menu and sets the host activity's toolbar title to the settings label.
 * Tapping Notifications, Chat or About swaps a sub-screen into the activity's settings_container
 * with slide animations and adds it to the back stack, so Back returns to this menu. Language
 * opens a separate activity instead. Language and About taps, and each resume of the screen, are
 * sent to analytics.
 */
package chat.see.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.activities.LanguageActivity;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;

public class SettingsFragment extends Fragment {

    private TypeFaceTextView mNotificationsSetting;
    private TypeFaceTextView mChatSetting;
    private TypeFaceTextView mLanguageSetting;
    private TypeFaceTextView mAboutSetting;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up before bindEvents because the listeners are attached to these
        // fields.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initialiseViews();
        bindEvents();
        setUpActionBar();

        return rootView;

    }

    private void setUpActionBar() {
        TextView titleTextView;
        // The toolbar is looked up in the host activity, not in this fragment's layout, so that
        // activity must contain materialToolbar with a toolBarTitle child.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setText(getResources().getString(R.string.action_settings));
    }

    private void bindEvents() {

        mNotificationsSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four animations are, in order, the new screen entering, this menu leaving,
                // and the reverse pair used when Back pops the transaction.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right_with_alpha, R.anim.slide_out_left_with_alpha, android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.settings_container, new NotificationSettingsFragment()).addToBackStack("NotificationSettings").commit();
            }
        });

        mChatSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right_with_alpha, R.anim.slide_out_left_with_alpha, android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.settings_container, new ChatSettingsFragment()).addToBackStack("ChatSettings").commit();
            }
        });

        mLanguageSetting.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View view) {

                // Language settings run in their own activity, so this fragment stays in place
                // under it.
                Intent intent = new Intent(getActivity(), LanguageActivity.class);
                  getActivity().startActivity(intent);

                 SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_settings_activity), getResources().getString(R.string.track_select_settings_event, "Language"), getResources().getString(R.string.track_select_settings_event, "Language"));
            }
           });

        mAboutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right_with_alpha, R.anim.slide_out_left_with_alpha, android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.settings_container, new AboutFragment()).addToBackStack("ChatSettings").commit();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_settings_activity), getResources().getString(R.string.track_select_settings_event, "About"), getResources().getString(R.string.track_select_settings_event, "About"));
            }
        });
    }

    private void initialiseViews() {
        mNotificationsSetting = (TypeFaceTextView) rootView.findViewById(R.id.settings_notifications);
        mChatSetting = (TypeFaceTextView) rootView.findViewById(R.id.settings_chat);
        mLanguageSetting = (TypeFaceTextView) rootView.findViewById(R.id.settings_language);
        mAboutSetting = (TypeFaceTextView) rootView.findViewById(R.id.settings_about);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a sub-screen or the language activity is counted
        // as another screen view.
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_settings_activity));
    }
}
