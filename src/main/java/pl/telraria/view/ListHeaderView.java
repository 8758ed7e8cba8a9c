package pl.telraria.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A list header with a text.
 */
public class ListHeaderView extends FrameLayout {

    protected TextView text;

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Similar to the {@link #setText(String)} but with parameter as resource id.
     *
     * @param resId the resource id for the new text
     */
    public void setText(int resId) {
        // Same rule as setText(String): an empty resolved string hides the view.
        setText(getResources().getString(resId));
    }

    /**
     * Sets a new text, hiding the text view when it is empty.
     *
     * @param newText the new text
     */
    public void setText(String newText) {
        // Null or empty hides the view but leaves the old text in it. This needs text to be bound,
        // which happens only after inflation.
        if (TextUtils.isEmpty(newText)) {
            text.setVisibility(GONE);
        } else {
            text.setVisibility(VISIBLE);
            text.setText(newText);
        }
    }
}
