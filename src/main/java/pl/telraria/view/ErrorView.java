/*
 * A frame holding one error line. setText shows the message, or hides the text view when it is
 * null or empty, and clear is setText(null). errorText is bound by ErrorView_ after inflation;
 * before that, these methods throw NullPointerException.
 */
package pl.telraria.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ErrorView extends FrameLayout {

    protected TextView errorText;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        setText(null);
    }

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(text);
        }
    }

    /**
     * Hiding does not reset the text, so after clear this still returns the last message shown.
     */
    public String getText() {
        return errorText.getText().toString();
    }

}
