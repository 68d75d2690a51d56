/*
 * Runs the phone-number registration screen: it loads a country list into a spinner, collects a
 * phone number (and, on a second panel, a password), checks with the server whether the number
 * already has an account, and after the user confirms the number in a dialog, replaces itself with
 * MobileVerificationFragment. onCreateView wires views, then listeners, then starts the country
 * download, and the spinner's item listener reads countryCodes, which exists only once that
 * download has been parsed. The fields mobileNumber, password and isExistingUser are filled by the
 * click handlers and the existence check, then read when the verification fragment's arguments are
 * built.
 */
package chat.see.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.application.Fonts;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.RegistrationCallback;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.http.BaseHttpResponse;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.CountryWithCode;

import java.util.ArrayList;
import java.util.Locale;

public class RegistrationFragment extends Fragment {

    private Button mRegisterBt;
    private EditText mPhoneNumberEt;
    private EditText mPasswordEt;
    private ProgressBar mProgressBar;
    private TextView mCountryCodeTv;
    private Spinner mCountryNameSpinner;
    private LinearLayout mPhoneNumberLayout;
    private LinearLayout mPasswordLayout;
    private TypeFaceTextView mPromptText;
    private Button mRegisterWithPwBtn;
    private TypeFaceTextView mEditNumberBtn;
    private TypeFaceTextView mPrivacyText;
    private ArrayList<String> countryNames;
    private ArrayList<String> countryCodes;
    private ArrayList<String> countryIsoCodes;
    private View rootView;
    private String mobileNumber;
    private String password;

    /**
     * Callback for the engine's registration flow: onBefore shows the progress bar and failure
     * hides it and shows a network-failure toast. On success the entered password is saved to
     * preferences under RAILS_PASSWORD, so it must already be set in the password field when this
     * runs.
     */
    RegistrationCallback registrationCallback = new RegistrationCallback() {

        @Override
        public void onBefore() {
            Log.i("Reg", "onbefore");
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void finish() {
            Log.i("Reg", "finish");

        }

        @Override
        public void success() {

            HelperMethods.setStringPreferenceData(Constants.RAILS_PASSWORD, password);
        }

        @Override
        public void failure(int code) {
            Log.i("Reg", "failure");
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.common_network_failure), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Set from the user-exists check (true when the server answers with code 200) and passed to
     * MobileVerificationFragment as "isExistingUser".
     */
    private boolean isExistingUser = false;
    /**
     * Returns a lowercase two-letter ISO country code, or null. The SIM's country comes first; the
     * network's country is used only when the SIM gives no two-letter value and the phone is not
     * CDMA. Any exception, such as a missing telephony service, also gives null. Example: a SIM
     * reporting "IN" returns "in".
     */
    public static String getUserCountryCode(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be looked up before bindEvents, which attaches listeners to these fields. The
        // country fetch runs last so its callbacks find the progress bar and spinner already set.
        rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        initialiseViews();
        bindEvents();
        fetchCountries();
        return rootView;
    }

    /**
     * Loads the countries through the engine. A reply with code 200 fills the spinner; a null or
     * non-200 reply only shows a toast. A transport failure also closes the host activity, but
     * only while the fragment is still attached. The progress bar is shown before the request and
     * hidden when it finishes.
     */
    private void fetchCountries() {
        SeeChat.seeChatEngineInstance.fetchCountriesWithCodes(new MyHttpCallback<CountryWithCode>() {

            @Override
            public void success(CountryWithCode data) {
                if (data != null && data.code == 200) {
                    parseArrayList(data.countries);
                } else {
                    Toast.makeText(getActivity(), "Please check you internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(String msg) {
                FragmentActivity activity = RegistrationFragment.this.getActivity();
                if (activity != null) {
                    Toast.makeText(activity, "Please check you internet connection and try again", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }

            @Override
            public void onBefore() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds three parallel lists in which index i describes the same country, so a spinner
     * position can be used directly as an index into countryCodes. After the adapter is set, the
     * device's country code (if any) selects the matching spinner row and dial code. If several
     * ISO codes match, the last one wins. With no device country, the first country's dial code is
     * shown. An empty country list would make countryCodes.get(0) throw.
     */
    private void parseArrayList(ArrayList<CountryWithCode.Country> countries) {
        countryNames = new ArrayList<>();
        countryCodes = new ArrayList<>();
        countryIsoCodes = new ArrayList<>();
        for (CountryWithCode.Country country : countries) {
            countryNames.add(country.countryName);
            countryCodes.add(country.countryDialCode);
            countryIsoCodes.add(country.countryIsoCode);
        }
        ArrayAdapter<String> countryNamesAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, countryNames);
        mCountryNameSpinner.setAdapter(countryNamesAdapter);

        String countryCode = RegistrationFragment.getUserCountryCode(SeeChat.applicationContext);
        if (countryCode != null) {
            for (int i = 0; i < countryIsoCodes.size(); i++) {
                if (countryIsoCodes.get(i).equalsIgnoreCase(countryCode)) {
                    mCountryNameSpinner.setSelection(i, true);
                    mCountryCodeTv.setText(countryCodes.get(i));
                }
            }
        } else {
            mCountryCodeTv.setText(countryCodes.get(0));
        }
    }

    private void bindEvents() {


        mPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy-policy URL from resources in whatever app handles ACTION_VIEW,
                // then logs the tap.
                String url = getActivity().getResources().getString(R.string.privacy_policy_link);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(browserIntent);
                SeeChat.getInstance().trackEvent(RegistrationFragment.this.getResources().getString(R.string.track_regphoneno_activity), RegistrationFragment.this.getResources().getString(R.string.track_tap_reg_privacypolicy_event), RegistrationFragment.this.getResources().getString(R.string.track_tap_reg_privacypolicy_event));
            }
        });


        mRegisterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRegister();
            }
        });
        // Installs the show/hide password toggle on the password field.
        setPasswordEyeFunctionality();

        mCountryNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the dial-code label in step with the chosen country; the same index works
                // because the adapter was built from countryNames, which parallels countryCodes.
                mCountryCodeTv.setText(countryCodes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRegisterWithPwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password-panel submit: passwords shorter than 8 characters get a field error;
                // otherwise the confirmation dialog opens for the number already stored by
                // mRegister.
                password = mPasswordEt.getText().toString();
                if (password.length() < 8) {
                    mPasswordEt.setError(getActivity().getResources().getString(R.string.invalid_password));
                } else {
                    showConfirmationDialog(mobileNumber, password);
                }
            }
        });

        mEditNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditNumber();
            }
        });
    }

    /**
     * Rejects numbers under 5 characters with a field error. Otherwise it passes the dial code and
     * the local number's length to the engine, then prefixes the dial code. Example: code "+1" and
     * input "5551234" give setCurrentUserPhoneCodeDetails("+1", 7) and mobileNumber "+15551234".
     * The prefix must be added before checkIfUserExists, which builds its URL from mobileNumber.
     */
    private void mRegister() {
        mobileNumber = mPhoneNumberEt.getText().toString();
        if (mobileNumber.length() < 5) {
            mPhoneNumberEt.setError(getActivity().getResources().getString(R.string.invalid_mobile_number));
        } else {
            String countryCode = mCountryCodeTv.getText().toString();
            SeeChat.seeChatEngineInstance.setCurrentUserPhoneCodeDetails(countryCode, mobileNumber.length());
            mobileNumber = countryCode + mobileNumber;
            checkIfUserExists();
              SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_regphoneno_activity), getResources().getString(R.string.track_tap_done_fillcontryphno_event), getResources().getString(R.string.track_tap_done_fillcontryphno_event));
        }
    }

    /**
     * Requires at least 6 characters, then opens verification with the same three arguments as the
     * confirmation dialog's Confirm button.
     */
    private void mRegisterWithPassword() {
        password = mPasswordEt.getText().toString();
        if (password.length() < 6) {
            mPasswordEt.setError(getActivity().getResources().getString(R.string.invalid_password));
        } else {
            MobileVerificationFragment fragment = new MobileVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", mobileNumber);
            bundle.putBoolean("isExistingUser", isExistingUser);
            bundle.putString("password", password);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commit();
        }
    }

    /**
     * Switches from the phone panel to the password panel; mEditNumber below does the reverse.
     */
    private void getPasswordForNewUser() {
        mPhoneNumberLayout.setVisibility(View.GONE);
        mPasswordLayout.setVisibility(View.VISIBLE);
        mPromptText.setText(getResources().getString(R.string.password));
    }

    private void mEditNumber() {
        mPhoneNumberLayout.setVisibility(View.VISIBLE);
        mPasswordLayout.setVisibility(View.GONE);
        mPromptText.setText(getResources().getString(R.string.prompt_phone_no_and_password));
    }

    /**
     * Asks the server whether mobileNumber is registered. A non-null reply sets isExistingUser to
     * whether its code is 200 and then shows the confirmation dialog. A null reply is sent to
     * failure, which logs and shows a connection-error toast. The progress bar is visible for the
     * duration of the request.
     */
    private void checkIfUserExists() {

        String url = Endpoints.checkUserExists(mobileNumber);
        MyHttp.getInstance(getActivity(), url, "GET", BaseHttpResponse.class)
                .setDefaultHeaders()
                .send(new MyHttpCallback<BaseHttpResponse>() {
                    @Override
                    public void success(BaseHttpResponse data) {
                        if (data == null) {
                            failure("Invalid Data");
                        } else {
                            isExistingUser = data.code == 200;
                            showConfirmationDialog(mobileNumber, password);
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        Log.i("Error", msg);
                        Toast.makeText(getActivity(), getResources().getText(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBefore() {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows a cancelable dialog with the number to confirm. The click handlers are attached after
     * show() because they need the AlertDialog it returns in order to dismiss it. Confirm hands
     * the number, the existing-user flag and the password to MobileVerificationFragment in the
     * login container. Edit Number returns to the phone panel.
     */
    private void showConfirmationDialog(String mobileNumber, final String password) {
        final AlertDialog.Builder mConfirmationDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mDialogView = inflater.inflate(R.layout.mobile_verification_dialog, null);

        TextView mHeaderTv = (TextView) mDialogView.findViewById(R.id.header_tv);
        mHeaderTv.setTypeface(Fonts.RALEWAY_SEMI_BOLD);

        TextView mMobileNoText = (TextView) mDialogView.findViewById(R.id.mobile_no_tv);
        TextView mConfirm = (TextView) mDialogView.findViewById(R.id.btConfirm);
        TextView mEditNumber = (TextView) mDialogView.findViewById(R.id.btEditNumber);
        mMobileNoText.setText(mobileNumber);


        mConfirmationDialogBuilder.setView(mDialogView);
        mConfirmationDialogBuilder.setCancelable(true);
        final AlertDialog mConfirmDialog = mConfirmationDialogBuilder.show();
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                MobileVerificationFragment fragment = new MobileVerificationFragment();
                Bundle bundle = new Bundle();
                // Inside this listener, mobileNumber is the field, not the method parameter; the
                // parameter is not final and is only used for the label above.
                bundle.putString("phoneNumber", mobileNumber);
                bundle.putBoolean("isExistingUser", isExistingUser);
                bundle.putString("password", password);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commit();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_regphoneno_activity), getResources().getString(R.string.track_tap_verify_proceed_event), getResources().getString(R.string.track_tap_verify_proceed_event));
            }
        });
        mEditNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                mPasswordLayout.setVisibility(View.GONE);
                mPhoneNumberLayout.setVisibility(View.VISIBLE);
                mPromptText.setText("Choose your country and enter your phone number");
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_regphoneno_activity), getResources().getString(R.string.track_tap_verify_cancel_event), getResources().getString(R.string.track_tap_verify_cancel_event));
            }
        });
    }

    /**
     * The field's starting input type is captured once here and treated as the hidden state. Each
     * finger-up inside the rightmost strip, as wide as the end drawable, flips between that type
     * and a visible-password text type and swaps the eye icon.
     */
    private void setPasswordEyeFunctionality() {
        final int passwordType = mPasswordEt.getInputType();
        mPasswordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // toggle visibility when the eye icon on the right is tapped
                    if (event.getRawX() >= (mPasswordEt.getRight() - mPasswordEt.getCompoundDrawables()[2].getBounds().width())) {
                        if (mPasswordEt.getInputType() == passwordType) {
                            mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mPasswordEt.setCompoundDrawablesWithIntrinsicBounds(null, null, RegistrationFragment.this.getActivity().getResources().getDrawable(R.drawable.make_invisible_icon), null);
                        } else {
                            mPasswordEt.setInputType(passwordType);
                            mPasswordEt.setCompoundDrawablesWithIntrinsicBounds(null, null, RegistrationFragment.this.getActivity().getResources().getDrawable(R.drawable.make_visible_icon), null);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        mPasswordEt.setSelection(mPasswordEt.getText().length());
                        // Consuming the event keeps a tap on the icon from also being handled as a
                        // normal tap in the text field.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initialiseViews() {
        mPhoneNumberEt = (EditText) rootView.findViewById(R.id.register_phone_no_et);
        mPasswordEt = (EditText) rootView.findViewById(R.id.register_password_et);
        mRegisterBt = (Button) rootView.findViewById(R.id.registerScreenButtonDone);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.registrationProgress);
        mCountryCodeTv = (TextView) rootView.findViewById(R.id.country_code_spinner);
        mCountryNameSpinner = (Spinner) rootView.findViewById(R.id.country_name_spinner);
        mPhoneNumberLayout = (LinearLayout) rootView.findViewById(R.id.country_and_number);
        mPasswordLayout = (LinearLayout) rootView.findViewById(R.id.get_password_layout);
        mPromptText = (TypeFaceTextView) rootView.findViewById(R.id.register_get_phone_no_tv);
        mRegisterWithPwBtn = (Button) rootView.findViewById(R.id.register_with_password_bt);
        mPrivacyText = (TypeFaceTextView) rootView.findViewById(R.id.privacy_policy);
        mEditNumberBtn = (TypeFaceTextView) rootView.findViewById(R.id.edit_number_back);
    }
}
