/*
 * Uploads picture files in the background: uploadPicture pushes a file and its callback onto two
 * static queues, then starts this service with a numeric action string. The system runs
 * onHandleIntent on a worker thread, which parses the action and for pictures polls one file and
 * one callback, pairing them by queue order, and posts them as multipart to the picture endpoint.
 * The callback then gets onBefore, success or failure, and onFinish. decodeFile and getMimeType
 * are standalone helpers.
 */
package chat.see.xmppengine.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.MimeTypeMap;

import chat.see.android.application.SeeChat;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.Conversation.MediaApiRequest;
import chat.see.xmppengine.pojo.Conversation.MediaApiResponse;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Uploads the next file queued in the static fields each time the service is started with the
 * picture action.
 */
public class FileUploadService extends IntentService {

    private static final int ACTION_UPLOAD_PICTURE = 1;

    private static final int ACTION_UPLOAD_VIDEO = 2;
    private static final String TAG = "FileUploadService";
    /**
     * Static so the instance the system creates sees the files queued in uploadPicture. Each start
     * takes the oldest file with its callback, so a second call before handling waits its turn.
     */
    private static final Queue<File> filesToUpload = new ConcurrentLinkedQueue<>();
    // Static so the service instance started by the system sees the callbacks set in uploadPicture
    private static final Queue<MyHttpCallback> httpCallbacks = new ConcurrentLinkedQueue<>();

    public FileUploadService() {
        super("Thumbnail upload");
    }

    /**
     * Decodes in two passes, reading sizes first, then pixels at a reduced scale, so a large photo
     * is never loaded at full size; returns null if either file read throws an IOException.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
            // no bitmap.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            int scale = 1;
            // Doubles scale while both halved sides stay at least 70: for 1000x800, scale goes 1,
            // 2, 4, 8 and stops, since 1000/8/2 is 62, so the bitmap decodes at about 125x100;
            // images under 140 on either side keep scale 1.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                    && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // inSampleSize keeps one pixel of every scale in each direction, dividing both sides
            // by scale.
            sampleOptions.inSampleSize = scale;
            FileInputStream sampleStream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(sampleStream, null,
                    sampleOptions);
            sampleStream.close();

        } catch (IOException e) {

        }
        return bitmap;
    }

    /**
     * Derives the MIME type from the name's extension, falling back to image/jpeg when there is
     * none.
     */
    private static String getMimeType(String url) {
        String mimeType;
        try {
            mimeType = "";
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
            // An empty result falls back to JPEG; a null from the lookup makes isEmpty throw, and
            // the catch below also yields image/jpeg.
            if (mimeType.isEmpty())
                mimeType = "image/jpeg";
        } catch (Exception e) {
            mimeType = "image/jpeg";
        }
        return mimeType;
    }

    public static FileUploadService createInstance() {
        return new FileUploadService();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The action is a decimal string, so "1" means picture, "2" video, and other numbers
            // are ignored; a non-numeric action throws here.
            int action = Integer.parseInt(intent.getAction());
            switch (action) {
                case ACTION_UPLOAD_PICTURE:
                    handlePictureUpload();
                    break;
                case ACTION_UPLOAD_VIDEO:
                    handlePictureVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePictureVideo() {

    }

    private void handlePictureUpload() {
        // uploadPicture queues the file and its callback before the start, and the callback is
        // dereferenced without a check.
        final File fileToUpload = filesToUpload.poll();
        final MyHttpCallback httpCallback = httpCallbacks.poll();
        // Runs before the request is built, so onBefore fires even if building the request throws.
        httpCallback.onBefore();
        // Ion sends the request asynchronously, so this method and onHandleIntent return before
        // the upload ends and the reply arrives on the callback.
        Ion.with(getApplicationContext())
                .load("POST", Endpoints.uploadPicture(HelperMethods.getStringPreference(Constants.USER_RAILS_ACCESS_TOKEN_CLOSED, "")))
                .uploadProgress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        Log.d("Profile Pic upload", "Total: " + total + " Uploaded " + downloaded);
                    }
                }).setMultipartFile("image[file]", getMimeType(fileToUpload.getName()), fileToUpload)
                .as(MediaApiResponse.class).setCallback(new FutureCallback<MediaApiResponse>() {
            @Override
            public void onCompleted(Exception e, MediaApiResponse result) {
                // Success needs no exception and a parsed reply; the HTTP status and the body
                // fields are not checked here.
                if (isResponseSuccess(e, result)) {
                    httpCallback.success(result);
                    Log.i(TAG, result.toString());
                } else {
                    httpCallback.failure("FileUploadFailed");
                    Log.i(TAG, "FileUploadFailed");
                }
                // Called after either branch, so onFinish always ends the callback sequence once
                // the request completes.
                httpCallback.onFinish();
            }
        });
    }

    private MediaApiRequest getPicturePojo() {
        MediaApiRequest mediaApiRequest = new MediaApiRequest();
        mediaApiRequest.image.accessToken = "xxxxxxxxxx";
        return mediaApiRequest;
    }

    private boolean isResponseSuccess(Exception e, MediaApiResponse result) {
        return e == null && result != null;
    }


    /**
     * A null file queues nothing and starts nothing, so the callback is never called at all.
     */
    public void uploadPicture(File tempPhoto, MyHttpCallback myHttpCallback) {
        if (tempPhoto != null) {
            // Both are queued before startService so the handler sees them.
            httpCallbacks.add(myHttpCallback);
            filesToUpload.add(tempPhoto);
            // The intent is built from the application context rather than this instance, so a
            // throwaway instance from createInstance can enqueue the work.
            Intent intent = new Intent(SeeChat.applicationContext, FileUploadService.class);
            intent.setAction("" + ACTION_UPLOAD_PICTURE);
            SeeChat.applicationContext.startService(intent);
        }

    }

}
