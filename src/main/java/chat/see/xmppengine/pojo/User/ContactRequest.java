/*
 * Request body pairing a business_id with the consumer_name to use for a contact.
 */
package chat.see.xmppengine.pojo.User;

import com.google.gson.annotations.SerializedName;

public class ContactRequest {

    @SerializedName("business_id")
    public String businessId;
    @SerializedName("consumer_name")
    public String consumerName;
}
