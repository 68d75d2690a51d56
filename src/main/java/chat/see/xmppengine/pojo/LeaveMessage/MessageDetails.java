/*
 * Plain holder for a leave-a-message form, with snake_case field names matching the wire keys.
 */
package chat.see.xmppengine.pojo.LeaveMessage;

public class MessageDetails {

    public String business_name;
    public String customer_name;
    public String mobile_number;
    public String subject;
    public String message;
    public String business_email;
}
