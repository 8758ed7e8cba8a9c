/*
 * Helpers shared by the fixed-ratio views. getRatio reads the ratio from XML attributes, and
 * measure turns the incoming measure specs into exact specs that keep that ratio.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import pl.telraria.app.R;

public abstract class FixedRatioLayout {
    static float getRatio(Context context, AttributeSet attrs, float ratio) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
        if (a != null) {
            // Index 0 is the first attribute of the FixedRatioLayout styleable. When that
            // attribute is absent, the passed-in default is kept.
            ratio = a.getFloat(0, ratio);
            a.recycle();
        }
        return ratio;
    }

    static Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec, float ratio) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Width wins whenever it is known. Width 300 with ratio 1.5 gives height 200, and width 0
        // with height 200 gives width 300. Spec modes are ignored.
        if (width > 0)
            height = (int) (width / ratio);
        else
            width = (int) (height * ratio);

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        return new Pair<>(widthMeasureSpec, heightMeasureSpec);
    }
}
