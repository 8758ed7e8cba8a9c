/*
 * Pairs a profile name with its Settings; getSettings creates and stores an empty Settings on
 * first access, so changes made to the returned object persist.
 */
package pl.telraria.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import pl.telraria.utils.ToStringHelper;

@Builder
@Getter
@Setter
public class SettingsProfile {
    private String name;
    private Settings settings;

    public SettingsProfile() {

    }

    public SettingsProfile(String name, Settings settings) {
        this.name = name;
        this.settings = settings;
    }

    public Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    @Override
    public String toString() {
        return ToStringHelper.toJson(this);
    }
}
