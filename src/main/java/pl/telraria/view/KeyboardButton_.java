/*
 * Builds a KeyboardButton with its dependencies and layout wired in. The constructor fills the
 * dimension fields and the Strings, SettingsManager and ToastUtils instances. onFinishInflate then
 * inflates R.layout.keyboard_key into the button, and the notifier calls onViewChanged, which
 * binds the child views and runs setup.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import carbon.widget.ImageView;
import carbon.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class KeyboardButton_
    extends KeyboardButton
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes a second onFinishInflate call skip adding the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyboardButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For buttons made in code no XML inflation runs, so onFinishInflate is called here to inflate
     * and bind the views before the button is returned.
     */
    public static KeyboardButton build(Context context, AttributeSet attrs) {
        KeyboardButton_ instance = new KeyboardButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.keyboard_key, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This button's notifier is made current while the listener is registered, and the
        // previous one is restored at the end, so other views' notifiers are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cornerRadius = resources_.getDimensionPixelSize(R.dimen.corner_radius);
        elevation = resources_.getDimensionPixelSize(R.dimen.key_elevation);
        viewPadding = resources_.getDimensionPixelSize(R.dimen.key_padding);
        strings = Strings_.getInstance_(getContext());
        settingsManager = SettingsManager_.getInstance_(getContext());
        toastUtils = ToastUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs after inflation; text, image and keyScanCover are null until then, and setup needs
     * them.
     */
    public void onViewChanged(HasViews hasViews) {
        text = ((TextView) hasViews.internalFindViewById(carbon.R.id.text));
        image = ((ImageView) hasViews.internalFindViewById(carbon.R.id.image));
        keyScanCover = hasViews.internalFindViewById(R.id.key_scan_cover);
        setup();
    }

}
