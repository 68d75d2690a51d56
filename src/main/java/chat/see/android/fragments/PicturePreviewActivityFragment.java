/*
 * Builds a preview from two arguments: the toolbar in this fragment's own layout gets the picture
 * name as its title, and Glide loads the picture URL into the image view.
 */
package chat.see.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chat.see.android.R;
import chat.see.android.libs.TypeFaceTextView;

import com.bumptech.glide.Glide;

/**
 * Shows the picture at the "PICTURE_URL" argument under a toolbar titled "PICTURE_NAME".
 */
public class PicturePreviewActivityFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture_preview, container, false);
        Bundle args = getArguments();

        // The toolbar comes from this fragment's inflated layout, so the host activity needs no
        // toolbar of its own.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        TypeFaceTextView titleTextView = (TypeFaceTextView) toolbar.findViewById(R.id.toolBarTitle);
        titleTextView.setText(args.getString("PICTURE_NAME"));

        ImageView pictureView = (ImageView) rootView.findViewById(R.id.picture_preview_image);
        // Glide.with(this) ties the request to the fragment's lifecycle, so it is cleared when the
        // fragment is destroyed.
        Glide.with(this).load(args.getString("PICTURE_URL")).into(pictureView);
        return rootView;
    }
}
