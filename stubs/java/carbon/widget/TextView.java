// Stand-in for Carbon's TextView (tk.zielony:carbon, not served here): the plain Android TextView with
// setCornerRadius.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rounds the corners of the view (its outline, clip and shadow). */
    public void setCornerRadius(float cornerRadius) {
        RoundedOutline.apply(this, cornerRadius);
    }
}
