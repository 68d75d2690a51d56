/*
 * Gson model for restoring chats: body holds two arrays, enterprise and user, and both are read
 * into the same ChatDetails shape.
 */
package chat.see.xmppengine.pojo.User;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestoreChatsResponse extends BaseHttpResponse {

    //Connects to body from the response
    @Expose
    public Body body;

    /**
     * Splits restored chats by the key they arrive under; either list is null if its key is
     * absent.
     */
    public class Body {

        @Expose
        @SerializedName("enterprise")
        public ArrayList<ChatDetails> enterpriseChatDetails;

        @Expose
        @SerializedName("user")
        public ArrayList<ChatDetails> userChatDetails;

    }

    //Connects to chat details inside body
    public class ChatDetails {

        /**
         * An enterprise chat fills this nested XmppUser; the jid and user_jid keys give the chat's
         * and the user's XMPP ids.
         */
        @Expose
        @SerializedName("enterprise")
        public XmppUser enterprise;

        @Expose
        @SerializedName("recipient_name")
        public String name;

        @Expose
        @SerializedName("recipient_photo")
        public String imageUrl;

        @Expose
        @SerializedName("jid")
        public String chatJid;

        @Expose
        @SerializedName("user_jid")
        public String userJid;

    }

}
