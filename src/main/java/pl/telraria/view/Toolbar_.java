/*
 * Supplies Toolbar with its Strings helper and triggers its setup. The constructor assigns strings
 * and registers this toolbar on its own notifier. onFinishInflate then fires that notifier once,
 * which calls onViewChanged and so setup, adding the navigation icon. No layout is inflated here,
 * so the flag only keeps setup from running twice.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.Strings_;

public final class Toolbar_
    extends Toolbar
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_
        = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public Toolbar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself, so a toolbar created in code gets its navigation icon
     * immediately.
     */
    public static Toolbar build(Context context, AttributeSet attrs) {
        Toolbar_ toolbar_ = new Toolbar_(context, attrs);
        toolbar_.onFinishInflate();
        return toolbar_;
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
        // Swapping notifiers makes the registration below apply to this toolbar's own notifier.
        // The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier
            = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        strings = Strings_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setup();
    }

}
