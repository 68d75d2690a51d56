/*
 * Gson model for the reply to a media upload, nested to mirror the JSON: body holds the stored
 * message, body.file holds the full URL, and file.medium and file.thumb each hold one more URL. A
 * caller reads a size variant as result.body.mediaFile.mediaFileThumbDetails.mediaFileThumbUrl, so
 * any level missing from the reply leaves its field null and the next dereference fails.
 */
package chat.see.xmppengine.pojo.Conversation;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaApiResponse extends BaseHttpResponse {

    public MediaApiResponse() {

    }

    //Connects to body from the response
    @Expose
    public Body body;

    public class Body {

        /**
         * Boxed Integer, so an absent or null id stays null rather than becoming 0.
         */
        @Expose
        @SerializedName("id")
        public Integer messageId;

        @Expose
        @SerializedName("uuid")
        public String uuid;

        @Expose
        @SerializedName("receiver_id")
        public String receiverId;

        @Expose
        @SerializedName("sender_id")
        public String senderId;

        @Expose
        @SerializedName("updated_at")
        public String updatedAt;

        @Expose
        @SerializedName("created_at")
        public String createdAt;

        //Connects to file inside the body
        @Expose
        @SerializedName("file")
        public MediaFile mediaFile;

        /**
         * Maps the file object; the three URLs sit at different depths, the full one here and the
         * others one level down under medium and thumb.
         */
        public class MediaFile {

            @Expose
            @SerializedName("url")
            public String mediaFileUrl;

            //Connects to medium inside file
            @Expose
            @SerializedName("medium")
            public MediumSizeDetails mediaFileMediumDetails;

            //Connects to thumb inside file
            @Expose
            @SerializedName("thumb")
            public ThumbDetails mediaFileThumbDetails;

            /**
             * Both size classes hold only a url key, so each is a one-field wrapper matching a
             * nested JSON object.
             */
            public class MediumSizeDetails {
                @Expose
                @SerializedName("url")
                public String mediaFileMediumSizeUrl;
            }

            public class ThumbDetails {
                @Expose
                @SerializedName("url")
                public String mediaFileThumbUrl;
            }
        }

    }
}
