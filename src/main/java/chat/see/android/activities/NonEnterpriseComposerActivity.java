/*
 * Lets the user write an email-style message to a business that is not on chat, addressed with the
 * name and email from the intent extras. onCreate reads the extras, then initialiseViews and
 * bindEvents wire up the buttons and the message box. On send, checkMessageDetails runs first;
 * when subject and message are both non-blank, leaveMessageToEnterprise sends a MessageDetails
 * with the logged-in user's phone number and name through MyHttp. A loading dialog is shown around
 * the call, and an alert reports the result. A text watcher keeps the message within MAX_WORDS,
 * and cancel, back and closing the result alert all leave the screen.
 */
package chat.see.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.DialogClickListener;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.http.BaseHttpResponse;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.LeaveMessage.MessageDetails;

import java.util.Arrays;

public class NonEnterpriseComposerActivity extends AppCompatActivity{


    public final static String CONTACT_EMAIL = "contact_email";
    public final static String CONTACT_JID = "contact_jid";
    public final static String CONTACT_NAME = "contact_name";

    /**
     * Counted as pieces of the text split on single spaces, not as words in the usual sense; see
     * limitTextBoxInput.
     */
    public final static int MAX_WORDS = 40;

    private ImageView mBackBtn;
    private TypeFaceTextView mNameView, mCancelBtn, mSendBtn;
    private EditText mSubject, mMessage;
    private InputMethodManager imm;
    /**
     * Becomes true only after a response with code 200.
     */
    private boolean isMailSent = false;

    private String contactJid;
    private String contactName;
    private String contactEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nonverified_enterprise_compose);

        contactJid = getIntent().getStringExtra(CONTACT_JID);
        contactName = getIntent().getStringExtra(CONTACT_NAME);
        contactEmail = getIntent().getStringExtra(CONTACT_EMAIL);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initialiseViews();
        bindEvents();

    }

    private void bindEvents() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and back log the same cancel event, with the contact name filled into
                // both the action and the label.
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_leave_message_activity),
                        getResources().getString(R.string.track_tap_cancel_leave_message_event, contactName),
                        getResources().getString(R.string.track_tap_cancel_leave_message_event, contactName));
                NonEnterpriseComposerActivity.this.finish();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_leave_message_activity),
                        getResources().getString(R.string.track_tap_cancel_leave_message_event, contactName),
                        getResources().getString(R.string.track_tap_cancel_leave_message_event, contactName));
                NonEnterpriseComposerActivity.this.finish();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and no event is logged while the subject or the message is
                // blank.
                if(checkMessageDetails()){

                    leaveMessageToEnterprise();

                    // Logged on every valid send tap, whatever the request callbacks later report.
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_leave_message_activity),
                            getResources().getString(R.string.track_tap_send_leave_message_event), getResources().getString(R.string.track_tap_send_leave_message_event));

                }

            }
        });


        // Both onTextChanged and afterTextChanged apply the word limit.
        mMessage.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                limitTextBoxInput(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                limitTextBoxInput(s);
            }


        });

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so the cut, copy and paste bar never appears for the message box.
        mMessage.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    /**
     * Hides the soft keyboard of this screen's window. Its own token is used because after
     * limitTextBoxInput clears the field's focus nothing may hold focus (touch mode), and
     * getCurrentFocus() is then null.
     */
    private void hideKeyboard(){
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Splits on single spaces, so two spaces in a row add an empty piece, and split drops trailing
     * empty pieces. When there are more than MAX_WORDS pieces, only the last one is removed.
     * Example: with 40 words and a trailing space, typing "x" gives 41 pieces, and the text is
     * reset to the first 40 words joined by single spaces, losing the "x". setText runs the text
     * watcher again, so any further surplus is cut one piece per nested call.
     */
    public void limitTextBoxInput(CharSequence s) {
        String[] words = s.toString().split(" ");
        if(words.length > MAX_WORDS) {
            words = Arrays.copyOf(words, words.length - 1);
            mMessage.setText(strJoin(words, " "));
            Toast.makeText(NonEnterpriseComposerActivity.this, "Only " + MAX_WORDS + " words are allowed", Toast.LENGTH_SHORT).show();
            mMessage.setError("Only " + MAX_WORDS + " words are allowed");
            // Focus moves from the box to the send button and the keyboard is hidden, so typing
            // stops at the limit; the box stays focusable, so the user can tap back in.
            mMessage.clearFocus();
            mMessage.setFocusable(true);
            mMessage.setFocusableInTouchMode(true);
            mSendBtn.requestFocus();
            hideKeyboard();
        }
    }

    /**
     * Puts sSep only between elements, never before the first or after the last; an empty array
     * gives an empty string.
     */
    public static String strJoin(String[] aArr, String sSep) {
        StringBuilder sbStr = new StringBuilder();
        int il = aArr.length;
        for (int i = 0; i < il; i++) {
            if (i > 0) {
                sbStr.append(sSep);
            }
            sbStr.append(aArr[i]);
        }
        return sbStr.toString();
    }

    /**
     * Trims first so that outer whitespace adds no empty pieces, then splits on runs of
     * whitespace; blank text counts as 0. For example, "  hi  there " gives 2.
     */
    private int countWords(String s) {
        String trim = s.trim();
        return trim.isEmpty() ? 0 : trim.split("\\s+").length;
    }

    private void initialiseViews() {
        mBackBtn = (ImageView) findViewById(R.id.enterprise_compose_back_button);
        mNameView = (TypeFaceTextView) findViewById(R.id.enterprise_profile_user_name);
        mSubject = (EditText) findViewById(R.id.subject_et);
        mMessage = (EditText) findViewById(R.id.message_et);
        mCancelBtn = (TypeFaceTextView) findViewById(R.id.cancel_btn);
        mSendBtn = (TypeFaceTextView) findViewById(R.id.send_btn);
        // The header shows the contact name from the extras.
        mNameView.setText(contactName);
    }

    /**
     * The subject is checked first, and the message only when the subject passes, so at most one
     * error is shown per tap; text of only whitespace counts as empty.
     */
    private boolean checkMessageDetails(){
        boolean valid = true;
        if(mSubject.getText().toString().trim().equals("")){
            mSubject.setError(getResources().getText(R.string.subject_empty_error));
            valid = false;
        }else if(mMessage.getText().toString().trim().equals("")){
            mMessage.setError(getResources().getText(R.string.message_empty_error));
            valid = false;
        }

        return valid;
    }

    private void leaveMessageToEnterprise(){
        // A missing token is read as an empty string and still passed to the endpoint builder.
        String token = HelperMethods.getStringPreference(Constants.USER_RAILS_ACCESS_TOKEN_CLOSED, "");
        String url = Endpoints.sendMailToNonRegisteredEnterprise(token);
        MessageDetails messageDetails = new MessageDetails();
        messageDetails.business_email = contactEmail;
        messageDetails.business_name = contactName;
        messageDetails.subject = mSubject.getText().toString();
        messageDetails.message = mMessage.getText().toString();
        // The sender's phone number and name are read from static fields on SeeChatEngine at send
        // time.
        messageDetails.mobile_number = SeeChatEngine.loggedInUserPhoneNumber;
        messageDetails.customer_name = SeeChatEngine.loggedInUserName;

        Log.d("SEECHAT", "business_email=" + contactEmail + "&business_name=" + contactName + "&subject=" + messageDetails.subject + "&message=" +
                messageDetails.message + "&mobile_number=" + messageDetails.mobile_number + "&customer_name=" + messageDetails.customer_name);
        // onBefore and onFinish bracket the request with the loading dialog, while success and
        // failure report the outcome to the user.
        MyHttp.getInstance(this, url, "GET", BaseHttpResponse.class)
                .setDefaultHeaders()
                .addJson(messageDetails)
                .send(new MyHttpCallback<BaseHttpResponse>() {

                    String responseStatusMsg = "";
                    String responseTitle = "";

                    @Override
                    public void success(BaseHttpResponse data) {
                        // A null body is handled as a failure, which gives the connection-error
                        // toast instead of a result alert.
                        if (data == null) {
                            failure("Invalid Data");
                        } else {
                            // Any code other than 200, including another 2xx code, is shown as an
                            // error.
                            isMailSent = data.code == 200;
                            if (isMailSent) {
                                responseStatusMsg = getResources().getText(R.string.email_success_msg).toString();
                                responseTitle = getResources().getText(R.string.success_msg_title).toString();
                            } else {
                                responseStatusMsg = getResources().getText(R.string.email_sent_error_msg).toString();
                                responseTitle = getResources().getText(R.string.error_msg_title).toString();
                            }

                            // The alert is shown for both outcomes; only its title and text
                            // differ.
                            CommonMethods.showAlertDialog(NonEnterpriseComposerActivity.this, responseTitle, responseStatusMsg, true,
                                    "", "Ok", new DialogClickListener() {
                                        @Override
                                        public void onRightButtonClicked(AlertDialog alertDialog) {

                                        }

                                        @Override
                                        public void onLeftButtonClicked(AlertDialog alertDialog) {
                                            alertDialog.dismiss();
                                            // Leaving through onBackPressed closes this screen
                                            // once the user acknowledges the result.
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onDialogDismissed(AlertDialog alertDialog) {
                                            // Dismissing the alert in any other way also leaves
                                            // the screen.
                                            onBackPressed();
                                        }
                                    });
                        }

                    }

                    @Override
                    public void failure(String msg) {
                        // msg goes only to the log; the user sees a fixed connection-error toast.
                        Log.i("Error", msg);
                        Toast.makeText(NonEnterpriseComposerActivity.this, getResources().getText(R.string.connection_error),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBefore() {
                        CommonMethods.showLoadingDialog(NonEnterpriseComposerActivity.this, getResources().getText(R.string.sending_progress_msg).toString(), false);
                    }

                    @Override
                    public void onFinish() {
                        CommonMethods.dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_leave_message_activity));
    }





    //Custom Methods
    private void showLog(String msg) {
        // Logs at error level under the SEECHAT tag.
        Log.e("SEECHAT", msg);
    }
}
