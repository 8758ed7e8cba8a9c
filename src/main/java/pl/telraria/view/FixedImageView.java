/*
 * Carbon ImageView held to a width-to-height ratio. The ratio is read from the FixedRatioLayout
 * styled attribute and defaults to 1. onMeasure passes the exact specs from
 * FixedRatioLayout.measure. It has no setRatio. setup turns off Carbon's in and out animations.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;

public class FixedImageView extends ImageView {
    protected float ratio = 1;

    public FixedImageView(Context context, AttributeSet attrs) {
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
}
