/*
 * Spinner subclass built through its constructor or build. init_ swaps its own notifier in and
 * immediately restores the previous one, registering nothing in between. onFinishInflate notifies
 * that notifier at most once before the superclass method runs.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Spinner_ extends Spinner
    implements HasViews
{

    /**
     * Set on the first onFinishInflate, so later calls skip the notification.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Spinner_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself, since no layout inflater will when the view is created in
     * code.
     */
    public static Spinner build(Context context, AttributeSet attrs) {
        Spinner_ spinner = new Spinner_(context, attrs);
        spinner.onFinishInflate();
        return spinner;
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
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast to the type the caller expects; a mismatch fails with ClassCastException
     * where the result is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
