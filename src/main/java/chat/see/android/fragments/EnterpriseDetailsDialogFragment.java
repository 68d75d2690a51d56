/*
 * Shows an enterprise's name and location in a dialog anchored to the bottom of the screen. The
 * caller passes both strings in the arguments bundle under ENTERPRISE_NAME and
 * ENTERPRISE_LOCATION, and a missing key shows as empty text. The theme is set in onCreate, the
 * content in onCreateView, the window size and flags in onStart, and the animation in
 * onActivityCreated.
 */
package chat.see.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import chat.see.android.R;
import chat.see.android.libs.TypeFaceTextView;

public class EnterpriseDetailsDialogFragment extends DialogFragment {

    private View rootView;


    /**
     * Argument keys a caller uses when building the bundle for this dialog.
     */
    public static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
    public static final String ENTERPRISE_LOCATION = "ENTERPRISE_LOCATION";

    private TypeFaceTextView mEnterpriseDetailNameView;
    private TypeFaceTextView mEnterpriseDetailLocationView;

    private String mEnterpriseName;
    private String mEnterpriseLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set custom theme to parent dialog fragment
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.enterprise_details_dialog, container, false);

        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // getArguments() must not be null, so the fragment has to be given a bundle before it is
        // shown.
        mEnterpriseName = getArguments().getString(EnterpriseDetailsDialogFragment.ENTERPRISE_NAME, "");
        mEnterpriseLocation = getArguments().getString(EnterpriseDetailsDialogFragment.ENTERPRISE_LOCATION, "");

        initialiseView();
        return rootView;
    }

    private void initialiseView() {
        mEnterpriseDetailNameView = (TypeFaceTextView) rootView.findViewById(R.id.enterprise_name_view);
        mEnterpriseDetailLocationView = (TypeFaceTextView) rootView.findViewById(R.id.enterprise_location_view);

        mEnterpriseDetailNameView.setText(mEnterpriseName);
        mEnterpriseDetailLocationView.setText(mEnterpriseLocation);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Width fills the screen while height follows the content, so with bottom gravity the
            // dialog sits as a full-width panel along the bottom.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
            // The fullscreen flag hides the status bar while the dialog's window is showing.
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Enter and exit animations come from this style resource, set on the window attributes
        // once the dialog exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFragmentAnimation;
    }
}
