// Stand-in for Carbon's FrameLayout (tk.zielony:carbon, not served here): the plain Android FrameLayout with
// in and out animations (None or Fade), setVisibilityImmediate and setCornerRadius.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

import carbon.animation.AnimUtils;

public class FrameLayout extends android.widget.FrameLayout {
    private final VisibilityAnimator visibilityAnimator = new VisibilityAnimator(this, super::setVisibility);

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Sets how the view appears when it is made visible. */
    public void setInAnimation(AnimUtils.Style style) {
        visibilityAnimator.setInStyle(style);
    }

    /** Sets how the view disappears when it is made invisible or gone. */
    public void setOutAnimation(AnimUtils.Style style) {
        visibilityAnimator.setOutStyle(style);
    }

    @Override
    public void setVisibility(int visibility) {
        // Called from the super constructor before the animator exists.
        if (visibilityAnimator == null) {
            super.setVisibility(visibility);
        } else {
            visibilityAnimator.setVisibility(visibility);
        }
    }

    /** Changes the visibility at once, stopping any running fade. */
    public void setVisibilityImmediate(int visibility) {
        visibilityAnimator.setImmediate(visibility);
    }

    /** Rounds the corners of the view (its outline, clip and shadow). */
    public void setCornerRadius(float cornerRadius) {
        RoundedOutline.apply(this, cornerRadius);
    }
}
