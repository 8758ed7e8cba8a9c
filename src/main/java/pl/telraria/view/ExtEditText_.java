/*
 * Subclass of ExtEditText that supplies its event bus. The constructor runs init_, which installs
 * this view's own notifier, fetches the bus from EventBus_ for the view's context, and then
 * restores the previous notifier. Because this happens in the constructor, bus is ready before
 * onAttachedToWindow registers the view on it. build creates an instance in code and calls
 * onFinishInflate itself, as inflation would.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class ExtEditText_
        extends ExtEditText
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExtEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ExtEditText build(Context context, AttributeSet attrs) {
        ExtEditText_ instance = new ExtEditText_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the notifier fire only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bus = EventBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
