/*
 * Shows a profile screen for the user id passed in the fragment arguments, either the logged-in
 * user's own editable profile or a contact's read-only one. onCreateView loads the record from the
 * contacts database, or falls back to the logged-in enterprise name and image when none is found.
 * initialiseViews then binds the views, and fetchAndSetDetails overlays values saved in
 * preferences. When editable, bindEvents wires name, email and picture editing, each saving to
 * preferences; name and picture saves also broadcast PROFILE_UPDATED. Picture changes go from the
 * picker dialog through permission checks and a gallery or camera intent to onActivityResult,
 * which decodes, size-checks and stores the image.
 */
package chat.see.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.activities.MapViewActivity;
import chat.see.android.activities.SettingsActivity;
import chat.see.android.application.CommonMethods;
import chat.see.android.application.Constants;
import chat.see.android.application.ImageManager;
import chat.see.android.application.SeeChat;
import chat.see.android.libs.RoundedImageView;
import chat.see.android.libs.TypeFaceTextView;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.databasefactory.ContactsDatabaseHelper;
import chat.see.xmppengine.pojo.User.XmppUser;

import in.arjunsn.emojilib.EmojiconEditText;

import java.io.File;
import java.io.IOException;

/**
 * Every view field is assigned by initialiseViews, so no view method may run before onCreateView
 * has called it.
 */
public class ProfileSettingsFragment extends Fragment {
    public static final String STATUS_CHANGED = "STATUS_CHANGED";
    public static final String NEW_STATUS = "NEW_STATUS";
    /**
     * Request code sent with both the storage and the camera permission requests.
     */
    private static final int REQ_PERM = 222;
    private static String profileUserStatus;
    /**
     * Shared instance that builds the gallery and camera intents and resolves a gallery result to
     * a file path.
     */
    private final ImageManager imageManager = ImageManager.getInstance();
    private RoundedImageView mUserImageView;
    private TypeFaceTextView mUserNameView;
    private TypeFaceTextView mUserPhoneNumberTv;
    private TypeFaceTextView mUserEmailView;
    private TypeFaceTextView mUserNameEditBtn;
    private ActionBar actionBar;
    private TypeFaceTextView mEditEmailBtn;
    private ProgressBar profilePicUploadProgress;
    /**
     * Read from the arguments and used as the key for the contacts database lookup.
     */
    private String profileUserId;
    private String profileUserImageUrl;
    private LinearLayout mEditEmailLayout;
    private LinearLayout mPhoneNumberLayout;
    private LinearLayout mUserLocationLayout;
    /**
     * Gates the edit listeners, the phone and email rows, and whether saved name and picture
     * preferences are shown.
     */
    private boolean isEditable;
    /**
     * Filled from preferences only when editable; stays null on a contact's profile, where the
     * email dialog can't be opened.
     */
    private String email;
    /**
     * Starts as the contact record's name and is then replaced by the saved preference value when
     * one exists.
     */
    private String userName;
    private String userPhoneNumber;
    private View rootView;
    private XmppUser mCurrentUser;
    private Bitmap userImageBitmap;
    private BroadcastReceiver statusChangeReceiver;
    private TypeFaceTextView mUserLocationTv;
    private TypeFaceTextView mUserWebsiteTv;
    /**
     * Path of the chosen image file; set in onActivityResult before generateBitmap and rotateImage
     * read it.
     */
    private String absolutePath;
    /**
     * For the camera this file is created before launch and read back on the 102 result; for the
     * gallery it is replaced by the resolved path.
     */
    private File tempPhoto;

    public ProfileSettingsFragment() {
        // Retaining the instance keeps fields such as tempPhoto when the activity is recreated for
        // a configuration change while the picker or camera is open.
        setRetainInstance(true);
    }


    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // rootView must be set before initialiseViews, because every view lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        // The fragment needs an arguments Bundle; without one getArguments returns null and this
        // line throws.
        isEditable = getArguments().getBoolean(SettingsActivity.IS_EDITABLE);
        profileUserId = getArguments().getString(SettingsActivity.PROFILE_VIEW_USER_ID);
        setUpActionBar();
        // A missing record or a record without a name both take the fallback branch below.
        mCurrentUser = ContactsDatabaseHelper.getInstance().getUserDetails(profileUserId);
        if (mCurrentUser == null || mCurrentUser.getUserName() == null) {
            mCurrentUser = new XmppUser();
            mCurrentUser.userName = SeeChatEngine.loggedInUserEnterpriseName;
            mCurrentUser.userImageUrl = SeeChatEngine.loggedInUserEnterpriseImage;
            // initialiseViews reads the name, website and location of mCurrentUser, so the user
            // object must be built before it runs.
            initialiseViews();
            mUserPhoneNumberTv.setText(SeeChatEngine.loggedInUserPhoneNumber);
            mPhoneNumberLayout.setVisibility(View.VISIBLE);
        } else {
            initialiseViews();
            mUserLocationLayout.setVisibility(View.VISIBLE);
            // A contact's phone row is shown only in business mode.
            if (SeeChatEngine.loggedInMode == chat.see.xmppengine.application.Constants.LOGGED_IN_MODE_BUSINESS) {
                mPhoneNumberLayout.setVisibility(View.VISIBLE);
                // The phone number is the part of syncId before the first "@", so "12345@server"
                // shows "12345".
                mUserPhoneNumberTv.setText(mCurrentUser.syncId.split("@")[0]);
            }

        }


        // The editable branch overrides whatever the branches above set: the phone becomes the
        // logged-in user's, location is hidden, and the email defaults to the edit_email_text
        // string when none is saved.
        if (isEditable) {
            mUserNameEditBtn.setVisibility(View.VISIBLE);
            mPhoneNumberLayout.setVisibility(View.VISIBLE);
            mUserPhoneNumberTv.setText(SeeChatEngine.loggedInUserPhoneNumber);
            mEditEmailLayout.setVisibility(View.VISIBLE);
            mUserLocationLayout.setVisibility(View.GONE);
            email = CommonMethods
                    .getStringPreference(Constants.LOGGED_IN_USER_EMAIL,
                            getResources().getString(R.string.edit_email_text));
            mUserEmailView.setText(email);
            // Listeners are bound only here, so a non-editable profile has no editing handlers.
            bindEvents();
        }


        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_profile_activity));
        // Cleared on every resume; the picker handlers set it to true just before launching an
        // external activity.
        SeeChat.isImplicitIntent = false;

    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    private void bindEvents() {
        mUserNameEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDialogWithEditText();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_profile_activity),
                        getResources().getString(R.string.track_tap_profilename_event),
                        getResources().getString(R.string.track_tap_profilename_event));
            }
        });
        mUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Connectivity is checked at tap time from the engine's flag; offline taps only
                // show a toast.
                if (SeeChatEngine.isConnectedToInternet) {
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_profile_activity),
                            getResources().getString(R.string.track_tap_profileimagechange_event),
                            getResources().getString(R.string.track_tap_profileimagechange_event));
                    showImagePickerDialog();
                } else {
                    Toast.makeText(getActivity(), "Please check you internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        mEditEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDialogToEditEmail();
                SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_profile_activity),
                        getResources().getString(R.string.track_tap_profileemail_event),
                        getResources().getString(R.string.track_tap_profileemail_event));
            }
        });
    }

    /**
     * Reuses the name dialog layout with the name field hidden and the email field shown and
     * prefilled with the current email.
     */
    private void showDialogToEditEmail() {
        final AlertDialog.Builder mConfirmationDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mDialogView = inflater.inflate(R.layout.edit_name_dialog, null);
        final EmojiconEditText mEmailText = (EmojiconEditText) mDialogView.findViewById(R.id.new_email_edit_text);
        final EmojiconEditText mNameEt = (EmojiconEditText) mDialogView.findViewById(R.id.new_name_edit_text);
        mEmailText.setVisibility(View.VISIBLE);
        mNameEt.setVisibility(View.GONE);
        mEmailText.setText(email);
        TypeFaceTextView mHeaderTextView = (TypeFaceTextView) mDialogView.findViewById(R.id.edit_name_header_tv);
        mHeaderTextView.setText(getResources().getString(R.string.edit_email_text));
        final TypeFaceTextView mCancelEdit = (TypeFaceTextView) mDialogView.findViewById(R.id.cancel_name_edit_btn);
        final TypeFaceTextView mSave = (TypeFaceTextView) mDialogView.findViewById(R.id.save_name_btn);
        mConfirmationDialogBuilder.setView(mDialogView);
        mConfirmationDialogBuilder.setCancelable(true);

        final AlertDialog mConfirmDialog = mConfirmationDialogBuilder.show();
        // Opens the soft keyboard as soon as the dialog shows.
        mConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mCancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mConfirmDialog.dismiss();
            }
        });

        // Invalid input keeps the dialog open with an error on the field; a valid email is saved
        // to preferences and shown, with no broadcast sent.
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String enteredEmail = mEmailText.getText().toString();

                if (isValidEmail(enteredEmail)) {
                    mConfirmDialog.dismiss();
                    ProfileSettingsFragment.this.email = enteredEmail;
                    CommonMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_EMAIL, email);
                    mUserEmailView.setText(email);
                } else {
                    mEmailText.setError(getResources().getString(R.string.invalid_email));
                }

            }
        });

    }

    /**
     * Null or empty input is rejected first; otherwise the whole string must match the platform
     * email pattern, since matches() does not accept a partial match.
     */
    private boolean isValidEmail(String target) {
        if (target == null || target.isEmpty())
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The positive button opens the gallery with request 101 and the negative button opens the
     * camera with request 102; onActivityResult tells the two apart by these codes.
     */
    private void showImagePickerDialog() {

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(getResources().getString(R.string.app_name));
        myAlertDialog.setMessage(getResources().getString(R.string.choose_image));

        myAlertDialog.setPositiveButton(getResources().getString(R.string.gallery),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // When storage access isn't granted the check only requests it and returns
                        // false, so nothing is launched and the user has to choose again after
                        // granting.
                        if (getStoragePermission()) {
                            SeeChat.isImplicitIntent = true;
                            Intent intent = imageManager.getIntentForImageGallery();
                            startActivityForResult(intent, 101);
                            SeeChat.getInstance()
                                    .trackEvent(getResources().getString(R.string.track_profile_activity),
                                            getResources()
                                                    .getString(R.string.track_tap_profileimagechange_gallery_event),
                                            getResources()
                                                    .getString(R.string.track_tap_profileimagechange_gallery_event));
                        }
                    }
                });


        myAlertDialog.setNegativeButton(getResources().getString(R.string.camera),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // The && short-circuits: if camera access is missing, storage is not
                            // checked or requested on this tap.
                            if (getCameraPermission() && getStoragePermission()) {

                                if (getActivity().getPackageManager()
                                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    // The empty temp file in the public Pictures folder is created
                                    // before launch so the camera has a target; an IOException
                                    // here lands in the catch below.
                                    tempPhoto = File.createTempFile("SeeChat-", ".jpg",
                                            Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_PICTURES));
                                    SeeChat.isImplicitIntent = true;
                                    Intent intentImageCamera = imageManager.getIntentForCamera(tempPhoto);
                                    startActivityForResult(intentImageCamera, 102);
                                    SeeChat.getInstance()
                                            .trackEvent(getResources().getString(R.string.track_profile_activity),
                                                    getResources()
                                                            .getString(R.string.track_tap_profileimagechange_camera_event),
                                                    getResources()
                                                            .getString(R.string.track_tap_profileimagechange_camera_event));

                                } else {
                                    Toast.makeText(getActivity(), "Cannot recognise camera in your device",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            imageManager.showErrorMessage(getActivity());
                        }
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Either path sets absolutePath and decodes a bitmap before the size check, so an oversized
     * file is still decoded once before it is rejected.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A gallery result must carry data, because the file path is resolved from it.
            if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
                tempPhoto = new File(ImageManager.getBitmapFromCameraResponse(data, getActivity()));
                absolutePath = tempPhoto.getAbsolutePath();
                generateBitmap();
            } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                // A camera result carries no path; it relies on the tempPhoto created before
                // launch.
                absolutePath = tempPhoto.getAbsolutePath();
                generateBitmap();
            } else {
                // A cancelled camera leaves the empty file made for it.
                if (requestCode == 102 && tempPhoto != null) {
                    tempPhoto.delete();
                }
                // Cancelled or unknown results stop here without touching the current picture.
                return;
            }
            // Reject images larger than 5 MB
            if (tempPhoto.length() > 5 * 1048576) {
                Toast.makeText(getActivity(), getResources().getString(R.string.too_big_file), Toast.LENGTH_LONG).show();
            } else {
                // The view is set first, then rotated, then the same bitmap is stored.
                mUserImageView.setImageBitmap(userImageBitmap);
                rotateImage();
                saveVcardWithImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SeeChat.applicationContext,
                    "Cannot select picture. Please try from a different location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the downsampled bitmap in preferences; it is stored as decoded, because rotateImage
     * turns only the view.
     */
    private void saveVcardWithImage() {
        // The progress bar is shown and hidden around a call on the same thread, so both changes
        // happen before the next frame is drawn.
        profilePicUploadProgress.setVisibility(View.VISIBLE);
        CommonMethods.setPreferenceProfileImage(userImageBitmap);
        profilePicUploadProgress.setVisibility(View.GONE);
        // Listeners of PROFILE_UPDATED in the same process learn that the picture changed.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.PROFILE_UPDATED));

    }

    /**
     * Turns the image view by the angle CommonMethods reads for the file at absolutePath;
     * View.setRotation exists only from HONEYCOMB, so older devices show the image unrotated.
     */
    private void rotateImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mUserImageView.setRotation(CommonMethods.getPicRotation(absolutePath));
        }

    }

    /**
     * inSampleSize 8 decodes at one eighth of the width and height, so a 4000x3000 photo becomes
     * 500x375, one sixty-fourth of the pixels; decodeFile returns null if the file can't be
     * decoded.
     */
    private void generateBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 8;
        userImageBitmap = BitmapFactory.decodeFile(absolutePath, opts);
    }

    /**
     * Opens the same dialog layout for the name, prefilled with the current userName; the email
     * field keeps the layout's own visibility.
     */
    private void showDialogWithEditText() {
        final AlertDialog.Builder mConfirmationDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mDialogView = inflater.inflate(R.layout.edit_name_dialog, null);
        final EmojiconEditText mNameText = (EmojiconEditText) mDialogView.findViewById(R.id.new_name_edit_text);
        mNameText.setText(userName);
        final TypeFaceTextView mCancelEdit = (TypeFaceTextView) mDialogView.findViewById(R.id.cancel_name_edit_btn);
        final TypeFaceTextView mSave = (TypeFaceTextView) mDialogView.findViewById(R.id.save_name_btn);
        mConfirmationDialogBuilder.setView(mDialogView);
        mConfirmationDialogBuilder.setCancelable(true);
        final AlertDialog mConfirmDialog = mConfirmationDialogBuilder.show();
        mConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mCancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mConfirmDialog.dismiss();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The dialog closes before validation, so a blank or whitespace-only name is
                // dropped without a message.
                mConfirmDialog.dismiss();
                String name = mNameText.getText().toString().trim();
                if (!name.isEmpty()) {
                    userName = name;
                    mUserNameView.setText(userName);
                    saveVcardWithName();
                }
            }
        });

    }

    /**
     * Saves the name to preferences, updates the engine's static logged-in name, then broadcasts
     * PROFILE_UPDATED so listeners see the new value.
     */
    private void saveVcardWithName() {
        CommonMethods.setStringPreferenceData(Constants.LOGGED_IN_USER_NAME, userName);
        SeeChatEngine.loggedInUserName = userName;
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.PROFILE_UPDATED));
    }


    /**
     * userName is replaced by the stored preference when one is saved, but it and the stored
     * picture are shown only when editable, so another user's profile keeps the contact's own.
     */
    private void fetchAndSetDetails() {

        // The saved picture is loaded on every call but applied only when editable.
        Bitmap userImage = CommonMethods.getPreferenceProfileImage();
        if (userImage != null && isEditable) {
            mUserImageView.setImageBitmap(userImage);
        }

        // The current userName is the default, so with no saved preference the contact's own name
        // is kept.
        userName = CommonMethods.getStringPreference(Constants.LOGGED_IN_USER_NAME, userName);

        if (userName != null && isEditable) {
            mUserNameView.setText(userName);
        }

    }

    /**
     * Finds every view, fills name, website and location from mCurrentUser, and wires the location
     * and website taps. It ends with fetchAndSetDetails, which needs the image and name views
     * found above.
     */
    private void initialiseViews() {
        mUserNameView = (TypeFaceTextView) rootView.findViewById(R.id.user_profile_name_text_view);
        mUserNameEditBtn = (TypeFaceTextView) rootView.findViewById(R.id.user_name_edit_btn);
        userName = mCurrentUser.getUserName();
        mUserNameView.setText(userName);
        mUserPhoneNumberTv = (TypeFaceTextView) rootView.findViewById(R.id.user_profile_phone_text_view);
        mPhoneNumberLayout = (LinearLayout) rootView.findViewById(R.id.user_phone_no_view_layout);
        mUserLocationTv = (TypeFaceTextView) rootView.findViewById(R.id.user_location_text_view);
        mUserWebsiteTv = (TypeFaceTextView) rootView.findViewById(R.id.user_website_text_view);
        mUserLocationLayout = (LinearLayout) rootView.findViewById(R.id.user_location_view_layout);
        // The underline flag is ORed into the existing paint flags, so the other flags are kept.
        mUserWebsiteTv.setPaintFlags(mUserWebsiteTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mUserWebsiteTv.setText(mCurrentUser.userWebsite);
        mUserLocationTv.setText(mCurrentUser.userLocation);


        mUserLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The map opens only for a non-empty location and receives the contact's name and
                // location as extras.
                if (mCurrentUser.userLocation != null && !mCurrentUser.userLocation.isEmpty()) {
                    Intent intent = new Intent(getActivity(), MapViewActivity.class);
                    intent.putExtra(MapViewActivity.CONTACT_NAME, mCurrentUser.userName);
                    intent.putExtra(MapViewActivity.CONTACT_LOCATION, mCurrentUser.userLocation);
                    getActivity().startActivity(intent);
                }
            }
        });

        mUserWebsiteTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The website is opened only when non-empty; one without a scheme gets http://.
                if (mCurrentUser.userWebsite != null && !mCurrentUser.userWebsite.isEmpty()) {
                    String website = mCurrentUser.userWebsite;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(website.contains("://") ? website : "http://" + website));
                    getActivity().startActivity(browserIntent);
                }
            }
        });

        mUserImageView = (RoundedImageView) rootView.findViewById(R.id.user_profile_image_view);
        mUserImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mEditEmailBtn = (TypeFaceTextView) rootView.findViewById(R.id.profile_edit_email_button);
        mEditEmailLayout = (LinearLayout) rootView.findViewById(R.id.edit_email_layout);
        mUserEmailView = (TypeFaceTextView) rootView.findViewById(R.id.user_profile_email_text_view);
        profilePicUploadProgress = (ProgressBar) rootView.findViewById(R.id.user_profile_image_upload_progress);
        fetchAndSetDetails();
    }


    /**
     * Sets the title on a toolbar that belongs to the host activity, so that activity's layout
     * must contain materialToolbar with toolBarTitle inside it.
     */
    private void setUpActionBar() {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
        TextView titleTextView = (TextView) mToolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setText(getResources().getString(R.string.action_profile));
    }

    private void showLog(String msg) {

        Log.e("SEECHAT", msg);
    }

    /**
     * Returns true only when read access is already granted; otherwise it requests read and write
     * through the activity, so the result goes to the activity's callback, and returns false.
     */
    private boolean getStoragePermission() {
        boolean result = false;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQ_PERM);

        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when camera access is already granted; otherwise it requests it through
     * the fragment, so the result goes to this fragment's callback, and returns false.
     */
    private boolean getCameraPermission() {
        boolean result = false;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQ_PERM);

        } else {
            result = true;
        }

        return result;
    }
}
