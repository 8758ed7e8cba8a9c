/*
 * Hosts an on-screen keyboard inside a FrameLayout and acts as the listener for its key layout.
 * Key presses are transformed and posted on the shared event bus as AddText. Per-key hidden flags
 * are read from, and toggled in, the persisted keyboard settings. Text-change events from the edit
 * field drive autocomplete queries unless the keyboard is editable. The view listens on the bus
 * only while attached, and setup puts layout1 into the container after the container and
 * autocomplete views are bound.
 */
package pl.telraria.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import carbon.widget.FrameLayout;
import carbon.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.MainActivity;
import pl.telraria.manager.KeyboardAutoCompleteManager;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.ExtEditText;
import pl.telraria.view.KeyboardLayout;
import pl.telraria.view.KeyboardLayout1_;

import timber.log.Timber;

public class KeyboardFragment extends FrameLayout implements KeyboardLayout.MwkKeyboardLayoutListener {

    @Override
    public void onButtonClick(String key) {
        // Key text goes through strings.transformText before posting, so subscribers receive the
        // transformed form rather than the raw key.
        getBus().post(new AddText(strings.transformText(key)));
    }

    protected ToastUtils toastUtils;
    /**
     * Fixed at construction. When true, setup hides autocomplete and text-change events are
     * ignored.
     */
    private boolean editable;

    public EventBus getBus() {
        return bus;
    }

    protected EventBus bus;

    protected KeyboardAutoCompleteManager keyboardAutoCompleteManager;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration comes before the Settings check, so the view receives bus events in every
        // UI state; only the crash key and the Attached post are skipped in Settings.
        bus.register(this);
        // The cast requires the hosting context to be MainActivity; any other context throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.getCurrentUiState() == MainActivity.UiState.Settings) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey("uistate",
                mainActivity.getCurrentUiState().toString());
        bus.post(new Attached());

    }

    @Override
    protected void onDetachedFromWindow() {
        bus.unregister(this);
        // Unregistering first stops further TextChanged events from starting queries after the
        // results are cleared.
        keyboardAutoCompleteManager.clearResults();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    public KeyboardFragment(Context context, AttributeSet attrs, boolean editable) {
        super(context, attrs);
        this.editable = editable;
    }

    private KeyboardSettings getSettings() {
        return settingsManager.getKeyboardSettings();
    }

    private void setKeyboardSettings(KeyboardSettings settings) {
        // Applies the changed settings and then saves them, so the stored copy includes the
        // change.
        settingsManager.setSettings(settings, false);
        settingsManager.saveCurrentSettings();
    }

    /**
     * Flips the key's membership in the layout1 hidden set. With hidden keys {A}, toggleHide(A)
     * leaves {} and a second call restores {A}. Null or empty keys are ignored. The set returned
     * by getSettings is changed in place before it is saved.
     */
    @Override
    public void toggleHide(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        KeyboardSettings settings = getSettings();
        if (settings.getLayout1HiddenKeys().contains(key)) {
            toastUtils.dev("remove " + key);
            settings.getLayout1HiddenKeys().remove(key);
        } else {
            toastUtils.dev("add " + key);
            settings.getLayout1HiddenKeys().add(key);
        }
        setKeyboardSettings(settings);
    }

    protected SettingsManager settingsManager;

    public static class Attached {}

    /**
     * Inner class, so each event keeps a reference to the keyboard view that posted it.
     */
    public class AddText {
        private String text;

        public AddText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    protected Strings strings;

    @Override
    public boolean isHidden(String key) {
        // A null or empty key is never reported as hidden.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return getSettings().getLayout1HiddenKeys().contains(key);
    }


    protected ViewGroup keyboardContainer;

    protected View autocompleteView;

    @Subscribe
    public void onEvent(ExtEditText.TextChanged changed) {
        // In editable mode no autocomplete runs; otherwise the current text and cursor position go
        // to the autocomplete manager.
        if (isEditable()) {
            return;
        }
        Timber.i("focus on " + getActivity().getCurrentFocus());
        keyboardAutoCompleteManager.query(changed.getText(), changed.getCursorAt());
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Requires keyboardContainer and autocompleteView to be bound first. The editable flag is also
     * passed to the layout.
     */
    protected void setup() {
        setLayout(KeyboardLayout1_.build(getContext(), this, editable));
        if (isEditable()) {
            autocompleteView.setVisibility(View.GONE);
        }
    }

    private void setLayout(KeyboardLayout layout) {
        // Clearing first makes a repeated setup call replace the layout instead of stacking a
        // second one.
        getContainer().removeAllViews();
        getContainer().addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    protected ViewGroup getContainer() {
        return keyboardContainer;
    }
}
