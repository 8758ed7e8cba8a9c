// Part of the stand-in for Carbon's widgets (tk.zielony:carbon, not served here): the in and out
// animations that carbon widgets run when their visibility changes.
package carbon.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import carbon.animation.AnimUtils;

/**
 * With Style.None a visibility change is applied at once. With Style.Fade showing fades the alpha
 * up from 0 and hiding fades it down to 0, applies the new visibility and puts the alpha back.
 */
final class VisibilityAnimator {

    /** Calls the plain Android setVisibility of the widget. */
    interface Setter {
        void setVisibility(int visibility);
    }

    private final View view;
    private final Setter setter;
    private AnimUtils.Style inStyle = AnimUtils.Style.None;
    private AnimUtils.Style outStyle = AnimUtils.Style.None;
    private ObjectAnimator animator;
    private boolean fadingOut;
    private int pendingVisibility;
    /** The alpha the view has when no fade runs. */
    private float restAlpha = 1f;

    VisibilityAnimator(View view, Setter setter) {
        this.view = view;
        this.setter = setter;
    }

    void setInStyle(AnimUtils.Style style) {
        inStyle = style;
    }

    void setOutStyle(AnimUtils.Style style) {
        outStyle = style;
    }

    void setVisibility(int visibility) {
        boolean shown = view.getVisibility() == View.VISIBLE;
        if (visibility == View.VISIBLE) {
            if (inStyle == AnimUtils.Style.Fade && (!shown || fadingOut)) {
                float from = fadingOut ? view.getAlpha() : 0f;
                if (animator == null) {
                    restAlpha = view.getAlpha();
                }
                stop();
                view.setAlpha(from);
                setter.setVisibility(View.VISIBLE);
                fade(restAlpha, null);
                return;
            }
            if (shown && animator != null) {
                // Already fading in.
                return;
            }
        } else if (outStyle == AnimUtils.Style.Fade && shown) {
            pendingVisibility = visibility;
            if (fadingOut) {
                return;
            }
            if (animator == null) {
                restAlpha = view.getAlpha();
            }
            stop();
            fadingOut = true;
            fade(0f, () -> {
                fadingOut = false;
                setter.setVisibility(pendingVisibility);
                view.setAlpha(restAlpha);
            });
            return;
        }
        setImmediate(visibility);
    }

    void setImmediate(int visibility) {
        if (animator != null) {
            stop();
            view.setAlpha(restAlpha);
        }
        setter.setVisibility(visibility);
    }

    private void fade(float to, Runnable onEnd) {
        final ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, to);
        fade.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        fade.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == fade) {
                    animator = null;
                }
                if (!canceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator = fade;
        fade.start();
    }

    private void stop() {
        fadingOut = false;
        if (animator != null) {
            ObjectAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }
}
