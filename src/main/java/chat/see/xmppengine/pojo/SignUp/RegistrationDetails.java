/*
 * Sign-up payload: phone number and verification code appear both at top level and again inside
 * the eagerly created user object, so callers fill both copies.
 */
package chat.see.xmppengine.pojo.SignUp;

public class RegistrationDetails {

    public String phone_number;
    public String device_os;
    public String device_registration_id;
    public String verification_code;

    public User user = new User();

    public class User {
        public String password;
        public String phone_number;
        public String verification_code;

    }

}
