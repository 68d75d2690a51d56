/*
 * Gson model for a group creation reply: body carries the group's jid and a members array, and
 * each member pairs a role with a nested member object.
 */
package chat.see.xmppengine.pojo.User;

import chat.see.xmppengine.http.BaseHttpResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupCreationResponse extends BaseHttpResponse {

    //Connects to body from the response
    @Expose
    public Body body;

    public class Body {

        @Expose
        @SerializedName("jid")
        public String groupXmppId;

        @Expose
        public ArrayList<GroupMember> members;

        /**
         * One members element; the user's details come from the member key, while role sits beside
         * it.
         */
        public class GroupMember {

            @Expose
            @SerializedName("member")
            public MemberDetails memberDetails;

            @Expose
            public String role;

            //Connects to member inside members
            public class MemberDetails {

                /**
                 * Mapped from the key id by field name, and read as a String rather than a number.
                 */
                @Expose
                public String id;

                @Expose
                @SerializedName("verified")
                public boolean isVerified;

                @Expose
                @SerializedName("phone_number")
                public String phoneNo;

            }
        }
    }
}
