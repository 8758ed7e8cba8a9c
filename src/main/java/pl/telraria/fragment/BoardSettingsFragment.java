/*
 * Shows the board settings through an adapter and writes every edit back to the settings manager.
 * setup reads the current board settings and registers this fragment as the adapter's listener, so
 * the adapter edits the same object that getSettings returns. Each onSettingsChanged callback
 * pushes that object into the manager and then saves it. onDestroy unregisters the adapter before
 * the normal teardown.
 */
package pl.telraria.fragment;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.BoardSettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.BoardSettings;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class BoardSettingsFragment extends SubSettingsFragment implements BoardSettingsAdapter.BoardSettingsListener {

    protected BoardSettingsAdapter adapter;
    protected SettingsManager settingsManager;
    protected BoardSettings settings;


    @Override
    public BoardSettingsAdapter getAdapter() {
        return adapter;
    }

    protected void setup() {
        settings = settingsManager.getBoardSettings();
        Timber.d("scan settings " + ToStringHelper.toJson(settings));
        adapter.setBoardSettingsListener(this);
    }

    @Override
    public BoardSettings getSettings() {
        return settings;
    }

    @Override
    public void onSettingsChanged() {
        // The edited object goes into the manager first, so saveCurrentSettings stores the values
        // the user just changed.
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }

    @Subscribe
    public void onEvent(SettingsManager.SettingsChanged e) {
        toastUtils.dev("changed");
    }

    @Override
    public void onDestroy() {
        adapter.unregister();
        super.onDestroy();
    }
}
