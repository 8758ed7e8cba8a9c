package pl.telraria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import pl.telraria.AppStart;
import pl.telraria.model.ScanSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * Saving merges the new settings into the stored JSON (GsonTools, PREFER_SECOND_OBJ): inside
     * the nested scan object a value set in both takes the new one, and one left null in the new
     * settings keeps the stored one.
     */
    @Test
    public void savingMergesNestedSettingsWithTheNewValuesWinning() throws Exception {
        ProfileManager profiles = ProfileManager_.getInstance_(AppStart.app());
        SettingsManager settings = SettingsManager_.getInstance_(AppStart.app());
        // A profile of its own: the managers are process-wide singletons.
        profiles.setCurrentProfile("merge" + System.nanoTime());
        ScanSettings scan = settings.getScanSettings();
        scan.setScanTempo(700);
        scan.setEnabled(true);
        settings.setSettings(scan);
        settings.saveCurrentSettings();

        scan = settings.getScanSettings();
        scan.setScanTempo(null);
        scan.setEnabled(false);
        settings.setSettings(scan);
        settings.saveCurrentSettings();

        JsonObject saved = JsonParser.parseString(FileUtils.readFileToString(profiles.getSettingsFile(),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("settingsProfiles").get(0)
                .getAsJsonObject().getAsJsonObject("settings").getAsJsonObject("scan");
        assertEquals(700, saved.get("scanTempo").getAsInt());
        assertFalse(saved.get("enabled").getAsBoolean());
        assertEquals(700, settings.getScanSettings().getScanTempo());
    }
}
