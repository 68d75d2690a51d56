// Stand-in for in.arjunsn.emojilib.EmojiconsPopup (emoji library, not served): a popup at the bottom of the
// screen with a grid of Unicode emoji and a backspace key.
package in.arjunsn.emojilib;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {

    /**
     * The library's popup sorts its emoji into tabbed pages, one of them for recently used emoji,
     * while this stub shows only these 40 code points, all in one grid of eight per row.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61B, 0x1F61C, 0x1F61E,
            0x1F622, 0x1F620, 0x1F621, 0x1F62D, 0x1F631, 0x1F633, 0x1F634, 0x1F637,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F44B, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494,
            0x1F389, 0x1F381, 0x1F525, 0x2B50, 0x2600, 0x2615, 0x1F355, 0x1F697
    };

    private final View mRootView;
    private final Context mContext;
    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

    /**
     * The content view is a vertical LinearLayout: child 0 is the emoji GridView (an item click picks that
     * emoji), child 1 the backspace ImageButton.
     */
    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        mRootView = rootView;
        mContext = context;
        setContentView(createView());
        setBackgroundDrawable(null);
    }

    private View createView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        String[] emojis = new String[EMOJI_CODE_POINTS.length];
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = new String(Character.toChars(EMOJI_CODE_POINTS[i]));
        }
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(8);
        gridView.setAdapter(new ArrayAdapter<String>(mContext, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    textView.setPadding(0, dp(6), 0, dp(6));
                }
                textView.setText(getItem(position));
                return textView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mOnEmojiconClickedListener != null) {
                    mOnEmojiconClickedListener.onEmojiconClicked((String) adapterView.getItemAtPosition(position));
                }
            }
        });
        layout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        ImageButton backspace = new ImageButton(mContext);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        // The library keeps deleting while the backspace key is held down, but this stub makes one
        // listener call per click.
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnEmojiconBackspaceClickedListener != null) {
                    mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(view);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        layout.addView(backspace, params);
        return layout;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes the width of the screen and the height of a soft keyboard (a fixed 250dp here, there is no
     * keyboard to measure).
     */
    public void setSizeForSoftKeyboard() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(dp(250));
    }

    public void showAtBottom() {
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        mOnEmojiconBackspaceClickedListener = listener;
    }

    public interface OnEmojiconClickedListener {

        void onEmojiconClicked(String emoji);
    }

    public interface OnEmojiconBackspaceClickedListener {

        void onEmojiconBackspaceClicked(View view);
    }
}
