package chat.see.android.application;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import chat.see.android.R;

import java.io.File;

/**
 * Builds the intents that pick a profile picture from the gallery or take one with the camera, and
 * reads the picked file back.
 */
public class ImageManager {
    private static ImageManager imageManager;

    public static ImageManager getInstance() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public Intent getIntentForImageGallery() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The camera app writes the picture into the given file.
     */
    public Intent getIntentForCamera(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public void showErrorMessage(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.image_pick_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the file path of the picture in a gallery or camera result: a file Uri's own path,
     * else the media store's data column for a content Uri.
     */
    public static String getBitmapFromCameraResponse(Intent data, Activity activity) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
