/*
 * Settings screen for scan options. setup reads the current scan settings from the settings
 * manager, logs them as JSON and registers this fragment as the adapter's listener. Each
 * onSettingsChanged callback hands the same settings object back to the manager and saves it.
 */
package pl.telraria.fragment;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.ScanSettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.ScanSettings;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class ScanSettingsFragment extends SubSettingsFragment implements ScanSettingsAdapter.ScanSettingsListener {

    protected ScanSettingsAdapter adapter;

    protected ScanSettings settings;

    protected SettingsManager settingsManager;

    @Override
    public ScanSettingsAdapter getAdapter() {
        return adapter;
    }

    protected void setup() {
        settings = settingsManager.getScanSettings();
        Timber.d("scan settings " + ToStringHelper.toJson(settings));
        adapter.setDialogSettingsListener(this);
    }

    @Override
    public ScanSettings getSettings() {
        return settings;
    }

    @Override
    public void onSettingsChanged() {
        // setSettings runs before saveCurrentSettings, so the save covers the object just handed
        // over.
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }

    @Subscribe
    public void onEvent(SettingsManager.SettingsChanged changed) {
        toastUtils.dev("changed");
    }
}
