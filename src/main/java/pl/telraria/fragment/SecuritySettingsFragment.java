/*
 * Settings screen for security options. setup loads the security settings from the settings
 * manager and makes this fragment the adapter's listener. onSettingsChanged hands those settings
 * back to the manager and saves them, and onDestroy unregisters the adapter before the parent's
 * teardown.
 */
package pl.telraria.fragment;

import pl.telraria.adapter.SecuritySettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.SecuritySettings;

public class SecuritySettingsFragment extends SubSettingsFragment implements SecuritySettingsAdapter.SecuritySettingsListener {

    protected SecuritySettingsAdapter adapter;

    protected SecuritySettings settings;

    protected SettingsManager settingsManager;

    @Override
    public SecuritySettingsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public SecuritySettings getSettings() {
        return settings;
    }

    protected void setup() {
        settings = settingsManager.getSecuritySettings();
        adapter.setListener(this);
    }

    @Override
    public void onSettingsChanged() {
        // setSettings runs first, so the following save covers the settings object this fragment
        // holds.
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }

    @Override
    public void onDestroy() {
        // The adapter registers once, when it is injected, so it stays registered until the end.
        adapter.unregister();
        super.onDestroy();
    }
}
