/*
 * Gson model of a user or business contact, with JSON-mapped profile fields plus unannotated
 * fields that the app fills locally for lists. getUserLocation rewrites the raw comma-separated
 * location into a tidy string.
 */
package chat.see.xmppengine.pojo.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class XmppUser {

    public static enum FIELDS {
        firstName, imageUrl, email
    }

    @Expose
    @SerializedName("xmpp_id")
    public String contactJid;

    @Expose
    @SerializedName("name")
    public String userName;

    @Expose
    @SerializedName("image_url")
    public String userImageUrl;

    @Expose
    @SerializedName("location")
    public String userLocation;

    @Expose
    @SerializedName("phone_number")
    public String userPhoneNumber;

    @Expose
    @SerializedName("email")
    public String userEmail;

    @Expose
    @SerializedName("email_verified")
    public boolean isUserVerified;

    @Expose
    @SerializedName("website")
    public String userWebsite;

    @Expose
    @SerializedName("featured_business")
    public boolean isFeaturedBusiness;

    @Expose
    @SerializedName("xmpp_pw")
    public String userXmppPw;

    @Expose
    @SerializedName("landline")
    public String landline;

    @Expose
    @SerializedName("lat")
    public String latitude;

    @Expose
    @SerializedName("lng")
    public String longitude;

    public int contactType;

    public int viewType;

    public String syncId;

    public int userUnreadMessagesCount;

    public String contactUserJid;

    /**
     * Sets only viewType; all JSON fields start null or false until filled.
     */
    public XmppUser(int viewType) {
        this.viewType = viewType;
    }

    public String getUserName() {
        return userName;
    }

    //get location string separated by commas
    public String getUserLocation() {

        // Requires userLocation to be non-null, since split is called on it directly.
        String[] arrLocation = userLocation.split(",");
        ArrayList<String> list = new ArrayList<>();

        for (String string : arrLocation) {
            string = string.trim();
            if (string.length() > 0)
                list.add(string);
        }

        //Return non blank strings
        String[] arrLoc = list.toArray(new String[list.size()]);
        String locationStr = Arrays.toString(arrLoc);
        // Arrays.toString wraps the joined parts in brackets, which the substring strips: " A, ,B
        // " yields parts A and B, then "[A, B]", then "A, B"; an all-blank location gives "[]" and
        // so an empty string.
        return locationStr.substring(1, locationStr.length() - 1);
    }

    public XmppUser() {
    }
}
