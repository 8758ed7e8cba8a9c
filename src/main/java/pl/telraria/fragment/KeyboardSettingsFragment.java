package pl.telraria.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import carbon.widget.ImageView;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.KeyboardSettings;
import pl.telraria.utils.ToastUtils;

/**
 * Keyboard settings page. The checkbox turns the keyboard on or off; below it an editable keyboard
 * hides or shows keys on touch, and that keyboard saves its own changes.
 */
public class KeyboardSettingsFragment extends BaseFragment {

    protected CheckBox enabled;
    protected ImageView info;
    protected ViewGroup layoutContainer;
    protected Toolbar toolbar;

    protected String title;

    protected ToastUtils toastUtils;
    protected ToastUtils toastUtils4ListAdapter;
    protected SettingsManager settingsManager;

    protected KeyboardSettings settings;

    protected void setup() {
        // Settings restored from saved state take precedence over the manager's copy.
        if (settings == null) {
            settings = settingsManager.getKeyboardSettings();
        }
        info.setOnClickListener(v -> getMainActivity().showSimpleHelp(getString(R.string.keyboard_settings_info)));
        layoutContainer.removeAllViews();
        layoutContainer.addView(KeyboardFragment_.build(getActivity(), null, true));
        update();
    }

    protected void setupToolbar() {
        // Big layouts and fragments with no title get no toolbar, as on the other settings pages.
        if (isBig() || title == null) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
    }

    protected void update() {
        // The listener is detached while the box is set, so showing a value does not save it.
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(settings.isVisible());
        enabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settings.setVisible(isChecked);
            settingsManager.setSettings(settings, false);
            settingsManager.saveCurrentSettings();
        });
    }

    /**
     * The editable keyboard saves hidden keys straight through the manager, so the copy here is
     * reloaded on every change; saving the checkbox then keeps those keys.
     */
    @Subscribe
    public void onEvent(SettingsManager.KeyboardSettingsChanged e) {
        settings = settingsManager.getKeyboardSettings();
        update();
    }
}
