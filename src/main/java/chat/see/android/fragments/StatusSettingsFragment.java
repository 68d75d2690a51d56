/*
 * Lets the user view, type or pick a status message and keeps it in the CURRENT_USER_STATUS
 * preference. Two layouts swap places: the show layout with the current status and an edit layout
 * with a text field and emoji button, and every action that sets or cancels returns to the show
 * layout. A typed status and a picked list entry both go through setStatusAndHideKeyboard, which
 * updates the label and the preference. onCreateView must find the views before binding handlers,
 * titling the host toolbar and wiring the emoji popup to the edit field.
 */
package chat.see.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.Fonts;
import chat.see.android.libs.EmojiPopup;
import chat.see.android.libs.TypeFaceTextView;

import in.arjunsn.emojilib.EmojiconEditText;
import in.arjunsn.emojilib.EmojiconsPopup;

import java.util.ArrayList;

public class StatusSettingsFragment extends Fragment {

    private View rootView;
    private ImageView mEditStatusBtn;
    private ImageView mSetStatusBtn;
    private ImageView mStatusEmoji;
    private ImageView mCancelEditStatus;
    private ListView mStatusListView;
    private TypeFaceTextView mCurrentStatusTv;
    private EmojiconEditText mNewStatusEt;
    private LinearLayout mStatusShowLayout;
    private LinearLayout mStatusEditLayout;
    private ArrayList<String> mStatusList;
    private ArrayAdapter<String> mStatusAdapter;
    private EmojiconsPopup popup;

    /**
     * Nine fixed statuses in display order, built fresh on every call; list row positions index
     * straight into this list.
     */
    private static ArrayList<String> getSampleStatus() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Available");
        strings.add("Busy");
        strings.add("At school");
        strings.add("At work");
        strings.add("Battery about to die");
        strings.add("In a meeting");
        strings.add("At the gym");
        strings.add("Sleeping");
        strings.add("Urgent call only");
        return strings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_status_settings, container, false);
        initialiseViews();
        bindEvents();
        setUpActionBar();
        // The popup is tied to the root view, the emoji button and the edit field, so it must run
        // after initialiseViews has assigned them.
        EmojiPopup.getInstance().setUpEmojiPopUp(getActivity(), rootView, mStatusEmoji, mNewStatusEt);
        return rootView;
    }

    private void bindEvents() {
        mEditStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatusShowLayout.setVisibility(View.GONE);
                mStatusEditLayout.setVisibility(View.VISIBLE);
                // Focus comes first because the soft keyboard attaches to the focused view;
                // SHOW_IMPLICIT is only a request the system may decline.
                mNewStatusEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mNewStatusEt, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        mSetStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatusShowLayout.setVisibility(View.VISIBLE);
                mStatusEditLayout.setVisibility(View.GONE);
                // The typed text is never cleared, so reopening the edit layout shows the last
                // entry again.
                String statusMessage = mNewStatusEt.getText().toString();
                // Empty input still closes the edit layout but keeps the previous status.
                if (!statusMessage.isEmpty()) {
                    setStatusAndHideKeyboard(statusMessage);
                }
            }
        });

        mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mStatusShowLayout.setVisibility(View.VISIBLE);
                mStatusEditLayout.setVisibility(View.GONE);
                // The adapter is backed by mStatusList itself, so the clicked position maps
                // directly to the same string.
                String statusMessage = mStatusList.get(i);
                setStatusAndHideKeyboard(statusMessage);
            }
        });

        mCancelEditStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatusShowLayout.setVisibility(View.VISIBLE);
                mStatusEditLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Cancelling hides the keyboard without saving, and the typed text stays in the
                // field.
                imm.hideSoftInputFromWindow(mNewStatusEt.getWindowToken(), 0);
            }
        });
    }

    /**
     * Shows and stores the status, then hides the keyboard through the edit field's window token.
     */
    public void setStatusAndHideKeyboard(String statusMessage) {
        mCurrentStatusTv.setText(statusMessage);
        // Saving to preferences is what lets initialiseViews show this status the next time the
        // screen opens.
        updateStatusPreferences(statusMessage);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNewStatusEt.getWindowToken(), 0);
    }

    private void updateStatusPreferences(String statusMessage) {
        CommonMethods.setStringPreferenceData(Constants.CURRENT_USER_STATUS, statusMessage);
    }

    private void setUpActionBar() {
        // The toolbar is looked up in the host activity, so that activity's layout must contain
        // materialToolbar with a toolBarTitle inside.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setTypeface(Fonts.RALEWAY_BOLD);
        titleTextView.setText("Status");
    }

    private void initialiseViews() {
        mCurrentStatusTv = (TypeFaceTextView) rootView.findViewById(R.id.current_status_tv);
        // When no status was ever saved, "Available" is shown.
        mCurrentStatusTv.setText(CommonMethods.getStringPreference(Constants.CURRENT_USER_STATUS,
                "Available"));
        mEditStatusBtn = (ImageView) rootView.findViewById(R.id.edit_status_btn);
        mSetStatusBtn = (ImageView) rootView.findViewById(R.id.set_status_btn);
        mStatusEmoji = (ImageView) rootView.findViewById(R.id.status_emoji);
        mCancelEditStatus = (ImageView) rootView.findViewById(R.id.cancel_edit_status_btn);
        mNewStatusEt = (EmojiconEditText) rootView.findViewById(R.id.new_status_edit_text);
        mStatusListView = (ListView) rootView.findViewById(R.id.status_list);
        mStatusShowLayout = (LinearLayout) rootView.findViewById(R.id.status_show_layout);
        mStatusEditLayout = (LinearLayout) rootView.findViewById(R.id.status_edit_layout);
        mStatusList = getSampleStatus();
        // ArrayAdapter with this constructor expects simple_list_item to be a single TextView,
        // into which each string is written.
        mStatusAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, mStatusList);
        mStatusListView.setAdapter(mStatusAdapter);
    }
}
