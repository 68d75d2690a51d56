package chat.see.android.callbacks;

import android.app.AlertDialog;

/**
 * Receives the button clicks and the dismissal of the dialog shown by CommonMethods.showAlertDialog.
 */
public interface DialogClickListener {

    void onRightButtonClicked(AlertDialog alertDialog);

    void onLeftButtonClicked(AlertDialog alertDialog);

    void onDialogDismissed(AlertDialog alertDialog);
}
