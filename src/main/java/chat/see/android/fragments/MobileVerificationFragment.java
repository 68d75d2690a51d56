/*
 * Runs the phone verification step. onCreateView reads the arguments, binds the views and, on a
 * fresh start with no code pending, asks the engine to send one; when that request succeeds, the
 * number, password and existing-user flag are stored. The verify button sends the typed code with
 * the stored registration id, and success clears the pending state and moves on to
 * FillProfileActivity. Resend asks for another code, and editing the number clears the state and
 * swaps in RegistrationFragment. Each server call shows a loading dialog before it starts and
 * dismisses it when it ends, and every failure goes to one error dialog.
 */
package chat.see.android.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.activities.FillProfileActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.DialogClickListener;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.Auth;
import chat.see.xmppengine.RegistrationCallback;
import chat.see.xmppengine.http.BaseHttpResponse;
import chat.see.xmppengine.http.MyHttpCallback;

/**
 * Verifies the phone number with the code the server sends. Arguments: "phoneNumber",
 * "isExistingUser", "isVerifyPending" (the code was already requested, so it is not asked for
 * again) and "password". While a code is awaited, the number is kept in the STATE_STORE_* keys so
 * LoginActivity comes back here.
 */
public class MobileVerificationFragment extends Fragment {

    /**
     * Kept so initialiseViews can look up the child views after inflation.
     */
    private View rootView;
    private EditText mCodeEt;
    private Button mVerifyBt;
    private TypeFaceTextView mResendTv;
    private TypeFaceTextView mEditNumberTv;
    /**
     * Filled from the arguments on every onCreateView, so they hold the same values after
     * recreation.
     */
    private String mPhoneNumber;
    private String mPassword;
    private boolean isExistingUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_verification, container, false);
        Bundle args = getArguments();
        // The fragment depends on its arguments bundle being set; it is read again on each view
        // creation.
        mPhoneNumber = args.getString("phoneNumber");
        mPassword = args.getString("password");
        isExistingUser = args.getBoolean("isExistingUser");
        initialiseViews();
        bindEvents();
        // Only on first creation, so a recreated screen does not ask for another code.
        if (savedInstanceState == null && !args.getBoolean("isVerifyPending")) {
            requestCode();
        }
        return rootView;
    }

    private void requestCode() {
        SeeChat.seeChatEngineInstance.mGetMobileVerificationCode(mPhoneNumber, mPassword, new RegistrationCallback() {
            @Override
            public void onBefore() {
                CommonMethods.showLoadingDialog(getActivity(), getResources().getString(R.string.verify_sending_code), false);
            }

            @Override
            public void success() {
                // Saved only on success, so a failed request leaves no pending state behind.
                CommonMethods.setStringPreferenceData(Constants.STATE_STORE_PHONE_NO, mPhoneNumber);
                CommonMethods.setStringPreferenceData(Constants.STATE_STORE_PASSWORD, mPassword);
                CommonMethods.setBooleanPreference(Constants.STATE_STORE_IS_EXISTING_USER, isExistingUser);
            }

            @Override
            public void failure(int code) {
                // A code of 0 is shown as a network failure, and any other code as a rejected
                // request.
                showError(getResources().getString(code == 0 ? R.string.common_network_failure : R.string.verify_request_failed));
            }

            @Override
            public void finish() {
                CommonMethods.dismissLoadingDialog();
            }
        });
    }

    private void verifyCode() {
        String code = mCodeEt.getText().toString().trim();
        // Sends an empty string when no registration id has been stored.
        String regId = CommonMethods.getStringPreference(Constants.PROPERTY_REG_ID, "");
        SeeChat.seeChatEngineInstance.verifyCode(mPhoneNumber, code, regId, new RegistrationCallback() {
            @Override
            public void onBefore() {
                CommonMethods.showLoadingDialog(getActivity(), getResources().getString(R.string.verify_verifying), false);
            }

            @Override
            public void success() {
                // Cleared before the next screen starts, so a later launch does not return to
                // verification.
                clearPendingState();
                startActivity(new Intent(getActivity(), FillProfileActivity.class));
                // Finishing the host removes the verification screen, so back from the profile
                // screen does not lead here.
                getActivity().finish();
            }

            @Override
            public void failure(int code) {
                // Auth.INVALID_REGISTRATION_CODE gets its own message; every other failure code
                // shares one.
                showError(getResources().getString(code == Auth.INVALID_REGISTRATION_CODE ? R.string.verify_invalid_code : R.string.verify_failed));
            }

            @Override
            public void finish() {
                CommonMethods.dismissLoadingDialog();
            }
        });
    }

    private void resendCode() {
        SeeChat.seeChatEngineInstance.resendCode(mPhoneNumber, new MyHttpCallback<BaseHttpResponse>() {
            @Override
            public void success(BaseHttpResponse data) {
                // A resend counts as done only with a response code of 200; a null body or any
                // other code shows the resend error, and a transport failure shows the connection
                // error instead.
                if (data != null && data.code == 200) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.verify_code_resent), Toast.LENGTH_SHORT).show();
                } else {
                    showError(getResources().getString(R.string.verify_resend_failed));
                }
            }

            @Override
            public void failure(String errMsg) {
                showError(getResources().getString(R.string.connection_error));
            }

            @Override
            public void onBefore() {
                CommonMethods.showLoadingDialog(getActivity(), getResources().getString(R.string.verify_sending_code), false);
            }

            @Override
            public void onFinish() {
                CommonMethods.dismissLoadingDialog();
            }
        });
    }

    /**
     * Forgets the number awaiting verification, so LoginActivity starts at registration again.
     */
    private void clearPendingState() {
        // Only the number and password are blanked; the existing-user flag stays stored.
        CommonMethods.setStringPreferenceData(Constants.STATE_STORE_PHONE_NO, "");
        CommonMethods.setStringPreferenceData(Constants.STATE_STORE_PASSWORD, "");
    }

    private void showError(String message) {
        // Only onLeftButtonClicked acts, dismissing the dialog; the other two callbacks do
        // nothing.
        CommonMethods.showAlertDialog(getActivity(), getResources().getString(R.string.error_msg_title), message, true,
                "", getResources().getString(R.string.close), new DialogClickListener() {
                    @Override
                    public void onRightButtonClicked(AlertDialog alertDialog) {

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

    private void bindEvents() {
        mVerifyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        mEditNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPendingState();
                // Replaces this fragment inside login_container, so the host activity's layout
                // must have that container.
                getFragmentManager().beginTransaction().replace(R.id.login_container, new RegistrationFragment()).commit();
            }
        });
    }

    private void initialiseViews() {
        TypeFaceTextView promptTv = (TypeFaceTextView) rootView.findViewById(R.id.verify_prompt_tv);
        // verify_prompt is formatted with the phone number, so the prompt names the number the
        // code went to.
        promptTv.setText(getResources().getString(R.string.verify_prompt, mPhoneNumber));
        mCodeEt = (EditText) rootView.findViewById(R.id.verify_code_et);
        mVerifyBt = (Button) rootView.findViewById(R.id.verify_code_bt);
        mResendTv = (TypeFaceTextView) rootView.findViewById(R.id.verify_resend_tv);
        mEditNumberTv = (TypeFaceTextView) rootView.findViewById(R.id.verify_edit_number_tv);
    }
}
