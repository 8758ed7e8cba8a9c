/*
 * Subclass that runs setup once the view is inflated. init_, called from the constructor, installs
 * this view's notifier for a moment, registers the view as its listener, and then restores the
 * previous notifier. The first onFinishInflate fires that notifier, and onViewChanged then calls
 * setup. build constructs an instance in code and calls onFinishInflate itself to get the same
 * result.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FixedImageView_
        extends FixedImageView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FixedImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FixedImageView build(Context context, AttributeSet attrs) {
        FixedImageView_ instance = new FixedImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded by alreadyInflated_, so a repeated onFinishInflate does not run setup twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setup();
    }
}
