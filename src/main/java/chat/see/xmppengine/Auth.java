/*
 * Fetches access tokens from the token endpoint in two forms. The app token uses client
 * credentials and is kept in preferences and in SeeChatEngine.loggedInUserToken. The user token
 * uses a password grant with the stored phone number and XMPP password, and is kept in preferences
 * only. Each request first builds its body into the shared static authenticationDetails and then
 * sends it, so building and sending must stay paired. A failed request calls its own method again,
 * and both kinds draw on the one static retry counter.
 */
package chat.see.xmppengine;

import android.util.Log;

import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.http.AuthCallBack;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.Authentication.AuthResponse;
import chat.see.xmppengine.pojo.Authentication.AuthenticationDetails;

public class Auth {
    /**
     * Codes that SeeChatEngine passes to RegistrationCallback.failure.
     */
    public static final int INVALID_REGISTRATION_CODE = 2;
    public static final int REGISTRATION_FAILED = 1;
    private static final String TAG = "auth";
    private static Auth auth;
    /**
     * Overwritten by each builder; the next send reads the body built last.
     */
    private static AuthenticationDetails authenticationDetails;
    private static String mClientId = "YOUR_CLIENT_ID";
    private static String mClientSecret = "YOUR_CLIENT_SECRET";
    /**
     * One retry budget for both token requests. Starting at 3, the third failure in a row reports
     * authFailure. A token, or giving up, fills it again for the next request.
     */
    private static Integer mRetryCount = 3;

    /**
     * Created lazily on the first call and then reused.
     */
    public static Auth getInstance() {
        if (auth == null) {
            auth = new Auth();
        }
        return auth;
    }

    public static void performAuthentication(final AuthCallBack myAuthCallback) {
        mBuildJsonBody();
        MyHttp.getInstance(SeeChatEngine.context, Endpoints.getAuthToken, "POST", AuthResponse.class).setHeaders("Content-Type", "application/json").addJson(authenticationDetails).send(new MyHttpCallback<AuthResponse>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void success(AuthResponse data) {
                // Keeping the token in memory lets SeeChatEngine skip authentication on its next
                // call without reloading preferences.
                HelperMethods.setStringPreferenceData(Constants.USER_RAILS_ACCESS_TOKEN, data.accessToken);
                SeeChatEngine.loggedInUserToken = data.accessToken;
                mRetryCount = 3;
                myAuthCallback.authSuccess();
            }

            @Override
            public void failure(String msg) {
                --mRetryCount;
                if (mRetryCount > 0) {
                    // Each retry rebuilds the body and sends a new request with the same callback,
                    // so the caller sees one authSuccess or authFailure however many attempts run.
                    performAuthentication(myAuthCallback);
                } else {
                    mRetryCount = 3;
                    myAuthCallback.authFailure();
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    public static void getPrivateAccessToken(final AuthCallBack myAuthCallback) {
        mBuildJsonBodyMedia();

        MyHttp.getInstance(SeeChatEngine.context, Endpoints.getAuthToken, "POST", AuthResponse.class).setHeaders("Content-Type", "application/json").addJson(authenticationDetails).send(new MyHttpCallback<AuthResponse>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void success(AuthResponse data) {
                // A missing body or token fails at once, with no retry and no change to the
                // counter.
                if (data != null && data.accessToken != null) {
                    // Stored under its own key and not put into loggedInUserToken, so it does not
                    // replace the app token.
                    HelperMethods.setStringPreferenceData(Constants.USER_RAILS_ACCESS_TOKEN_CLOSED, data.accessToken);
                    mRetryCount = 3;
                    myAuthCallback.authSuccess();
                    Log.i(TAG, "GOt token");
                } else {
                    myAuthCallback.authFailure();
                }
            }

            @Override
            public void failure(String msg) {
                --mRetryCount;
                if (mRetryCount > 0) {
                    getPrivateAccessToken(myAuthCallback);
                } else {
                    mRetryCount = 3;
                    myAuthCallback.authFailure();
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Password grant: the XMPP password from preferences, empty if unset, and the in-memory phone
     * number as the username.
     */
    private static void mBuildJsonBodyMedia() {
        authenticationDetails = new AuthenticationDetails();
        authenticationDetails.grant_type = "password";
        authenticationDetails.password = HelperMethods.getStringPreference(Constants.XMPP_PASSWORD, "");
        authenticationDetails.username = SeeChatEngine.loggedInUserPhoneNumber;
    }

    private static void mBuildJsonBody() {
        authenticationDetails = new AuthenticationDetails();
        authenticationDetails.grant_type = "client_credentials";
        authenticationDetails.client_id = mClientId;
        authenticationDetails.client_secret = mClientSecret;
    }

    /**
     * Needs SeeChatEngine to have loaded both fields first, since an unloaded static String is
     * null and calling isEmpty on it throws.
     */
    public boolean isUserLoggedIn() {
        return !((SeeChatEngine.loggedInUserPhoneNumber.isEmpty()) || (SeeChatEngine.loggedInUserXmppPw.isEmpty()));
    }
}
