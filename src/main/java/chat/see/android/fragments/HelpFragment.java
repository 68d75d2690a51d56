/*
 * Help screen that sets the host toolbar's title to the help label. Tapping the help text opens
 * the help_link URL in whatever app handles ACTION_VIEW and logs a tracking event.
 */
package chat.see.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.see.android.R;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;

public class HelpFragment extends Fragment {
   private View mRootView;
    private TypeFaceTextView mHelpText;

    public HelpFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_help, container, false);
        initialiseView();
        bindEvents();
        setUpActionBar();
        return mRootView;
    }

    private void setUpActionBar() {
        // The toolbar belongs to the host activity, so that activity's layout must contain
        // materialToolbar with a toolBarTitle view, or the cast-and-set chain fails with a null
        // reference.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        TypeFaceTextView titleTextView = (TypeFaceTextView) toolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setText(getResources().getString(R.string.action_help));
    }

    private void bindEvents() {
        mHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle the URL, startActivity throws
                // ActivityNotFoundException, and the tracking call after it does not run.
                String url = getActivity().getResources().getString(R.string.help_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getActivity().startActivity(i);
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_help_activity),getResources().getString(R.string.track_tap_help_chat_event),getResources().getString(R.string.track_tap_help_chat_event));
            }
        });
    }

    private void initialiseView() {
        mHelpText = (TypeFaceTextView)mRootView.findViewById(R.id.help_link_text);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
