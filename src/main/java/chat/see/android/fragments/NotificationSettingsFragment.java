/*
 * Loads the stored notification choice into the switch when the view is built and writes each
 * toggle straight back, with no separate save step. It also retitles the host activity's toolbar.
 */
package chat.see.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.libs.TypeFaceTextView;

/**
 * Notification settings: one switch, stored under PREFER_SHOW_NOTIFICATIONS (on when unset).
 */
public class NotificationSettingsFragment extends Fragment {

    private View mRootView;
    private Switch mShowNotificationsSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        // The toolbar belongs to the host activity, not this layout, so the host must have a
        // materialToolbar whose toolBarTitle is a TypeFaceTextView.
        setUpActionBar();
        // The state is set before the listener, so it does not rewrite the preference.
        mShowNotificationsSwitch = (Switch) mRootView.findViewById(R.id.settings_show_notifications);
        mShowNotificationsSwitch.setChecked(CommonMethods.getBooleanPreference(Constants.PREFER_SHOW_NOTIFICATIONS, true));
        mShowNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, so the last position holds even if the screen is left
                // with no other action.
                CommonMethods.setBooleanPreference(Constants.PREFER_SHOW_NOTIFICATIONS, isChecked);
            }
        });
        return mRootView;
    }

    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        TypeFaceTextView titleTextView = (TypeFaceTextView) toolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setText(getResources().getString(R.string.notification_settings));
    }
}
