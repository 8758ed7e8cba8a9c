/*
 * Fills in the resource fields and touch wiring of ScannableRecyclerView through the
 * AndroidAnnotations view notifier. The constructor loads padding, the highlight drawable and the
 * decorator, then calls setup while its own notifier is installed, and restores the previous
 * notifier afterwards. onFinishInflate then notifies at most once, which attaches a touch listener
 * that delegates to touch.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;

public final class ScannableRecyclerView_ extends ScannableRecyclerView implements HasViews, OnViewChangedListener
{

    /**
     * Keeps listeners from being notified twice when onFinishInflate runs more than once, for
     * example through build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ScannableRecyclerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }


    /**
     * For creating the view in code; it calls onFinishInflate itself so the touch wiring still
     * happens.
     */
    public static ScannableRecyclerView build(Context context, AttributeSet attrs) {
        ScannableRecyclerView_ scannableRecyclerView_ = new ScannableRecyclerView_(context, attrs);
        scannableRecyclerView_.onFinishInflate();
        return scannableRecyclerView_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped so registerOnViewChangedListener attaches this view to
        // its own notifier; the previous one is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        padding = resources_.getDimensionPixelSize(R.dimen.tab2);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.scan_selected_group);
        symbolDecorator = ScanSymbolDecorator_.getInstance_(getContext(), null);
        // Runs only after padding, drawable and symbolDecorator are assigned, because setup uses
        // the decorator.
        setup();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public < T extends View > T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * findViewById also matches this view itself when its id is recycler_view; if no match is
     * found, no touch listener is set.
     */
    public void onViewChanged(HasViews hasViews) {
        View view_recycler_view = hasViews.internalFindViewById(R.id.recycler_view);
        if (view_recycler_view!= null) {
            view_recycler_view.setOnTouchListener(new View.OnTouchListener() {


                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return touch(view, motionEvent);
                }

            }
            );
        }
    }

}
