/*
 * Sizes a RecyclerView to the height of all its rows so every row shows at once. On each draw it
 * sets its height to the adapter's item count times the first child's height. The first positive
 * height seen is kept as a fallback for when that product cannot be computed.
 */
package chat.see.android.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class FixedHeightRecyclerView extends RecyclerView {
    /**
     * -1 until onDraw records the first positive height.
     */
    private int originalHeight = -1;
    private int childCount;
    private ViewGroup.LayoutParams layoutParams;

    public FixedHeightRecyclerView(Context context) {
        super(context);
        init();
    }
    public FixedHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public FixedHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutParams = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (originalHeight <= 0) {
            originalHeight = getHeight();
        }
        if (originalHeight > 0) {

            layoutParams = this.getLayoutParams();
            try {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is item count times the height of the first row
                layoutParams.height = (getAdapter().getItemCount()) * (this.getChildAt(0).getHeight());
                // Example: 5 items with a 48 px first row give a height of 240 px.
                this.setLayoutParams(layoutParams);
                invalidate();
            } catch (Exception e) {
                layoutParams.height = originalHeight;
            }
        }

        super.onDraw(canvas);
    }
}
