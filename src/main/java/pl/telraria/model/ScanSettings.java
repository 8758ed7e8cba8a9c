/*
 * Holds scan preferences as nullable wrappers, and its getters supply defaults so unset fields
 * read as false, zero or a computed tempo. Lombok adds the setters, builder and constructors, and
 * Parceler serialises the raw fields.
 */
package pl.telraria.model;

import org.parceler.Parcel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Parcel
public class ScanSettings {

    public static int SCAN_TEMP_SCALE_MIN = 350;
    public static int SCAN_TEMP_SCALE_MAX = 20_000;

    protected Boolean voiceScan;
    protected Integer type;
    /**
     * Lombok makes no getter for this field; isEnabled below reads it with a false default
     * instead.
     */
    @Getter(AccessLevel.NONE)
    protected Boolean enabled;
    protected Boolean reverse;
    protected Boolean dialogFirst;
    protected Boolean scanSounds;
    protected Boolean grammarScan;
    Integer scanTempo;

    public Boolean getVoiceScan() {
        return voiceScan == null ? false : voiceScan;
    }

    public Boolean getReverse() {
        return reverse == null ? false : reverse;
    }

    public Boolean getDialogFirst() {
        return dialogFirst == null ? false : dialogFirst;
    }

    public Integer getType() {
        return type == null ? 0 : type;
    }

    public Boolean isEnabled() {
        return enabled == null ? false : enabled;
    }

    public int getScanTempo() {
        // The default is computed from the current scale bounds on each call: (20000 + 350) / 7 =
        // 2907 with integer division.
        return scanTempo == null ? (SCAN_TEMP_SCALE_MAX + SCAN_TEMP_SCALE_MIN) / 7 : scanTempo;
    }

    public Boolean getScanSounds() {
        return scanSounds == null ? false : scanSounds;
    }

    public Boolean getGrammarScan() {
        return grammarScan == null ? false : grammarScan;
    }
}
