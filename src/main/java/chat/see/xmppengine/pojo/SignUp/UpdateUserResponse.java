/*
 * Gson model for a user update reply, whose only mapped value is body.success; a missing key
 * leaves it false.
 */
package chat.see.xmppengine.pojo.SignUp;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateUserResponse extends BaseHttpResponse {

    @Expose
    public Body body;

    public class Body {
        @Expose
        @SerializedName("success")
        public boolean success;

    }
}
