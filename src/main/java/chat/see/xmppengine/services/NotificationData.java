/*
 * Holder for the parts of an incoming message shown in a notification, with a fallback display
 * name.
 */
package chat.see.xmppengine.services;

public class NotificationData {

    public int messageType;

    public String messageContent;

    public String timeStamp;

    public String senderId;

    public String senderName;

    public String getSenderName() {
        // Null or empty names become "New contact"; a name of only spaces is returned unchanged.
        if (senderName == null || senderName.isEmpty()) {
            return "New contact";
        }
        return senderName;
    }

}
