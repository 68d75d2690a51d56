/*
 * Builds the REST endpoint URLs of the chat backend as plain strings. The base URL comes from a
 * system property with a fallback, and the fixed paths are concatenated from it once, when the
 * class initialises. The methods append resource paths and query parameters, and the access token
 * always travels as a query parameter. Some methods take the token as an argument and others read
 * SeeChatEngine.loggedInUserToken, so the latter must run after login has set it.
 */
package chat.see.xmppengine.http;

import android.net.Uri;

import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.xmppengine.SeeChatEngine;

public class Endpoints {

    /**
     * The value must end with a slash, because paths are appended without one, as in baseUrl +
     * "oauth/token".
     */
    public static String baseUrl = System.getProperty("chat.see.api.url", "https://api.messenger-service.example/");
    /**
     * These are computed from baseUrl when the class loads, so assigning baseUrl later does not
     * change them.
     */
    public static String getAuthToken = baseUrl + "oauth/token";
    public static String apiUrl = baseUrl + "api/v1";
    public static String apiUrlUser = apiUrl + "/users";
    public static String crashReport = apiUrl  +"/crash_reports";

    /**
     * The phone number passes through Uri.encode so that characters such as "+" survive in the
     * query string; the token is appended unchanged.
     */
    public static String checkForEnterprise(String mUserToken) {
        return apiUrl + "/enterprises/business_list?access_token=" + mUserToken + "&phone_number=" + Uri.encode(SeeChatEngine.loggedInUserPhoneNumber);
    }

    public static String countriesList(String mUserToken) {
        return apiUrl + "/countries?access_token=" + mUserToken;
    }

    /**
     * For example, a contact "+1 555" becomes "%2B1%20555" in the phone_number parameter.
     */
    public static String checkUserExists(String contact) {
        return apiUrl + "/users/check?access_token=" + SeeChatEngine.loggedInUserToken + "&phone_number=" + Uri.encode(contact);
    }

    public static  String uploadPicture(String mLoggedinToken){
        return apiUrl+"/images?access_token="+mLoggedinToken;
    }

    public static String getAllChats(String mLoggedInUserToken) {
        return apiUrl + "/chats?access_token=" + mLoggedInUserToken;
    }

    public static String uploadVideo(String mLoggedinToken){
        return apiUrl+"/videos?access_token="+mLoggedinToken;
    }

    public static String contactSync(String mLoggedInUserToken) {
        return apiUrl + "/sync/contacts?access_token=" + mLoggedInUserToken;
    }

    public static String createContact(String mLoggedInUserToken) {
        return apiUrl + "/teams?access_token=" + mLoggedInUserToken;
    }

    public static String createUser() {
        return apiUrlUser + "?access_token=" + SeeChatEngine.loggedInUserToken;
    }

    public static String verifyUser() {
        return apiUrlUser + "/verify?access_token=" + SeeChatEngine.loggedInUserToken;
    }

    public static String resendVerification() {
        return apiUrlUser + "/resend_verification?access_token=" + SeeChatEngine.loggedInUserToken;
    }

    /**
     * The room name mJid is appended without encoding.
     */
    public static String getGroupDetails(String mJid, String mLoggedInUserToken) {
        return apiUrl + "/muc_room/affiliations?access_token=" + mLoggedInUserToken + "&name=" + mJid;
    }

    public static String leaveGroup(String mLoggedInUserToken) {
        return apiUrl + "/muc_room/leave?access_token=" + mLoggedInUserToken;
    }
    /**
     * For example, term "pizza" with page 2 gives
     * "/enterprises?access_token=T&query=pizza&latitude=A&longitude=B&page=2&language=L&domainfrom=seechat".
     * L is the stored language preference, or empty when none is set. Only the search term is
     * encoded.
     */
    public static String searchEnterprise(String mCurrentSearchTerm, int pageNo, String latitude, String longitude) {
        String curLang = CommonMethods.getStringPreference(Constants.CURRENT_LANGUAGE_CODE, "");
        return apiUrl + "/enterprises?access_token=" + SeeChatEngine.loggedInUserToken+ "&query="+Uri.encode(mCurrentSearchTerm)+ "&latitude=" + latitude+ "&longitude=" +longitude+ "&page="+String.valueOf(pageNo)+ "&language="+curLang+"&domainfrom=seechat";

    }
    public static String getCommonBusiness(String mUserToken) {
        return apiUrl + "/enterprises/common?access_token=" + mUserToken;
    }
    public static  String sendMailToNonRegisteredEnterprise(String mLoggedInUserToken) {
        return apiUrl + "/enterprisesbusiness/sendenterprises?access_token=" + mLoggedInUserToken+ "&domainfrom=seechat";
    }
    /**
     * Both the new name and the phone number are encoded; the token is not.
     */
    public static String updateUserName(String userToken, String newname, String phone_number) {        return apiUrl + "/enterprisesbusinessname/updateprofile?access_token=" + userToken + "&newname=" + Uri.encode(newname) + "&phone_number=" + Uri.encode(phone_number);
    }
    /**
     * The email is appended without encoding.
     */
    public static String getAdvertisement(String businessEmail) {
        return apiUrl + "/enterprises/getAdvertisement?access_token=" + SeeChatEngine.loggedInUserToken+ "&email="+businessEmail;
    }
}
