/*
 * Speech settings screen. setup loads SpeechSettings from settingsManager, logs them as JSON and
 * registers this fragment as the adapter's listener. When the adapter reports a change, the
 * settings are written back and saved. A SettingsChanged event only shows a developer toast.
 */
package pl.telraria.fragment;

import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.SpeechSettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.SpeechSettings;
import pl.telraria.utils.ToStringHelper;

import timber.log.Timber;

public class SpeechSettingsFragment
        extends SubSettingsFragment
        implements SpeechSettingsAdapter.SpeechSettingsListener {

    protected SpeechSettings settings;

    protected SpeechSettingsAdapter adapter;

    protected SettingsManager settingsManager;

    @Override
    public SpeechSettingsAdapter getAdapter() {
        return adapter;
    }

    protected void setup() {
        // This fragment holds the fetched object, and getSettings hands out that same reference.
        settings = settingsManager.getSpeechSettings();
        Timber.d("speech settings " + ToStringHelper.toJson(settings));
        adapter.setListener(this);
    }

    @Override
    public SpeechSettings getSettings() {
        return settings;
    }

    @Override
    public void onSettingsChanged() {
        // The settings are set first and then saved, so saveCurrentSettings sees the updated
        // values.
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }

    /**
     * Receives SettingsManager.SettingsChanged from a greenrobot EventBus registration, which must
     * be made elsewhere for this method to fire.
     */
    @Subscribe
    public void onEvent(SettingsManager.SettingsChanged event) {
        toastUtils.dev("changed");
    }
}
