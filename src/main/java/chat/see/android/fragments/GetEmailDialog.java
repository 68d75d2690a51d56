/*
 * Dialog that asks for an email address. A valid address is stored under LOGGED_IN_USER_EMAIL in
 * preferences and the dialog closes, while skip closes it without storing anything. Both buttons
 * log a tracking event. In onStart the window is widened to the screen width minus 20 pixels, with
 * its height wrapped to the content.
 */
package chat.see.android.fragments;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.xmppengine.pojo.User.XmppUser;

public class GetEmailDialog extends DialogFragment {

    public static String Dialog_Tag = "Email Dialog";

    private View mRootView;
    private XmppUser xmppUser;
    private boolean isKnowContact = false;

    //UI Components
    private Button addEmailButton, skipEmailButton;
    private EditText emailEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.dialog_get_email, container, false);

        // requestFeature must be called before the window gets content, which is why the title bar
        // is removed here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        addEmailButton = (Button)mRootView.findViewById(R.id.dialog_get_email_add_button);
        skipEmailButton = (Button)mRootView.findViewById(R.id.dialog_get_email_skip_button);
        emailEditText = (EditText)mRootView.findViewById(R.id.dialog_get_email_et);

        addEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String enteredMail =  emailEditText.getText().toString().trim();
                // The text is trimmed before validation; an invalid address shows an error and the
                // dialog stays open.
                if(isValidEmail(enteredMail)){
                    CommonMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_EMAIL, enteredMail);
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),getResources().getString(R.string.track_tap_fillemail_add_event),getResources().getString(R.string.track_tap_fillemail_add_event));
                    dismiss();
                }else{
                    emailEditText.setError(getResources().getString(R.string.invalid_email));
                }
            }
        });

        skipEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_home_activity),getResources().getString(R.string.track_tap_fillemail_cancel_event),getResources().getString(R.string.track_tap_fillemail_cancel_event));
            }
        });

        return mRootView;
    }

    private boolean isValidEmail(String target) {
        return target != null && !target.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when this fragment is shown as an embedded view instead of a dialog,
        // and then no resizing happens.
        if (getDialog() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            int width;
            // Display.getSize needs API 13; older versions fall back to the deprecated getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth();
            }

            // Width is in pixels, so a 1080-pixel-wide screen gives a 1060-pixel dialog.
            int dialogWidth = width - 20;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

            Window currentWindow = getDialog().getWindow();
            currentWindow.setLayout(dialogWidth, dialogHeight);
        }
    }
}
