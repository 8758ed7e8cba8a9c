// Stand-in for Carbon's LinearLayout (tk.zielony:carbon, not served here): the plain Android LinearLayout with
// in and out animations (None or Fade).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

import carbon.animation.AnimUtils;

public class LinearLayout extends android.widget.LinearLayout {
    private final VisibilityAnimator visibilityAnimator = new VisibilityAnimator(this, super::setVisibility);

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
