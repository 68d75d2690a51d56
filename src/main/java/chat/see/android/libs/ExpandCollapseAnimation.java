/*
 * Animates a view's top margin inside a LinearLayout, reapplying its layout params on each frame
 * so the parent lays the view out again.
 */
package chat.see.android.libs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
    private final View mContentContainer;
    private final int mStartMargin;
    private int mAnimationDuration;
    private final int mNewTopMargin;
    LinearLayout.LayoutParams  lp;

    public ExpandCollapseAnimation(View v, int newTopMargin) {
        mContentContainer = v;
        mNewTopMargin = newTopMargin;
        // The view's params must be LinearLayout.LayoutParams or this cast throws.
        lp = (LinearLayout.LayoutParams) mContentContainer.getLayoutParams();
        mStartMargin = lp.topMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // newTopMargin is an offset from the start, not the final margin: start 10 with offset -50
        // gives 10 - 25 = -15 at time 0.5 and -40 at the end.
        lp.topMargin = (int) (mStartMargin + (mNewTopMargin) * interpolatedTime);
        mContentContainer.setLayoutParams(lp);
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setAnimationDuration(int animationDuration) {
        this.mAnimationDuration = animationDuration;
    }

}
