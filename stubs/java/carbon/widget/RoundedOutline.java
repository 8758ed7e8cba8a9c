// Part of the stand-in for Carbon's widgets (tk.zielony:carbon, not served here): the rounded
// corners of setCornerRadius, drawn as a rounded outline that clips the view and shapes its shadow.
package carbon.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

final class RoundedOutline extends ViewOutlineProvider {

    private final float radius;

    private RoundedOutline(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }

    /** A radius of 0 or less gives back the plain background outline. */
    static void apply(View view, float radius) {
        if (radius > 0) {
            view.setOutlineProvider(new RoundedOutline(radius));
            view.setClipToOutline(true);
        } else {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            view.setClipToOutline(false);
        }
        view.invalidateOutline();
    }
}
