/*
 * Gson model whose body is a JSON array, each element read into one XmppUser.
 */
package chat.see.xmppengine.pojo.User;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EnterpriseSearchResponse extends BaseHttpResponse {

    @Expose
    @SerializedName("body")
    public ArrayList<XmppUser> xmppUsers;

}
