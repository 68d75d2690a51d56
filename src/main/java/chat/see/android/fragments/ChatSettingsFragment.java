/*
 * Shows chat settings: a row that opens the bubble colour dialog, a sample image of the current
 * bubble, and a switch for resizing the camera view during a conversation. onCreateView sets the
 * title, restores view state from preferences and SeeChat, and binds clicks. It then registers a
 * local receiver that refreshes the sample whenever ChatBubbleColorDialog broadcasts a new colour,
 * and onDestroyView unregisters that receiver.
 */
package chat.see.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;

public class ChatSettingsFragment extends Fragment {

	private View mRootView;
	private TypeFaceTextView mChatBubbleColorSettings;
	private ImageView mColorSampleBox;
	/**
	 * Created in registerReceiver and unregistered in onDestroyView, so it lives as long as the
	 * view it updates.
	 */
	private BroadcastReceiver colorChangeReceiver;
	/**
	 * The action ChatBubbleColorDialog sends when a colour is picked.
	 */
	public static final String CHAT_BUBBLE_COLOR_CHANGED = "CHAT_BUBBLE_COLOR_CHANGED";
	private Switch mChatDynamicSizeControl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.chat_settings,container,false);
		setUpActionBar();
		initialiseViews();
		bindEvents();
		registerReceiver();
		return mRootView;
	}

	private void registerReceiver() {
		colorChangeReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast carries no extras, so the new drawable is read from SeeChat, which
				// the dialog reloads before sending.
				mColorSampleBox.setImageResource(SeeChat.chatBubbleBgDrawableId);
			}
		};
		// Registered with the application context's LocalBroadcastManager, the same instance the
		// dialog sends through.
		LocalBroadcastManager.getInstance(SeeChat.applicationContext)
		.registerReceiver(colorChangeReceiver, new IntentFilter(CHAT_BUBBLE_COLOR_CHANGED));
	}

	// Registered with each new view and released with it, so a paused screen still follows the
	// colour when it comes back.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(SeeChat.applicationContext)
		.unregisterReceiver(colorChangeReceiver);
	}

	
	private void bindEvents() {
		mChatBubbleColorSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				ChatBubbleColorDialog dialog = new ChatBubbleColorDialog();
				// The tag names the dialog in the activity's support FragmentManager.
				dialog.show(fragmentManager, "ChatBubbleColor");				
			}
		});

		mChatDynamicSizeControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Each toggle writes the switch state at once; the switch's isChecked and the
				// argument are the same value here.
				CommonMethods.setBooleanPreference(Constants.CAM_DYNAMIC_RESIZE_ON_CONVERSATION,
						mChatDynamicSizeControl.isChecked());
			}
		});

	}

	private void initialiseViews() {
		mChatBubbleColorSettings = (TypeFaceTextView) mRootView.findViewById(R.id.settings_chat_bubble_color);
		mChatDynamicSizeControl = (Switch) mRootView.findViewById(R.id.settings_chat_dynamic_cam_size_change);
		mColorSampleBox = (ImageView) mRootView.findViewById(R.id.color_sample_box);
		// The row below is hidden only when ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION is stored as
		// true; a missing preference reads as false and keeps it visible.
		LinearLayout mChatDynamicSizeControlLayout = (LinearLayout) mRootView.findViewById(R.id.cam_resize_settings_layout);

		// The resize setting is hidden when resizing is always on.
		if (CommonMethods.getBooleanPreference(Constants.ALWAYS_DYNAMIC_RESIZE_ON_CONVERSATION,false))
			mChatDynamicSizeControlLayout.setVisibility(View.GONE);

		// Runs before bindEvents attaches the change listener, so restoring the switch does not
		// write the preference back. An unset preference shows as on.
		mChatDynamicSizeControl.setChecked(CommonMethods.getBooleanPreference(Constants.CAM_DYNAMIC_RESIZE_ON_CONVERSATION,true));
		mColorSampleBox.setImageResource(SeeChat.chatBubbleBgDrawableId);
	}

	private void setUpActionBar() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
		TypeFaceTextView titleTextView = (TypeFaceTextView) toolbar.findViewById(R.id.toolBarTitle);
		// The title is a literal here, not a string resource as on the about screen.
		titleTextView.setText("Chat Settings");
	}

}
