/*
 * Gson model for a registration reply, with the account fields nested under a body object.
 */
package chat.see.xmppengine.pojo.SignUp;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationResponse extends BaseHttpResponse {

    //Connects to body from the response
    @Expose
    public Body body;

    public class Body {

        @Expose
        @SerializedName("id")
        public Integer userId;

        @Expose
        @SerializedName("verified")
        public boolean verified;

        /**
         * Carries the XMPP password issued at sign-up, read from the xmpp_pw key.
         */
        @Expose
        @SerializedName("xmpp_pw")
        public String xmppPassword;

        @Expose
        @SerializedName("phone_number")
        public String phoneNumber;

    }

}
