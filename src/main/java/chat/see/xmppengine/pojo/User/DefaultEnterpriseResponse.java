/*
 * Gson model whose body object is read straight into one XmppUser.
 */
package chat.see.xmppengine.pojo.User;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultEnterpriseResponse extends BaseHttpResponse{
    @Expose
    @SerializedName("body")
    public XmppUser xmppUser;
}
