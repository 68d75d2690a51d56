/*
 * Each of the three constructors runs init, which applies the Avenir typeface held in Fonts if it
 * has already been loaded. If Fonts.AVENIR is still null at that point, the view keeps its default
 * typeface and nothing here sets it later.
 */
package chat.see.android.libs;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import chat.see.android.application.Fonts;

/**
 * A TextView in the Avenir font, once Fonts has loaded it.
 */
public class TypeFaceTextView extends AppCompatTextView {

    public TypeFaceTextView(Context context) {
        super(context);
        init();
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Fonts.AVENIR != null) {
            setTypeface(Fonts.AVENIR);
        }
    }
}
