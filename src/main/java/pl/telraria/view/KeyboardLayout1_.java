/*
 * Subclass of KeyboardLayout1 wired by AndroidAnnotations. The constructor injects dimensions and
 * singletons, and the first onFinishInflate fires onViewChanged, which calls setup. build is the
 * entry point: it constructs the view and finishes inflation at once, so the keyboard is laid out
 * and registered on the bus before it is returned.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.ScanModeManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardLayout1_ extends KeyboardLayout1
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyboardLayout1_(Context context, MwkKeyboardLayoutListener listener, boolean editable) {
        super(context, listener, editable);
        init_();
    }

    public static KeyboardLayout1 build(Context context, MwkKeyboardLayoutListener listener, boolean editable) {
        KeyboardLayout1_ instance = new KeyboardLayout1_(context, listener, editable);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes setup run only once, even if onFinishInflate is called again by the
        // framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes registerOnViewChangedListener attach to it.
        // The previous notifier is restored afterwards so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        // padding and space are read from dimension resources, in pixels.
        padding = resources_.getDimensionPixelSize(R.dimen.tab2);
        space = resources_.getDimensionPixelSize(R.dimen.zero);
        bus = EventBus_.getInstance_(getContext());
        scanModeManager = ScanModeManager_.getInstance_(getContext());
        toastUtils = ToastUtils_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after injection, so setup can use bus and the other fields.
        setup();
    }

}
