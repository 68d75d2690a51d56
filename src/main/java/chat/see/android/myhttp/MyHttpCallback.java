/*
 * Request lifecycle hooks: before sending, on parsed success, on a failure message, and at finish.
 */
package chat.see.android.myhttp;

public interface MyHttpCallback<T> {

    public void onBefore();

    public void success(T data);

    public void failure(String msg);

    public void onFinish();
}
