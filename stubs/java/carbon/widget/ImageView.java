// Stand-in for Carbon's ImageView (tk.zielony:carbon, not served here): the plain Android ImageView with
// in and out animations (None or Fade) and setTint.
package carbon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import carbon.animation.AnimUtils;

public class ImageView extends android.widget.ImageView {
    private final VisibilityAnimator visibilityAnimator = new VisibilityAnimator(this, super::setVisibility);

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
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

    /** Tints the image with one colour. */
    public void setTint(int color) {
        setImageTintList(ColorStateList.valueOf(color));
    }
}
