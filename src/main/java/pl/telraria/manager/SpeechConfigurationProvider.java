/*
 * Exposes the current speech settings by reading SettingsManager on every getter call. It also
 * turns SettingsManager's SpeechSettingsChanged event into its own Changed event on the bus. setup
 * runs after injection, when the bus exists, and registers this object.
 */
package pl.telraria.manager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.SpeechSettings;
import pl.telraria.utils.EventBus;

@EBean
public class SpeechConfigurationProvider {

    @Bean
    protected SettingsManager settingsManager;

    @Bean
    protected EventBus bus;

    /**
     * Read on every getter call, so the values follow the latest settings without any cache.
     */
    private SpeechSettings getSettings() {
        return settingsManager.getSpeechSettings();
    }

    public float getInitVolume() {
        return getSettings().getVolume();
    }

    public int getClickSound() {
        return getSettings().getSound();
    }

    public boolean getVibration() {
        return getSettings().getVibrate();
    }

    public float getTempo() {
        return getSettings().getTempo();
    }

    public float getPause() {
        return getSettings().getPause();
    }

    public boolean getPauseWord() {
        return getSettings().getPauseWord();
    }

    @AfterInject
    protected void setup() {
        bus.register(this);
    }

    @Subscribe
    public void onEvent(SettingsManager.SpeechSettingsChanged event) {
        notifyChanged();
    }

    private void notifyChanged() {
        bus.post(new Changed());
    }

    /**
     * Carries no data; the new values are read through the getters.
     */
    public class Changed {
    }
}
