package chat.see.android.libs;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import in.arjunsn.emojilib.EmojiconEditText;
import in.arjunsn.emojilib.EmojiconsPopup;

/**
 * Joins an emoji button and an edit field to an EmojiconsPopup: the button opens and closes the popup, a
 * picked emoji is typed at the cursor and the popup's backspace deletes before it.
 */
public class EmojiPopup {

    private static EmojiPopup instance;

    public static EmojiPopup getInstance() {
        if (instance == null) {
            instance = new EmojiPopup();
        }
        return instance;
    }

    public void setUpEmojiPopUp(Activity activity, View rootView, ImageView emojiButton,
                                final EmojiconEditText editText) {
        final EmojiconsPopup popup = new EmojiconsPopup(rootView, activity);
        popup.setSizeForSoftKeyboard();

        popup.setOnEmojiconClickedListener(new EmojiconsPopup.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(String emoji) {
                Editable text = editText.getText();
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                // Replaces the selection, if any, with the emoji.
                text.replace(Math.min(start, end), Math.max(start, end), emoji);
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View view) {
                Editable text = editText.getText();
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                if (start != end) {
                    text.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    // An emoji is often two chars (a surrogate pair), so one code point is deleted.
                    text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
                }
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    popup.showAtBottom();
                }
            }
        });
    }
}
