/*
 * Shows the grammar settings in the sub-settings list and acts as the adapter's listener. setup
 * loads the current settings from the settings manager once the views are bound, and each change
 * the adapter reports is handed back to the manager and saved.
 */
package pl.telraria.fragment;

import androidx.annotation.NonNull;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;

import pl.telraria.adapter.GrammarSettingsAdapter;
import pl.telraria.manager.SettingsManager;
import pl.telraria.model.GrammarSettings;

public class GrammarSettingsFragment extends SubSettingsFragment  implements GrammarSettingsAdapter.GrammarSettingsListener {
    @Bean
    protected GrammarSettingsAdapter adapter;
    protected GrammarSettings settings;

    @Bean
    protected SettingsManager settingsManager;

    @NonNull
    @Override
    public GrammarSettingsAdapter getAdapter() {
        return adapter;
    }

    @NonNull
    @Override
    public GrammarSettings getSettings() {
        return settings;
    }

    @AfterViews
    protected void setup() {
        settings = settingsManager.getGrammarSettings();
        adapter.setListener(this);
    }

    @Override
    public void onSettingsChanged() {
        settingsManager.setSettings(getSettings(), false);
        settingsManager.saveCurrentSettings();
    }
}
