/*
 * Drives the dialog settings screen. setup loads the current DialogSettings from SettingsManager
 * and registers this fragment as the adapter's listener. Each change the adapter reports is
 * applied to the manager and saved at once.
 */
package pl.telraria.fragment;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.adapter.DialogSettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.DialogSettings;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class DialogSettingsFragment extends SubSettingsFragment implements DialogSettingsAdapter.DialogSettingsListener {
    protected SettingsManager settingsManager;

    protected DialogSettings settings;

    protected DialogSettingsAdapter adapter;

    @Override
    public DialogSettingsAdapter getAdapter() {
        return adapter;
    }

    /**
     * Needs the managers and adapter already injected, and replaces any settings value held before
     * it runs.
     */
    protected void setup() {
        settings = settingsManager.getDialogSettings();
        Timber.d("dialog settings " + ToStringHelper.toJson(settings));
        adapter.setDialogSettingsListener(this);
    }

    @Override
    public DialogSettings getSettings() {
        return settings;
    }

    @Subscribe
    public void onEvent(DialogHandlingActivity.OnImageSelected event) {
        toastUtils.dev("image selected " + event);
    }

    /**
     * Settings are applied to the manager first and then persisted, so the saved copy matches the
     * live one.
     */
    @Override
    public void onSettingsChanged() {
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }

    @Override
    public void onDestroy() {
        // The adapter is unregistered before the base teardown so it stops calling back into this
        // fragment.
        adapter.unregister();
        super.onDestroy();
    }
}
