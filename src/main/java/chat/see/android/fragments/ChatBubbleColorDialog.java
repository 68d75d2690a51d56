/*
 * Lets the user pick one of seven sent-message bubble colours in a dialog. onCreateView inflates
 * the layout, finds the seven swatch views and makes the current choice bold, then gives each
 * swatch a click handler. A click stores the chosen drawable and colour resource ids as int
 * preferences, reloads them into SeeChat, broadcasts the change locally and dismisses the dialog.
 * onStart sizes the window to nearly the full screen width.
 */
package chat.see.android.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Fonts;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;

public class ChatBubbleColorDialog extends DialogFragment {

	private View mRootView;
	/**
	 * Swatches 1 to 7 are found in initialiseViews. The click handlers pair swatch n with drawable
	 * sent_message_chat_bubble_color_n and colour bubble_colorn.
	 */
	private TypeFaceTextView mColor1;
	private TypeFaceTextView mColor2;
	private TypeFaceTextView mColor3;
	private TypeFaceTextView mColor4;
	private TypeFaceTextView mColor5;
	private TypeFaceTextView mColor6;
	private TypeFaceTextView mColor7;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialog_chat_bubble_colors, container, false);
		// A window feature must be requested before the dialog's content is set, which is why this
		// happens here rather than after the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		initialiseViews();
		bindEvents();
		return mRootView;
	}
	
	private void bindEvents() {
		mColor1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Saving runs before dismiss, so the broadcast has already gone out when the
				// dialog closes.
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_1, R.color.bubble_color1);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_2, R.color.bubble_color2);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_3, R.color.bubble_color3);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_4, R.color.bubble_color4);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_5, R.color.bubble_color5);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_6, R.color.bubble_color6);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
		mColor7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ResetPreferredColor(R.drawable.sent_message_chat_bubble_color_7, R.color.bubble_color7);
				ChatBubbleColorDialog.this.getDialog().dismiss();
			}
		});
		
	}

	/**
	 * Order matters. Both preferences are written before setUserPreferences, so SeeChat reloads
	 * the new pair. The broadcast goes last, so receivers read the updated chatBubbleBgDrawableId.
	 */
	private void ResetPreferredColor(int chosen_bg, int chosen_color) {
		CommonMethods.setIntPreferenceData("chat_bubble_bg_preference", chosen_bg);
		CommonMethods.setIntPreferenceData("chat_bubble_color_preference", chosen_color);
		SeeChat.setUserPreferences(); //Set the new values to SeeChat class variable.
		// Local broadcasts reach only receivers registered in this process, such as the one
		// ChatSettingsFragment registers for its colour sample.
		LocalBroadcastManager.getInstance(SeeChat.applicationContext).
		sendBroadcast(new Intent(ChatSettingsFragment.CHAT_BUBBLE_COLOR_CHANGED));
	}

	private void initialiseViews() {
		mColor1 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_1);
		mColor2 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_2);
		mColor3 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_3);
		mColor4 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_4);
		mColor5 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_5);
		mColor6 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_6);
		mColor7 = (TypeFaceTextView)mRootView.findViewById(R.id.chat_bubble_color_7);
		// Must follow the lookups above, since it sets the typeface on one of these fields.
		highlightCurrentBubbleBg();
	}

	private void highlightCurrentBubbleBg() {
		TypeFaceTextView highlightView;
		// Swatch 4 has no case of its own because it is the default. It is bolded both when the
		// stored drawable is colour 4 and when the id matches none of the other six.
		switch (SeeChat.chatBubbleBgDrawableId) {
		case R.drawable.sent_message_chat_bubble_color_1:
			highlightView = mColor1;
			break;

		case R.drawable.sent_message_chat_bubble_color_2:
			highlightView = mColor2;
			break;

		case R.drawable.sent_message_chat_bubble_color_3:
			highlightView = mColor3;
			break;

		case R.drawable.sent_message_chat_bubble_color_5:
			highlightView = mColor5;
			break;

		case R.drawable.sent_message_chat_bubble_color_6:
			highlightView = mColor6;
			break;

		case R.drawable.sent_message_chat_bubble_color_7:
			highlightView = mColor7;
			break;

		default:
			highlightView = mColor4;
			break;
		}
		// Only the current swatch's typeface changes; the others keep whatever the layout gives
		// them.
		highlightView.setTypeface(Fonts.RALEWAY_EXTRA_BOLD);
	}

	@Override
	public void onStart() {
		super.onStart();

		// With no dialog there is no window to size, so onStart leaves the layout alone.
		if (getDialog() == null)
			return;
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// Getting a Point object for later use
		Point size = new Point();

		// Dialog is the screen width less a small margin
		int dialogWidth;
		int dialogHeight;
		// On API 13 and up getSize fills the point, and older releases use getWidth. Either way 20
		// pixels come off, so a 1080-pixel-wide display gives a 1060-pixel dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			dialogWidth = size.x - 20;
		}
		else
			dialogWidth = display.getWidth() - 20; // deprecated
		// Height follows the content, so only the width is fixed.
		dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;


		Window currentWindow = getDialog().getWindow();
		currentWindow.setLayout(dialogWidth, dialogHeight);

	}

}
