/*
 * Shows the about screen. The fragment inflates its layout, sets the host activity's toolbar
 * title, and wires two text links. Each link opens a web address taken from string resources in an
 * external viewer and then logs a tap event. Each time the screen resumes it also logs a screen
 * view under the about-screen name.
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

public class AboutFragment extends Fragment {

	private View mRootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_about, container, false);
		// The toolbar belongs to the host activity, so the activity's layout must already hold
		// materialToolbar with a toolBarTitle child when this runs, or the lookup fails.
		setUpActionBar();
		initialiseViewAndBindEvents();
		return mRootView;
	}

	private void initialiseViewAndBindEvents() {
		TypeFaceTextView privacyPolicy = (TypeFaceTextView) mRootView.findViewById(R.id.privacy_policy_text);
		TypeFaceTextView faq = (TypeFaceTextView) mRootView.findViewById(R.id.faq_text);

		privacyPolicy.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the parsed link to whatever app handles it. The tap is logged
				// after startActivity returns, with the event name used for both action and label.
				String privacyPolicyLink = getActivity().getResources().getString(R.string.privacy_policy_link);

			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
				getActivity().startActivity(browserIntent);
				
				SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_about_activity),
						getResources().getString(R.string.track_tap_privacypolicy_event),
						getResources().getString(R.string.track_tap_privacypolicy_event));
			}
		});

		faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String faqLink = getActivity().getResources().getString(R.string.faq_link);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqLink));
				getActivity().startActivity(browserIntent);
				
				SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_about_activity),
						getResources().getString(R.string.track_tap_faq_event),
						getResources().getString(R.string.track_tap_faq_event));
			}
		});

	}

	private void setUpActionBar() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
		TypeFaceTextView titleTextView = (TypeFaceTextView) toolbar.findViewById(R.id.toolBarTitle);
		titleTextView.setText(getResources().getString(R.string.about_settings));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the browser logs another screen view.
		SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_about_activity));
	}

}
