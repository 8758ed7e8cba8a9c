/*
 * Inflates profiles_item into this view once, then binds name and active through the
 * androidannotations notifier. The constructor registers this view as its own listener. The first
 * onFinishInflate inflates the layout and fires the notifier, which runs onViewChanged to look up
 * the children.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;

public final class ProfileItemView_ extends ProfileItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ProfileItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation in code, this calls onFinishInflate by hand so that name and active are bound
     * before the view is returned.
     */
    public static ProfileItemView build(Context context, AttributeSet attrs) {
        ProfileItemView_ instance = new ProfileItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Keeps a second call from inflating the layout again and adding a duplicate set of
        // children.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.profiles_item, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in only while registering, so the listener lands on it,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        active = ((View) hasViews.internalFindViewById(R.id.active));
    }

}
