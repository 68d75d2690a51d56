/*
 * Login credential holder whose field names match the snake_case keys a serializer writes under
 * its default naming.
 */
package chat.see.xmppengine.pojo.Authentication;

public class AuthenticationDetails {

    public String client_id;
    public String client_secret;
    public String grant_type;
    public String username;
    public String password;
}
