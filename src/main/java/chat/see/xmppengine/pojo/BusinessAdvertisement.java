/*
 * Gson model of the advertisement reply, in which the "body" object maps to an Advertisement
 * holding a title, a description and an image URL.
 */
package chat.see.xmppengine.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusinessAdvertisement {
    @Expose
    @SerializedName("body")
    public Advertisement advertisement;

    public class Advertisement{    @Expose
    @SerializedName("title")
    public String title;

        @Expose
        @SerializedName("description")
        public String description;

        @Expose
        @SerializedName("image_url")
        public String image_url;
    }
}
