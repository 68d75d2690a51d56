/*
 * Uploads one picture by path in an AsyncTask, posting it as multipart to the picture endpoint
 * with the stored access token. The path arrives as the first execute argument, and the callback
 * passed to the constructor gets onBefore, then success or failure, then onFinish.
 */
package chat.see.xmppengine.services;

import android.os.AsyncTask;
import android.util.Log;

import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.Conversation.MediaApiResponse;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;

/**
 * Each instance holds its own callback, so concurrent uploads need separate instances, and an
 * AsyncTask instance can be executed only once.
 */
public class FileUploader extends AsyncTask<String, Void, Void> {

    private static final String TAG = "FileUploader";
    public MyHttpCallback myHttpCallback;

    public FileUploader(MyHttpCallback myHttpCallback) {
        this.myHttpCallback = myHttpCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Only params[0] is read; calling execute with no argument throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Void doInBackground(String... params) {
        uploadPicture(params[0]);
        return null;
    }

    /**
     * Ion runs the request asynchronously, so doInBackground finishes and onPostExecute runs
     * before the upload completes; the result reaches callers only through myHttpCallback.
     */
    private void uploadPicture(String filePath) {

        File fileToUpload = new File(filePath);

        // Called on the background thread, not the main thread, since it runs from doInBackground.
        myHttpCallback.onBefore();
        Ion.with(SeeChatEngine.context)
                .load("POST", Endpoints.uploadPicture(HelperMethods.getStringPreference(Constants.USER_RAILS_ACCESS_TOKEN_CLOSED, "")))
                .uploadProgress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        Log.d("Profile Pic upload", "Total: " + total + " Uploaded " + downloaded);
                    }
                }).setMultipartFile("image[file]", HelperMethods.getMimeType(fileToUpload.getName()), fileToUpload)
                .as(MediaApiResponse.class).setCallback(new FutureCallback<MediaApiResponse>() {
            // Success means no exception and a non-null parsed reply; onFinish follows either
            // outcome.
            @Override
            public void onCompleted(Exception e, MediaApiResponse result) {
                if (isResponseSuccess(e, result)) {
                    myHttpCallback.success(result);
                    Log.i(TAG, result.toString());
                } else {
                    myHttpCallback.failure("FileUploadFailed");
                    Log.i(TAG, "FileUploadFailed");
                }
                myHttpCallback.onFinish();
            }
        });
    }

    private boolean isResponseSuccess(Exception e, MediaApiResponse result) {
        return e == null && result != null;
    }
}
