/*
 * Gson model of the country list reply. Its code and messages come from BaseHttpResponse, and
 * "body" is an array of countries. Each country holds an id, an ISO code, a name and a dial code,
 * all as strings.
 */
package chat.see.xmppengine.pojo;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryWithCode extends BaseHttpResponse {

    /**
     * Stays null when the reply has no "body" field, because Gson leaves missing fields unset.
     */
    @Expose
    @SerializedName("body")
    public ArrayList<Country> countries;

    public class Country {

        @Expose
        @SerializedName("id")
        public String countryId;

        @Expose
        @SerializedName("code")
        public String countryIsoCode;

        @Expose
        @SerializedName("name")
        public String countryName;

        @Expose
        @SerializedName("dial_code")
        public String countryDialCode;
    }

}
