/*
 * Prepares KeyboardFragment for construction in code. The constructor injects the bus, strings,
 * settings, toast and autocomplete helpers. build() then calls onFinishInflate, which inflates the
 * keyboard layout into this view once and notifies onViewChanged to bind the container and
 * autocomplete views and run setup.
 */
package pl.telraria.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.KeyboardAutoCompleteManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardFragment_ extends KeyboardFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyboardFragment_(Context context, AttributeSet attrs, boolean editable) {
        super(context, attrs, editable);
        init_();
    }

    public static KeyboardFragment build(Context context, AttributeSet attrs, boolean editable) {
        KeyboardFragment_ instance = new KeyboardFragment_(context, attrs, editable);
        // Called directly because a view constructed in code gets no onFinishInflate from an
        // inflater; without this call the keyboard layout would never be inflated.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.keyboard, this);
            // Notifies after inflating into this view, so the lookups in onViewChanged find the
            // layout's children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is registered while this view's own notifier is current, so the
        // notifyViewChanged in onFinishInflate reaches this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = EventBus_.getInstance_(getContext());
        strings = Strings_.getInstance_(getContext());
        settingsManager = SettingsManager_.getInstance_(getContext());
        toastUtils = ToastUtils_.getInstance_(getContext());
        // Every helper is assigned in the constructor, before inflation, so setup and the layout
        // can use them.
        keyboardAutoCompleteManager = KeyboardAutoCompleteManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        keyboardContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.keyboard_container));
        autocompleteView = hasViews.internalFindViewById(R.id.autocomplete_view);
        setup();
    }

}
