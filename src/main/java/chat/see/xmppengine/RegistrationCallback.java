/*
 * Progress of a registration or verification: start, success, a failure code, and finish.
 */
package chat.see.xmppengine;

public interface RegistrationCallback {
    void onBefore();

    void success();

    void failure(int code);

    void finish();
}
