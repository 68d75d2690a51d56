/*
 * Static helpers shared across the app: typed getters and setters over one private preference
 * file, timestamped media paths under SeeChatEngine.appStorageDir that the picture savers fill and
 * then announce to the media scanner and in-app listeners, and time formatting for chat display.
 * The loading dialog lives in one static field, so showLoadingDialog must run before
 * isShowingLoadingDialog or dismissLoadingDialog. setLanguage changes the app's resource locale,
 * stores the choice through the string preference setter and restarts ChatHomeActivity. The
 * profile picture round-trips through the same preference file as Base64 PNG text.
 */
package chat.see.android.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.callbacks.DialogClickListener;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonMethods {

    public static Bitmap profile_image;

    /**
     * Type code for getStorageFile and getDownloadStorageFile; any value other than MEDIA_IMAGE or
     * MEDIA_VIDEO makes them return null.
     */
    public static final int MEDIA_IMAGE = 1;

    public static final int MEDIA_VIDEO = 2;

    /**
     * Holds the most recent loading dialog; it is null until the first showLoadingDialog call, and
     * each call replaces it, so the dismiss and isShowing helpers reach only the latest one.
     */
    private static AlertDialog alertDialog;
    /**
     * Captured once when the class loads, so it holds whatever SeeChat.applicationContext was at
     * that moment; setLanguage uses it for resources and to start the activity.
     */
    private static Context context = SeeChat.applicationContext;
    /**
     * Every preference helper here opens the file with this name in private mode.
     */
    private static final String PREFERENCE_NAME = "see_chat_shared_preference";
    public static final String PROFILE_PHOTO = "photo";

    /**
     * Maps the EXIF orientation tag to clockwise degrees, for example ORIENTATION_ROTATE_90 gives
     * 90; mirrored or unknown orientations, a missing tag and any read failure all give 0.
     */
    public static int getPicRotation(String photo_url){
        int result;
            try{
                ExifInterface camExif = new ExifInterface(photo_url);
                Integer orientation = camExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch(orientation){
                    case ExifInterface.ORIENTATION_NORMAL:
                        result = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        result = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        result = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        result = 270;
                        break;
                    default:
                        result = 0;
                }
            }
            catch (Exception e){
                result = 0;
            }
        return result;
    }

    //store integer preference data
    public static void setIntPreferenceData(String key, int value) {
        SharedPreferences sharedPref = SeeChat.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, and its boolean success result is
        // dropped.
        editor.commit();
    }

    //store string preference data
    public static void setStringPreferenceData(String key, String value) {
        // The string and boolean helpers reach the file through SeeChatEngine.context, while the
        // int helpers use SeeChat.applicationContext.
        SharedPreferences sharedPref = SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    //read preference data
    public static String getStringPreference(String key, String defaultValue) {
        SharedPreferences sharedPref = SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }
    //read preference data
    public static int getIntPreference(String key, int defaultValue) {
        SharedPreferences sharedPref = SeeChat.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    //store boolean preference data
    public static void setBooleanPreference(String key, boolean value) {
        SharedPreferences sharedPref = SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //read boolean preference data
    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        SharedPreferences sharedPref = SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * Opens the system share chooser with plain text; if no app can take ACTION_SEND, the
     * exception is caught and a toast is shown instead.
     */
    public static void showMessagingClient(Context context, String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try{
            context.startActivity(Intent.createChooser(shareIntent, "Invite through"));
        } catch(ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no messaging clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static long convertFileSizeUnit(long byteSize) {
        // Integer division by 1024 * 1024 truncates, so 1,572,864 bytes gives 1 and anything under
        // 1,048,576 gives 0.
        return byteSize / 1048576;
    }

    public static String getCurrentTime() {
        // Twelve-hour clock with AM/PM marker, using the default locale, for the current moment.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        Date now = new Date();
        return format.format(now);
    }

    /**
     * Writes a JPEG at quality 30 into SentPictures and registers it with the media scanner.
     * Returns null if the folder cannot be made, or if writing throws (the exception is printed).
     */
    public static File savePictureToPhone(Bitmap data) {
        File file = null;
        try {
            file = getStorageFile(MEDIA_IMAGE);
            if(file != null) {
                FileOutputStream buf = new FileOutputStream(file);
                data.compress(Bitmap.CompressFormat.JPEG, 30, buf);
                buf.close();
                galleryAddPic(Uri.fromFile(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * First asks the system media scanner to index the file, then sends GALLERY_UPDATED through
     * LocalBroadcastManager so receivers in this process can refresh.
     */
    public static void galleryAddPic(Uri mediaFileUri) {
        //Notify android that gallery needs to be updated
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(mediaFileUri);
        SeeChat.applicationContext.sendBroadcast(mediaScanIntent);

        //local broadcast to update shared gallery
        LocalBroadcastManager.getInstance(SeeChat.applicationContext).sendBroadcast (new Intent("GALLERY_UPDATED"));
    }

    /**
     * Same steps as savePictureToPhone, but the JPEG goes into ReceivedPictures via
     * getDownloadStorageFile; returns null on folder or write failure.
     */
    public static File savePictureAsReceived(Bitmap data) {
        File file = null;
        try {
            file = getDownloadStorageFile(MEDIA_IMAGE);
            if(file != null) {
                FileOutputStream buf = new FileOutputStream(file);
                data.compress(Bitmap.CompressFormat.JPEG, 30, buf);
                buf.close();
                galleryAddPic(Uri.fromFile(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Builds a path under appStorageDir/SentPictures or SentVideos, creating only that last folder
     * with mkdir, which does not make missing parents; returns null on a failed mkdir or unknown
     * type, and never creates the file itself.
     */
    public static File getStorageFile(int type) {
        File mediaFile = null;
        String tag;
        String timeStamp = getTimeStamp();

        if(type == MEDIA_IMAGE) {
            tag = "SentPictures";
            File mediaStorageDir = new File(SeeChatEngine.appStorageDir.getPath(), tag);

            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdir()){
                    Log.d(tag, "Failed create " + tag + " directory");
                    return mediaFile;
                }
            }

            // Names have one-second resolution, so two calls within the same second yield the same
            // path and a later write replaces the earlier file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        if(type == MEDIA_VIDEO) {
            tag = "SentVideos";
            File mediaStorageDir = new File(SeeChatEngine.appStorageDir.getPath(), tag);

            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdir()){
                    Log.d(tag, "Failed create " + tag + " directory");
                    return mediaFile;
                }
            }

            // Video names also start with IMG_ and differ only in the .mp4 extension.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * Mirror of getStorageFile for received media, using the ReceivedPictures and ReceivedVideos
     * folders with the same null cases.
     */
    public static File getDownloadStorageFile(int type) {
        File mediaFile = null;
        String tag;
        String timeStamp = getTimeStamp();

        if(type == MEDIA_IMAGE) {
            tag = "ReceivedPictures";
            File mediaStorageDir = new File(SeeChatEngine.appStorageDir.getPath(), tag);

            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdir()){
                    Log.d(tag, "Failed create " + tag + " directory");
                    return mediaFile;
                }
            }

            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        if(type == MEDIA_VIDEO) {
            tag = "ReceivedVideos";
            File mediaStorageDir = new File(SeeChatEngine.appStorageDir.getPath(), tag);

            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdir()){
                    Log.d(tag, "Failed create " + tag + " directory");
                    return mediaFile;
                }
            }

            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    private static String getTimeStamp() {
        // The yyyyMMdd_HHmmss pattern uses a 24-hour clock, so names sort in time order within a
        // folder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Shows only hh:mm a when absTime falls on the current calendar day, otherwise dd-MM-yyyy
     * hh:mm a; a message from 09:05 this morning reads 09:05 AM, while the same time a day earlier
     * also carries its date.
     */
    public static String getTimeFromMs(long absTime) {
        SimpleDateFormat format = null;
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        Calendar forSendTime = Calendar.getInstance();
        forSendTime.setTimeInMillis(absTime);

        boolean todayOrYesterday = false;
        // Comparing YEAR as well as DAY_OF_YEAR keeps the same day number in another year from
        // counting as today.
        if ((forSendTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (forSendTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
            todayOrYesterday = true;
            format = new SimpleDateFormat("hh:mm a");
        }
        if(!todayOrYesterday) {
            format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        }

        Date date = new Date(absTime);
        return format.format(date);
    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Inflates dialog_progress, sets its text, applies ProgressDialogAnimation, shows the dialog
     * and keeps it in the static field that the two helpers below read.
     */
    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater =LayoutInflater.from(context);

        View view =inflater.inflate(R.layout.dialog_progress, null);
        builder.setView(view);
        TypeFaceTextView text =(TypeFaceTextView) view.findViewById(R.id.loading_dialog_text);
        text.setText(message);
        alertDialog = builder.create();
        alertDialog.setCancelable(cancelable); //Whether the user can cancel this dialog
        alertDialog.getWindow().getAttributes().windowAnimations=R.style.ProgressDialogAnimation;
        alertDialog.show();
    }

    /**
     * Requires an earlier showLoadingDialog call, since the field is null before that and the call
     * would throw NullPointerException.
     */
    public static boolean isShowingLoadingDialog() {
        return alertDialog.isShowing();
    }

    public static void dismissLoadingDialog() {
        alertDialog.dismiss();
    }

    /**
     * Fills the alert_dialog layout: the positive view is the right button with btn1Title, and the
     * negative view is the left button with btn2Title; with showSingleButton only the left one
     * stays visible. Clicks only notify the listener with the dialog and do not close it, and
     * every dismissal, including a back press since the dialog is cancelable, calls
     * onDialogDismissed.
     */
    public static void showAlertDialog(Context context, String dialogTitle, String message, boolean showSingleButton, String btn1Title, String btn2Title ,final DialogClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater =LayoutInflater.from(context);

        View dialogView = inflater.inflate(R.layout.alert_dialog, null);

        final TypeFaceTextView messageText = (TypeFaceTextView) dialogView . findViewById(R.id.dialog_message_text);

        final TypeFaceTextView dialogTitleTextView = (TypeFaceTextView) dialogView.findViewById(R.id.dialog_title_text);

        final TypeFaceTextView negativeBtn = (TypeFaceTextView) dialogView.findViewById(R.id.dialog_negative_btn);

        final TypeFaceTextView positiveBtn = (TypeFaceTextView) dialogView.findViewById(R.id.dialog_positive_btn);
        dialogTitleTextView.setText(dialogTitle);
        messageText.setText(message);
        positiveBtn.setText(btn1Title);
        negativeBtn.setText(btn2Title);

        if(showSingleButton) positiveBtn.setVisibility(View.GONE);

        builder.setView(dialogView);

        builder.setCancelable(true);
        // This local dialog shadows the static loading-dialog field, so alerts never affect
        // dismissLoadingDialog or isShowingLoadingDialog.
        final AlertDialog alertDialog = builder.create();

        Window window = alertDialog.getWindow();

        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        // Clears the window background so only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClickListener.onRightButtonClicked(alertDialog);
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClickListener.onLeftButtonClicked(alertDialog);
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogClickListener.onDialogDismissed(alertDialog);
            }
        });
    }

    //set languages
    public static void setLanguage(String str_language, Activity curActivity) {
        // Empty input becomes English with code en and Turkish maps to tr; any other name maps to
        // en, yet that name is still stored, so German is saved as the selected language with code
        // en.
        String languageToLoad = "";
        if (str_language.equals("")) {
            str_language = "English";
            languageToLoad = "en";
        } else {
            switch (str_language) {
                case "English":
                    languageToLoad = "en";
                    break;
                case "Turkish":
                    languageToLoad = "tr";
                    break;
                default:
                    languageToLoad = "en";
            }
        }
        // Sets the locale on the shared application Resources; views already inflated keep their
        // old text until they are recreated.
        Locale locale = new Locale(languageToLoad);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        setStringPreferenceData(Constants.SELECTED_LANGUAGE, str_language);
        setStringPreferenceData(Constants.CURRENT_LANGUAGE_CODE, languageToLoad);

        // Unless already on ChatHomeActivity, starts it from the application context, which
        // requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes activities above an existing
        // instance, and the current activity is then finished.
        if(!(curActivity instanceof ChatHomeActivity)) {
            Intent intent = new Intent(curActivity, ChatHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            curActivity.finish();
        }
    }

    /**
     * Stores the bitmap as lossless PNG, where the quality 100 has no effect, encoded to Base64
     * under the key photo.
     */
    public static void setPreferenceProfileImage(Bitmap img) {
        String str_bitmap = BitMapToString(img);
        setPreferenceProfilePic(PROFILE_PHOTO, str_bitmap);
    }

    /**
     * Returns null when nothing is stored; a stored string that does not decode as an image also
     * gives null from BitmapFactory.
     */
    public static Bitmap getPreferenceProfileImage() {
        String str_bitmap = getPreferenceProfilePic(PROFILE_PHOTO);
        Bitmap b_bitmap = null;
        if(str_bitmap != null) b_bitmap = decodeBase64(str_bitmap);
        return b_bitmap;
    }

    private static void setPreferenceProfilePic(String str_key, String pic_url) {
        SharedPreferences sharedPref = SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(str_key, pic_url);
        editor.commit();
    }

    private static String getPreferenceProfilePic(String str_key) {
        SharedPreferences sharedPref = SeeChat.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(str_key, null);
    }

    private static String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        // DEFAULT encoding inserts line breaks, which decodeBase64 accepts because it decodes with
        // the same flag.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    private static Bitmap decodeBase64(String input)
    {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
