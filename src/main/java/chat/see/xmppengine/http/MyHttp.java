/*
 * Wraps one Ion request: getInstance fixes the method, the URL and the class Gson parses the reply
 * into; setHeaders and addJson change the builder and return this for chaining; send starts the
 * request and keeps its future so cancelRequest can stop it. Headers and body must be set before
 * send, because send builds the request from the builder as it stands.
 */
package chat.see.xmppengine.http;

import android.content.Context;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

/**
 * One JSON request over Ion, parsed into T. send calls onBefore, then success or failure, then
 * onFinish, all on the main thread. An HTTP status of 400 or more is a failure.
 */
public class MyHttp<T> {
    private final Class<T> mResponseClass;
    private final Builders.Any.B mRequestBuilder;
    private Builders.Any.F mFutureBuilder;
    private Future<Response<T>> mFuture;

    private MyHttp(Context context, String url, String method, Class<T> responseClass) {
        mResponseClass = responseClass;
        mRequestBuilder = Ion.with(context).load(method, url);
        // B is assignable to F, so a request without a body is sent straight from the request
        // builder, and addJson swaps in the builder that carries the body.
        mFutureBuilder = mRequestBuilder;
    }

    public static <T> MyHttp<T> getInstance(Context context, String url, String method, Class<T> responseClass) {
        return new MyHttp<>(context, url, method, responseClass);
    }

    public MyHttp<T> setDefaultHeaders() {
        return setHeaders("Content-Type", "application/json").setHeaders("Accept", "application/json");
    }

    public MyHttp<T> setHeaders(String name, String value) {
        mRequestBuilder.setHeader(name, value);
        return this;
    }

    /**
     * The object goes as a Gson body, on a GET as well.
     */
    public MyHttp<T> addJson(Object body) {
        mFutureBuilder = mRequestBuilder.setJsonPojoBody(body);
        return this;
    }

    public void send(final MyHttpCallback<T> myHttpCallback) {
        myHttpCallback.onBefore();
        mFuture = mFutureBuilder.as(mResponseClass).withResponse().setCallback(new FutureCallback<Response<T>>() {
            @Override
            public void onCompleted(Exception e, Response<T> response) {
                // An error passed in e takes precedence, and otherwise one carried on the response
                // is used, so both kinds reach failure the same way.
                if (e == null && response.getException() != null) {
                    e = response.getException();
                }
                if (e != null) {
                    myHttpCallback.failure(e.getMessage() != null ? e.getMessage() : e.toString());
                } else if (response.getHeaders().code() >= 400) {
                    // A 404 with message Not Found is reported as "HTTP 404 Not Found", and the
                    // parsed body is not passed on.
                    myHttpCallback.failure("HTTP " + response.getHeaders().code() + " " + response.getHeaders().message());
                } else {
                    myHttpCallback.success(response.getResult());
                }
                myHttpCallback.onFinish();
            }
        });
    }

    public void cancelRequest(boolean mayInterruptIfRunning) {
        // Before send there is no future, so cancelling at that point does nothing.
        if (mFuture != null) {
            mFuture.cancel(mayInterruptIfRunning);
        }
    }
}
