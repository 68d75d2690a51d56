/*
 * A generic callback for an HTTP call. It has hooks before and after the request, plus success
 * with a typed result or failure with an error message.
 */
package chat.see.xmppengine.http;

public interface MyHttpCallback<T> {
    void success(T t);

    void failure(String errMsg);

    void onBefore();

    void onFinish();
}
