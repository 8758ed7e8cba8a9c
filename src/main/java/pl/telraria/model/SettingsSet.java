/*
 * Holds the list of settings profiles plus the index of the selected one; the index is a plain
 * int, defaults to 0 and is not checked against the list size.
 */
package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import pl.telraria.utils.ToStringHelper;

@Builder
@Getter
@Setter
public class SettingsSet {

    @Singular
    private List<SettingsProfile> settingsProfiles;
    private int selectedSettingsIndex;

    public SettingsSet() {

    }

    public SettingsSet(List<SettingsProfile> settingsProfiles, int selectedSettingsIndex) {
        this.settingsProfiles = settingsProfiles;
        this.selectedSettingsIndex = selectedSettingsIndex;
    }

    public List<SettingsProfile> getSettingsProfiles() {
        if (settingsProfiles == null) {
            settingsProfiles = Lists.newArrayList();
        }
        return settingsProfiles;
    }

    @Override
    public String toString() {
        return ToStringHelper.toJson(this);
    }

}
