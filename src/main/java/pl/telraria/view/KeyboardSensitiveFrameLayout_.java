/*
 * Subclass of KeyboardSensitiveFrameLayout with one constructor and one static build method for
 * each parent constructor. Each build constructs the view and calls onFinishInflate right away, so
 * the view can be made in code rather than inflated from XML. init_ only swaps its notifier in and
 * back out and registers no listener of this class on it.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyboardSensitiveFrameLayout_ extends KeyboardSensitiveFrameLayout
    implements HasViews
{

    /**
     * Guards the notification, so a later framework call to onFinishInflate does not repeat it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyboardSensitiveFrameLayout_(Context context) {
        super(context);
        // Every constructor ends with init_, so all four construction paths are set up the same
        // way.
        init_();
    }

    public KeyboardSensitiveFrameLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public KeyboardSensitiveFrameLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public KeyboardSensitiveFrameLayout_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Calls onFinishInflate directly, as inflation would, since a view made in code never gets
     * that call from the framework.
     */
    public static KeyboardSensitiveFrameLayout build(Context context) {
        KeyboardSensitiveFrameLayout_ instance = new KeyboardSensitiveFrameLayout_(context);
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
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores whichever notifier was active before, leaving the shared notifier state as it
        // was.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by view-change listeners; it searches this layout's children.
        return findViewById(id);
    }

    public static KeyboardSensitiveFrameLayout build(Context context, AttributeSet attrs) {
        KeyboardSensitiveFrameLayout_ instance = new KeyboardSensitiveFrameLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyboardSensitiveFrameLayout build(Context context, AttributeSet attrs, int defStyle) {
        KeyboardSensitiveFrameLayout_ instance = new KeyboardSensitiveFrameLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyboardSensitiveFrameLayout build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        KeyboardSensitiveFrameLayout_ instance = new KeyboardSensitiveFrameLayout_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

}
