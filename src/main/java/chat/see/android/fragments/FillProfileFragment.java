/*
 * Collects a display name and an optional profile picture, saves them to preferences and then
 * opens ChatHomeActivity. Tapping the picture opens a dialog that leads to the gallery (request
 * 101) or to the camera writing into a temp file (request 102), each behind runtime permission
 * checks. onActivityResult decodes the chosen file, downsampled, into userImageBitmap, shows it
 * and rotates the view to match the file's orientation. The bitmap survives recreation through the
 * instance-state bundle. A local broadcast for profile-picture upload completion is registered in
 * onCreateView and unregistered in onPause; on success it opens the home screen and on failure it
 * dismisses the loading dialog.
 */
package chat.see.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.ImageManager;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.RoundedImageView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.Constants;
import chat.see.xmppengine.application.HelperMethods;

import java.io.File;
import java.io.IOException;

public class FillProfileFragment extends Fragment {

    /**
     * Bundle key under which userImageBitmap is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String USER_IMAGE_BITMAP = "user_image_bitmap";
    private static final String TAG = "Fillprofilefragment";
    /**
     * The storage and camera permission requests both use this request code, so a result can't be
     * told apart by its code alone.
     */
    private final int REQ_ESTR = 222;

    private ImageManager imageManager;
    private TextView mSaveBt;
    private EditText mProfileUserNameEt;
    private RoundedImageView mUserImageIv;
    private View rootView;
    /**
     * Path of the picked or captured image; generateBitmap decodes from it and rotateImage reads
     * the picture's rotation from it.
     */
    private String absolutePath;
    private Bitmap userImageBitmap;
    /**
     * For the camera, this is the file created before launch that the camera writes into and that
     * request 102 reads back; a gallery pick replaces it with a File for the returned path.
     */
    private File tempPhoto;
    private BroadcastReceiver connectionReceiver;
    private BroadcastReceiver pictureUploadReceiver;

    /**
     * Retaining the instance keeps this object's fields, such as tempPhoto, across configuration
     * changes while the camera or gallery is in front.
     */
    public FillProfileFragment() {
        imageManager = ImageManager.getInstance();
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fill_profile, container, false);
        initialiseViews();
        bindEvents();

        // The picture is restored only from the bundle; absolutePath is not in it, so the rotation
        // uses whatever path this object still holds.
        if (savedInstanceState != null) {
            userImageBitmap = savedInstanceState.getParcelable(USER_IMAGE_BITMAP);
            if (userImageBitmap != null) {
                mUserImageIv.setImageBitmap(userImageBitmap);
                rotateImage();
            }
        }

        registerBroadCastReceiver();
        return rootView;
    }

    /**
     * Called on every onCreateView, so each new view creates and registers a fresh receiver that
     * onPause later unregisters.
     */
    private void registerBroadCastReceiver() {
        pictureUploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the "success" extra defaults to true and is treated as a
                // successful upload.
                boolean isSuccess = intent.getBooleanExtra("success", true);
                if (isSuccess == true) {
                    startActivity(new Intent(getActivity(), ChatHomeActivity.class));
                    getActivity().finish();
                } else {
                    // The dismissal is posted to the UI thread so the dialog is touched only from
                    // the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.dismissLoadingDialog();
                        }
                    });
                }
            }
        };
        LocalBroadcastManager.
                getInstance(getActivity()).
                registerReceiver(pictureUploadReceiver,
                        new IntentFilter(Constants.PROFILE_PIC_UPLOAD_COMPLETE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set just before launching the gallery or camera, so it is true only
        // while that external screen is in front.
        SeeChat.isImplicitIntent = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pictureUploadReceiver);
    }

    private void bindEvents() {
        mUserImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_fillprofile_activity), getResources().getString(R.string.track_tap_profileimage_event), getResources().getString(R.string.track_tap_profileimage_event));
                Image_Picker_Dialog();
            }
        });
        mSaveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVcardAndSend();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_fillprofile_activity), getResources().getString(R.string.track_tap_profilename_saveandproceed_event), getResources().getString(R.string.track_tap_profilename_saveandproceed_event));
            }
        });
    }

    private void registerConnectionReceiver() {
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                createVcardAndSend();
                LocalBroadcastManager.getInstance(SeeChat.applicationContext).unregisterReceiver(connectionReceiver);
            }
        };
        LocalBroadcastManager.
                getInstance(SeeChat.applicationContext).
                registerReceiver(connectionReceiver,
                        new IntentFilter(Constants.XMPP_SERVER_CONNECTED));
    }

    /**
     * A name that is empty after trimming only sets a field error. Otherwise any open loading
     * dialog is closed, a new one is shown, the name is written to preferences and to
     * SeeChatEngine, and the bitmap is stored if one was picked. The dialog is then dismissed
     * right away, the home activity is started and this activity finishes.
     */
    private void createVcardAndSend() {
        String userName = mProfileUserNameEt.getText().toString().trim();
        if (userName.isEmpty()) {
            mProfileUserNameEt.setError("Name cannot be empty");
        } else {
            try {
                // Any exception from checking or closing an earlier dialog is swallowed so that it
                // cannot stop the save.
                if (CommonMethods.isShowingLoadingDialog()) {
                    CommonMethods.dismissLoadingDialog();
                }
            } catch (Exception e) {
            }
            CommonMethods.showLoadingDialog(getActivity(), "Updating...", false);
            CommonMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_NAME, userName);
            SeeChatEngine.loggedInUserName = userName;
            if (userImageBitmap != null) {
                CommonMethods.setPreferenceProfileImage(userImageBitmap);
            }
            CommonMethods.dismissLoadingDialog();
            startActivity(new Intent(getActivity(), ChatHomeActivity.class));
            getActivity().finish();
            // finish() does not end this method, so the profile-filled flag is still written after
            // the activity is asked to finish.
            HelperMethods.setBooleanPreference(Constants.USER_FILLED_PROFILE, true);
        }
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera. When a
     * permission is missing, the check only requests it and returns false, so the user has to tap
     * the option again after granting.
     */
    private void Image_Picker_Dialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(getResources().getString(R.string.app_name));
        myAlertDialog.setMessage(getResources().getString(R.string.choose_image));
        myAlertDialog.setPositiveButton(getResources().getString(R.string.gallery),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (getStoragePermission()) {
                            SeeChat.isImplicitIntent = true;
                            Intent pickIntent = imageManager.getIntentForImageGallery();
                            // 101: gallery pick request
                            startActivityForResult(pickIntent, 101);
                            SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_fillprofile_activity), getResources().getString(R.string.track_tap_profileimage_gallery_event), getResources().getString(R.string.track_tap_profileimage_gallery_event));
                        }
                    }
                });
        myAlertDialog.setNegativeButton(getResources().getString(R.string.camera),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // The && short-circuits, so storage is checked or requested only once
                            // the camera permission is already granted.
                            if (getCameraPermission() && getStoragePermission()) {
                                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    // Creates an empty temp file in the public Pictures directory
                                    // for the camera to fill; an IOException goes to the catch
                                    // block, which shows an error message.
                                    tempPhoto = File.createTempFile("SeeChat-", ".jpg",
                                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

                                    SeeChat.isImplicitIntent = true;
                                    Intent intent = imageManager.getIntentForCamera(tempPhoto);
                                    // 102: camera capture request
                                    startActivityForResult(intent, 102);
                                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_fillprofile_activity), getResources().getString(R.string.track_tap_profileimage_camera_event), getResources().getString(R.string.track_tap_profileimage_camera_event));
                                } else {
                                    Toast.makeText(getActivity(), "Cannot recognise camera in your device", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            imageManager.showErrorMessage(getActivity());
                        }
                    }
                });
        myAlertDialog.show();
    }

    private void initialiseViews() {
        mUserImageIv = (RoundedImageView) rootView.findViewById(R.id.profile_user_image);
        mUserImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserImageIv.setCornerRadius(300);
        mSaveBt = (TextView) rootView.findViewById(R.id.save_details_bt);
        mProfileUserNameEt = (EditText) rootView.findViewById(R.id.profile_user_name_et);
    }

    /**
     * Only an OK result with request code 101 or 102 changes the picture; any exception while
     * loading it shows a toast and leaves the old picture in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the current picture in place.
        if (resultCode != Activity.RESULT_CANCELED) {
            try {
                if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                    // The gallery result is resolved to a file path through ImageManager; a null
                    // path makes the File constructor throw, which the catch block below reports.
                    tempPhoto = new File(ImageManager.getBitmapFromCameraResponse(data, getActivity()));
                    absolutePath = tempPhoto.getAbsolutePath();
                    generateBitmap();
                    mUserImageIv.setImageBitmap(userImageBitmap);
                    rotateImage();

                } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                    // The camera result relies on tempPhoto still being the file created before
                    // launch, which the retained instance keeps.
                    absolutePath = tempPhoto.getAbsolutePath();
                    generateBitmap();
                    mUserImageIv.setImageBitmap(userImageBitmap);
                    rotateImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SeeChat.applicationContext, "Cannot select picture. Please try from a different location", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void generateBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at 1/8 of the width and height, so a 4000x3000 photo becomes 500x375, which is
        // 1/64 of the pixels. decodeFile returns null for an unreadable file, and that null then
        // clears the image view.
        opts.inSampleSize = 8;
        userImageBitmap = BitmapFactory.decodeFile(absolutePath, opts);
    }

    /**
     * The rotation is applied to the view, not to the bitmap. View.setRotation exists only from
     * Honeycomb onward, so older devices show the image unrotated.
     */
    private void rotateImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float rotation = CommonMethods.getPicRotation(absolutePath);
            mUserImageIv.setRotation(rotation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no picture has been chosen; restoration in onCreateView skips a null
        // bitmap.
        outState.putParcelable(USER_IMAGE_BITMAP, userImageBitmap);
    }
    /**
     * Checks only READ_EXTERNAL_STORAGE. Returns true when it is already granted; otherwise it
     * requests both read and write through the activity and returns false.
     */
    private boolean getStoragePermission() {
        boolean isPermissionGranted = false;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_ESTR);
        } else {
            isPermissionGranted = true;
        }

        return isPermissionGranted;
    }

    /**
     * Requests the permission through the fragment rather than the activity, so the result is
     * delivered to this fragment's permission callback; it returns true only if the permission is
     * already granted.
     */
    private boolean getCameraPermission() {
        boolean isPermissionGranted = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_ESTR);

        } else {
            isPermissionGranted = true;
        }

        return isPermissionGranted;
    }

    private void showLog(String message){
        Log.e("SEECHAT",message);
    }

}
