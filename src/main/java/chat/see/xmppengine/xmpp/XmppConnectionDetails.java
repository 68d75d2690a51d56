package chat.see.xmppengine.xmpp;

public class XmppConnectionDetails {
    /**
     * The XMPP domain: a user's jid is its phone number "@" this name.
     */
    public static final String SERVICE_NAME = "messenger-service.example";
}
