package chat.see.android.callbacks;

/**
 * Receives the changes of a toolbar search field and its opening and closing.
 */
public interface SearchTextChangeCallBack {

    void beforeTextChanged();

    void onTextChanged(CharSequence charSequence);

    void afterTextChanged(String enteredText);

    void searchBarClosed();

    void searchBarOpened();
}
