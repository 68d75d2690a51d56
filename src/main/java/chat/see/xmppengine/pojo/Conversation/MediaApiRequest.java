/*
 * Request body whose JSON nests an access_token key inside an image object; the image is created
 * eagerly so callers can set image.accessToken right after construction.
 */
package chat.see.xmppengine.pojo.Conversation;

import com.google.gson.annotations.SerializedName;

public class MediaApiRequest {

    public MediaApiRequest() {

    }

    public Image image = new Image();

    public class Image {
        @SerializedName("access_token")
        public String accessToken;
    }

}
