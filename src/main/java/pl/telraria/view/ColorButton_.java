/*
 * Completes ColorButton with AndroidAnnotations view wiring: the constructor loads elevation and
 * registers for a view-changed callback, and the first onFinishInflate fires that callback, which
 * runs setup.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;

public final class ColorButton_ extends ColorButton implements HasViews, OnViewChangedListener {

    /**
     * Makes the notifier fire only once, even if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ColorButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ColorButton build(Context context, AttributeSet attrs) {
        ColorButton_ instance = new ColorButton_(context, attrs);
        // Views created in code get no inflater callback, so build runs onFinishInflate itself.
        instance.onFinishInflate();
        return instance;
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
        // Swaps the library's current notifier so registration attaches to this instance's
        // notifier, then restores the previous one so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        elevation = getContext().getResources().getDimensionPixelSize(R.dimen.tab2);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setup();
    }
}
