/*
 * Central engine that keeps the logged-in user's state in static fields, loaded from preferences
 * and shared with Auth and the receivers. Building the single instance stores the application
 * context, loads user and enterprise details, creates the database on a dedicated handler thread
 * while the caller waits, records connectivity and makes the storage directory. Registration runs
 * mGetMobileVerificationCode, which first gets an app token through Auth if none is held, then
 * verifyCode, which saves the returned phone number and XMPP password. Mode switches and logout
 * write preferences and then call restartApplication, which reloads the static fields before
 * reopening the home screen.
 */
package chat.see.xmppengine;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.application.CommonMethods;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.databasefactory.MainDatabase;
import chat.see.xmppengine.http.AuthCallBack;
import chat.see.xmppengine.http.BaseHttpResponse;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.Conversation.MediaApiResponse;
import chat.see.xmppengine.pojo.CountryWithCode;
import chat.see.xmppengine.pojo.SignUp.RegistrationDetails;
import chat.see.xmppengine.pojo.SignUp.RegistrationResponse;
import chat.see.xmppengine.pojo.User.EnterpriseSwitchResponse;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import java.io.File;

public class SeeChatEngine {
    public static final boolean DEBUG = false;
    public static final int TIME_TO_AUTO_DELETE_MEDIA = 10000;
    public static SeeChatEngine seeChatEngine;
    public static String currentUserCountryCode;
    public static String currentUserCountryName;
    public static int currentUserPhoneDigits;
    public static MainDatabase mainDatabase;
    /**
     * Context of the first engine built; the no-argument getInstance and every HTTP call here read
     * it.
     */
    public static Context context;
    public static String loggedInUserName;
    public static String loggedInUserJid;
    public static File appStorageDir;
    /**
     * Empty when no phone is stored; the JID and Auth's password grant both use it.
     */
    public static String loggedInUserPhoneNumber;
    public static int loggedInMode;
    public static String loggedInUserEnterpriseName;
    public static String loggedInUserEnterpriseImage;
    public static String loggedInUserEnterpriseXmppJid;
    public static String loggedInUserEnterpriseRole;
    public static String loggedInUserXmppPw;
    /**
     * App token; while it is null or empty, registration and the country fetch authenticate first.
     */
    public static String loggedInUserToken;
    /**
     * Set once at construction, then updated by NetworkStateReceivers on each connectivity
     * broadcast.
     */
    public static boolean isConnectedToInternet;
    private static final String TAG = "SeeChatEngine";
    private DbHandlerThread mDbThread;

    /**
     * The context is stored first because checkNetworkConnectivity reads it through the static
     * field. initDb returns only after the database has been created, unless the wait is
     * interrupted.
     */
    public SeeChatEngine(Context applicationContext) {
        context = applicationContext;
        loadCurrentUserDetails();
        initDb();
        checkNetworkConnectivity();
        createAppDirectory();

    }

    /**
     * Before any getInstance(Context) call the static context is null, so the first build would
     * fail when it asks for the connectivity service.
     */
    public static SeeChatEngine getInstance() {
        return getInstance(context);
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static SeeChatEngine getInstance(Context applicationContext) {
        if (seeChatEngine == null) {
            seeChatEngine = new SeeChatEngine(applicationContext);
        }
        return seeChatEngine;
    }

    private void checkNetworkConnectivity() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        isConnectedToInternet = activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void loadCurrentUserDetails() {
        loggedInUserToken = HelperMethods.getStringPreference(Constants.USER_RAILS_ACCESS_TOKEN, "");
        loggedInUserPhoneNumber = HelperMethods.getStringPreference(Constants.LOGGED_IN_USER_PHONE, "");
        // For a stored phone 12345 the JID is 12345@ followed by the XMPP service name; an empty
        // phone gives just @ and the service name.
        loggedInUserJid = loggedInUserPhoneNumber + "@" + XmppConnectionDetails.SERVICE_NAME;
        loggedInUserName = HelperMethods.getStringPreference(Constants.LOGGED_IN_USER_NAME, "");
        loggedInUserXmppPw = HelperMethods.getStringPreference(Constants.XMPP_PASSWORD, "");

        // Defaults when nothing is stored: code +, an empty country name and 10 digits.
        currentUserCountryCode = HelperMethods.getStringPreference(Constants.CURRENT_USER_COUNTRY_CODE, "+");
        currentUserCountryName = HelperMethods.getStringPreference(Constants.CURRENT_USER_COUNTRY_NAME, "");
        currentUserPhoneDigits = HelperMethods.getIntPreference(Constants.CURRENT_USER_PHONE_DIGITS, 10);

        // User mode, which switchToUserMode writes, is used when no mode is stored.
        loggedInMode = HelperMethods.getIntPreference(Constants.LOGGED_IN_MODE, Constants.LOGGED_IN_MODE_USER);

        loggedInUserEnterpriseRole = HelperMethods.getStringPreference(Constants.LOGGED_IN_ENTERPRISE_ROLE, "");
        // Enterprise fields are read only in business mode, which is why loggedInMode is loaded
        // above.
        loadEnterpriseDetails();
    }

    /**
     * In user mode the enterprise fields keep whatever values they already held.
     */
    public void loadEnterpriseDetails() {
        if (loggedInMode == Constants.LOGGED_IN_MODE_BUSINESS) {
            loggedInUserEnterpriseName = HelperMethods.getStringPreference(Constants.LOGGED_IN_ENTERPRISE_USER_NAME, "");
            loggedInUserEnterpriseImage = HelperMethods.getStringPreference(Constants.LOGGED_IN_ENTERPRISE_IMAGE_URL, "");
            loggedInUserEnterpriseXmppJid = HelperMethods.getStringPreference(Constants.LOGGED_IN_ENTERPRISE_XMPP_ID, "");

        }
    }

    /**
     * Stores only the first enterprise returned. The in-memory fields change now only if business
     * mode is already active; otherwise they change on the next reload after a switch.
     */
    public void resetPreferenceData(EnterpriseSwitchResponse data) {
        HelperMethods.setBooleanPreference(Constants.IS_ENTERPRISE_ASSOCIATED, true);
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_ENTERPRISE_USER_NAME, data.enterprises.get(0).xmppUser.userName);
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_ENTERPRISE_IMAGE_URL, data.enterprises.get(0).xmppUser.userImageUrl);
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_ENTERPRISE_XMPP_ID, data.enterprises.get(0).xmppUser.contactJid);
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_ENTERPRISE_ROLE, data.enterprises.get(0).role);
        loadEnterpriseDetails();
    }

    /**
     * connectDb calls wait, which needs this thread's monitor, so it runs inside the block. The
     * posted task's synchronized notify blocks until wait releases that monitor, so the wake-up
     * cannot come before the wait.
     */
    private void initDb() {
        if (mDbThread == null) {
            mDbThread = new DbHandlerThread();
        }
        synchronized (mDbThread) {
            mDbThread.connectDb();
        }
    }

    public void sendMessage(String message) {

    }

    /**
     * Logged in here means a non-empty stored user name, unlike Auth.isUserLoggedIn, which checks
     * the phone and the XMPP password.
     */
    public boolean isUserLoggedIn() {
        boolean isUserLogged = false;
        if (!CommonMethods.getStringPreference(Constants.LOGGED_IN_USER_NAME, "").equals("")) {
            isUserLogged = true;
        }
        return isUserLogged;
    }

    public boolean isProfileFilled() {
        return HelperMethods.getBooleanPreference(Constants.USER_FILLED_PROFILE, false);
    }

    /**
     * onBefore fires at once. When authentication fails the caller gets failure(0) and then
     * finish; otherwise finish comes from the registration request's onFinish.
     */
    public void mGetMobileVerificationCode(final String mobileNumber, final String password, final RegistrationCallback registrationCallback) {
        registrationCallback.onBefore();
        if (loggedInUserToken == null || loggedInUserToken.isEmpty()) {
            Auth.performAuthentication(new AuthCallBack() {
                @Override
                public void authSuccess() {
                    doRegistration(mobileNumber,
                            password,
                            registrationCallback);
                }

                @Override
                public void authFailure() {
                    registrationCallback.failure(0);
                    registrationCallback.finish();
                }
            });
        } else {
            doRegistration(mobileNumber,
                    password,
                    registrationCallback);
        }
    }

    private void doRegistration(final String mobileNumber,
                                final String password,
                                final RegistrationCallback registrationCallback) {
        // The phone and password go in the nested user object, unlike resend and verify, which set
        // top-level fields.
        RegistrationDetails registrationDetails = new RegistrationDetails();
        registrationDetails.user.password = password;
        registrationDetails.user.phone_number = mobileNumber;
        MyHttp.getInstance(SeeChatEngine.context, Endpoints.createUser(), "POST", RegistrationResponse.class)
                .setDefaultHeaders()
                .addJson(registrationDetails)
                .send(new MyHttpCallback<RegistrationResponse>() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void success(RegistrationResponse data) {
                        // The response body's own code decides the outcome; any value other than
                        // 200 is reported as REGISTRATION_FAILED.
                        if (data.code == 200) {
                            registrationCallback.success();
                            Log.i("Registration", data.toString());
                        } else {
                            registrationCallback.failure(Auth.REGISTRATION_FAILED);
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        registrationCallback.failure(Auth.REGISTRATION_FAILED);
                        Log.i("Registration", msg);
                    }

                    @Override
                    public void onFinish() {
                        registrationCallback.finish();
                    }
                });
    }

    /**
     * Sends the phone number by PUT and passes the caller's callback straight to the request, so
     * all four hooks reach it unchanged.
     */
    public void resendCode(String phoneNumber, MyHttpCallback<BaseHttpResponse> myHttpCallback) {
        RegistrationDetails registrationDetails = new RegistrationDetails();
        registrationDetails.phone_number = phoneNumber;
        MyHttp.getInstance(SeeChatEngine.context, Endpoints.resendVerification(), "PUT", BaseHttpResponse.class)
                .setDefaultHeaders()
                .addJson(registrationDetails)
                .send(myHttpCallback);
    }

    public void verifyCode(String phoneNumber,
                           final String enteredCode,
                           final String regId,
                           final RegistrationCallback registrationCallback) {
        RegistrationDetails registrationDetails = new RegistrationDetails();
        registrationDetails.verification_code = enteredCode;
        registrationDetails.phone_number = phoneNumber;
        registrationDetails.device_registration_id = regId;
        registrationDetails.device_os = Constants.DEVICE_OS;

        MyHttp.getInstance(SeeChatEngine.context, Endpoints.verifyUser(), "PUT", RegistrationResponse.class)
                .setDefaultHeaders()
                .addJson(registrationDetails)
                .send(new MyHttpCallback<RegistrationResponse>() {

                    @Override
                    public void onBefore() {
                        // Here onBefore comes from the request, not at call time as in
                        // mGetMobileVerificationCode.
                        registrationCallback.onBefore();
                    }

                    @Override
                    public void success(RegistrationResponse data) {
                        Log.e("SEECHAT", "Verify Response: " + data.toString());
                        if (data.code == 200) {
                            // success runs before saveVerifiedDetails, so a callback that reads
                            // the static phone or password right away still sees the old values.
                            registrationCallback.success();
                            saveVerifiedDetails(data);
                        } else if (data.code == 900) {
                            // Code 900 goes through this listener's failure and reports
                            // INVALID_REGISTRATION_CODE. Transport failures report the same code,
                            // and any other body code reports REGISTRATION_FAILED.
                            failure("Invalid Registration code");
                        } else {
                            registrationCallback.failure(Auth.REGISTRATION_FAILED);
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        Log.i(TAG, msg);
                        registrationCallback.failure(Auth.INVALID_REGISTRATION_CODE);
                    }

                    @Override
                    public void onFinish() {
                        registrationCallback.finish();
                    }
                });

    }


    /**
     * Only requests the password-grant user token; both outcomes are only logged.
     */
    public void getTokenAndStartService() {

        Auth.getPrivateAccessToken(new AuthCallBack() {

            @Override
            public void authSuccess() {
                Log.i(TAG, "Get media token success");
            }

            @Override
            public void authFailure() {
                Log.i(TAG, "Get media token failed");
            }
        });
    }

    /**
     * Phone and password are saved to preferences and copied into the static fields.
     * loggedInUserJid is left as it was, while getLoggedInJid rebuilds the JID from the new phone.
     */
    private void saveVerifiedDetails(RegistrationResponse data) {
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_PHONE, data.body.phoneNumber);
        loggedInUserPhoneNumber = data.body.phoneNumber;

        HelperMethods.setStringPreferenceData(Constants.XMPP_PASSWORD, data.body.xmppPassword);
        loggedInUserXmppPw = data.body.xmppPassword;

        HelperMethods.setBooleanPreference(Constants.FIRST_TIME_USER, true);
        HelperMethods.setBooleanPreference(Constants.FIRST_TIME_USER_ONBOARDING, true);
    }


    /**
     * True only with no exception and a non-null result.
     */
    private boolean isResponseSuccess(Exception e, MediaApiResponse result) {
        return e == null && result != null;
    }

    /**
     * When authentication fails only failure is called; onBefore and onFinish do not run on that
     * path.
     */
    public void fetchCountriesWithCodes(final MyHttpCallback myHttpCallback) {
        if (loggedInUserToken == null || loggedInUserToken.isEmpty()) {
            Auth.performAuthentication(new AuthCallBack() {
                @Override
                public void authSuccess() {
                    doFetch(myHttpCallback);
                }

                @Override
                public void authFailure() {
                    myHttpCallback.failure("Fetch failed");
                }
            });
        } else {
            doFetch(myHttpCallback);
        }
    }

    /**
     * Reads loggedInUserToken when called, so right after performAuthentication it uses the newly
     * stored token.
     */
    private void doFetch(final MyHttpCallback myHttpCallback) {
        MyHttp.getInstance(SeeChatEngine.context, Endpoints.countriesList(loggedInUserToken), "GET", CountryWithCode.class).setDefaultHeaders().send(myHttpCallback);
    }

    /**
     * Writes preferences only; the static country fields pick up the values on the next
     * loadCurrentUserDetails, such as through restartApplication.
     */
    public void setCurrentUserPhoneCodeDetails(String countryCode, int digits) {
        HelperMethods.setStringPreferenceData(Constants.CURRENT_USER_COUNTRY_CODE, countryCode);
        HelperMethods.setIntPreferenceData(Constants.CURRENT_USER_PHONE_DIGITS, digits);

    }

    public static void setCurrentUserCountryName(String countryName) {
        HelperMethods.setStringPreferenceData(Constants.CURRENT_USER_COUNTRY_NAME, countryName);
    }

    /**
     * Runs on DbHandlerThread through the task that connectDb posts.
     */
    private void createNewDb() {
        mainDatabase = new MainDatabase();
    }

    public void createAppDirectory() {

        // mkdir creates only the last path segment; a failure is only logged, and appStorageDir
        // still points at the missing directory.
        appStorageDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_DIRECTORY_NAME);
        if (!appStorageDir.exists()) {
            if (!appStorageDir.mkdir()) {
                Log.d("SeeChat", "Failed create SeeChat directory");
            }
        }
    }

    /**
     * Only the stored mode changes here; restartApplication then reloads details, so the
     * enterprise fields are read from preferences.
     */
    public void switchToBusinessMode(Context context, EnterpriseSwitchResponse businessData) {

        HelperMethods.setIntPreferenceData(Constants.LOGGED_IN_MODE, Constants.LOGGED_IN_MODE_BUSINESS);
        restartApplication(context);
    }

    /**
     * Reloads the static fields before starting the home screen. NEW_TASK with CLEAR_TASK ends the
     * current task's activities and lets a non-activity context start it.
     */
    public void restartApplication(Context context) {
        loadCurrentUserDetails();
        Intent mStartActivity = new Intent(context, ChatHomeActivity.class);

        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mStartActivity);
    }

    public void switchToUserMode(Context context) {
        HelperMethods.setIntPreferenceData(Constants.LOGGED_IN_MODE, Constants.LOGGED_IN_MODE_USER);
        restartApplication(context);
    }

    /**
     * Built from the current phone on every call, so it follows changes that loggedInUserJid
     * misses.
     */
    public static String getLoggedInJid() {
        return loggedInUserPhoneNumber + "@" + XmppConnectionDetails.SERVICE_NAME;
    }

    /**
     * Password and phone are blanked before clearAllData runs. mainDatabase must already exist,
     * which construction ensures, and restartApplication then reloads the static fields from what
     * remains in preferences.
     */
    public void logOut(Context context) {
        HelperMethods.setStringPreferenceData(Constants.XMPP_PASSWORD, "");
        HelperMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_PHONE, "");
        HelperMethods.clearAllData();
        mainDatabase.deleteAll();
        restartApplication(context);
    }


    /**
     * An inner class, so the posted task can call the enclosing engine's createNewDb.
     */
    public class DbHandlerThread extends HandlerThread {
        Handler mHandler;

        public DbHandlerThread() {
            super("DbHandlerThread");
            // start comes before getLooper, which waits for the started thread's looper; on a
            // thread not yet started getLooper returns null.
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized because notify needs this object's monitor; it wakes the caller waiting in
         * connectDb.
         */
        synchronized void notifyDbConnected() {
            notify();
        }

        // Blocks the caller until the database has been created on this thread
        void connectDb() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    createNewDb();
                    notifyDbConnected();
                }
            });
            try {
                // Must run with this object's monitor held, as initDb does, or wait throws
                // IllegalMonitorStateException. An interrupt is only logged, and mainDatabase may
                // then still be unset.
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "wait was interrupted");
            }
        }
    }
}
