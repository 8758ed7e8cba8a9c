/*
 * Binds the annotated fields of the home button view. The constructor injects the Strings instance
 * and registers this view for view-change callbacks. The first onFinishInflate then inflates
 * R.layout.symbol into the view and fires the notifier, which makes onViewChanged look up the
 * children and attach the click handler. build is the entry point for creating the view from code,
 * because it calls onFinishInflate itself; setup should run only after that.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.Strings_;

public final class HomeButtonView_ extends HomeButtonView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is reached both from build
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public HomeButtonView_(Context context, AttributeSet attrs, HomeButtonListener symbolListener) {
        super(context, attrs, symbolListener);
        init_();
    }

    public static HomeButtonView build(Context context, AttributeSet attrs, HomeButtonListener symbolListener) {
        HomeButtonView_ instance = new HomeButtonView_(context, attrs, symbolListener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.symbol, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, so the listener lands on this
        // instance's notifier, then restores the previous one so other views under construction
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        strings = Strings_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type only fails where the caller assigns the
        // result.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topText = (TextView) hasViews.internalFindViewById(R.id.top_text);
        bottomText = (TextView) hasViews.internalFindViewById(R.id.bottom_text);
        image = (ImageView) hasViews.internalFindViewById(carbon.R.id.image);
        View view_button = hasViews.internalFindViewById(carbon.R.id.button);
        // If the layout has no button, no click handler is attached and button() is never reached.
        if (view_button != null) {
            view_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeButtonView_.this.button();
                }
            });
        }
    }

}
