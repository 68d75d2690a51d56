/*
 * Gson model whose body array lists enterprises, each element wrapping an enterprise object and a
 * role.
 */
package chat.see.xmppengine.pojo.User;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EnterpriseSwitchResponse extends BaseHttpResponse {

    @Expose
    @SerializedName("body")
    public ArrayList<Enterprise> enterprises;

    public class Enterprise {
        @Expose
        @SerializedName("enterprise")
        public XmppUser xmppUser;
        /**
         * No SerializedName here, so under Gson's default naming the JSON key is the field name,
         * role.
         */
        public @Expose
        String role;
    }
}
