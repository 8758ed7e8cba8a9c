/*
 * Carbon FrameLayout that keeps a width-to-height ratio. The ratio is read at construction from
 * the FixedRatioLayout styled attribute and defaults to 1. onMeasure enforces it by passing the
 * exact specs built by FixedRatioLayout.measure. setup turns off Carbon's in and out animations.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import carbon.animation.AnimUtils;
import carbon.widget.FrameLayout;

public class FixedFrameLayout extends FrameLayout implements FixedProportionsView {
    protected float ratio = 1;

    public FixedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = FixedRatioLayout.getRatio(context, attrs, ratio);
    }

    public float getRatio() {
        return ratio;
    }

    protected void setup() {
        setOutAnimation(AnimUtils.Style.None);
        setInAnimation(AnimUtils.Style.None);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Pair<Integer, Integer> res = FixedRatioLayout.measure(widthMeasureSpec, heightMeasureSpec, ratio);
        super.onMeasure(res.first, res.second);
    }

    public void setRatio(float ratio) {
        // Changes smaller than 0.0001 are ignored, so no extra relayout is requested.
        if (Math.abs(this.ratio - ratio) < 0.0001) return;
        this.ratio = ratio;
        requestLayout();
    }
}
