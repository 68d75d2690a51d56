/*
 * A callback pair that reports whether an authentication attempt succeeded or failed, carrying no
 * data.
 */
package chat.see.xmppengine.http;

public interface AuthCallBack {
    public void authSuccess();
    public void authFailure();
}
