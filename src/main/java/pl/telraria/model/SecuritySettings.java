/*
 * Holds the optional PINs and the keep-display-on flag. Lombok supplies the setters, builder and
 * constructors, and Parceler serialises the fields.
 */
package pl.telraria.model;

import android.text.TextUtils;

import org.parceler.Parcel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Parcel
public class SecuritySettings {
    protected String editorPin;
    protected String settingsPin;
    protected String syncPin;
    protected String scanPin;
    protected Boolean keepDisplayOn;

    public String getEditorPin() {
        return editorPin;
    }

    public String getSettingsPin() {
        return settingsPin;
    }

    public String getSyncPin() {
        return syncPin;
    }

    public String getScanPin() {
        return scanPin;
    }

    /**
     * The has methods treat both null and the empty string as no PIN, via TextUtils.isEmpty.
     */
    public boolean hasEditorPin() {
        return !TextUtils.isEmpty(editorPin);
    }

    public boolean hasSettingsPin() {
        return !TextUtils.isEmpty(settingsPin);
    }

    public boolean hasSyncPin() {
        return !TextUtils.isEmpty(syncPin);
    }

    public boolean hasScanPin() {
        return !TextUtils.isEmpty(scanPin);
    }

    public Boolean getKeepDisplayOn() {
        // An unset keepDisplayOn defaults to true, the opposite of the false defaults in
        // ScanSettings.
        return keepDisplayOn == null ? true : keepDisplayOn;
    }
}
