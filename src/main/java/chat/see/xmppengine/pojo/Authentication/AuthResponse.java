/*
 * Gson model for a token reply: the access_token key fills accessToken, alongside whatever
 * BaseHttpResponse maps.
 */
package chat.see.xmppengine.pojo.Authentication;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse extends BaseHttpResponse{

    @Expose
    @SerializedName("access_token")
    public String accessToken;
}
