/*
 * FrameLayout that infers from each measure pass whether a soft keyboard has appeared. A proposed
 * height smaller than the current one is reported as shown, a larger one as hidden, and equal
 * heights report nothing. The listener is optional; with none set, measuring behaves as in the
 * parent.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import carbon.widget.FrameLayout;

/**
 * A FrameLayout for reacting on keyboard show and hide listener.
 */
public class KeyboardSensitiveFrameLayout extends FrameLayout {

    private OnKeyboardShowHideListener listener;

    public void setListener(OnKeyboardShowHideListener listener) {
        this.listener = listener;
    }

    public KeyboardSensitiveFrameLayout(Context context) {
        super(context);
    }

    public KeyboardSensitiveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardSensitiveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardSensitiveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout getHeight() is 0, so a first nonzero measure reports hidden. For
        // example, a current height of 1800 with a proposed 1100 reports true.
        if (listener != null) {
            int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            int actualHeight = getHeight();
            if (actualHeight != proposedheight) {
                // Keyboard is shown
                if (actualHeight > proposedheight) {
                    listener.onKeyboardShowHide(true);
                    // Keyboard is hidden
                } else {
                    listener.onKeyboardShowHide(false);
                }
            }
        }
        // The parent measure runs in every case, after the listener call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives true when the layout shrank and false when it grew.
     */
    public interface OnKeyboardShowHideListener {
        void onKeyboardShowHide(boolean isShowing);
    }
}
