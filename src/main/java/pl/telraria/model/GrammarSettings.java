/*
 * Holds per-part-of-speech grammar levels and scanning options as nullable boxed fields, which
 * Parceler serializes and Lombok gives setters, toString and equals/hashCode. The getters never
 * return null: a missing level reads as LEVEL_1, a missing flag as false, and a missing tempo as a
 * value derived from the scale bounds. The fields are package-private so the generated parcel
 * wrapper can read and assign them directly.
 */
package pl.telraria.model;

import org.parceler.Parcel;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Parcel
@Setter
@ToString
@EqualsAndHashCode
public class GrammarSettings {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    /**
     * These bounds are non-final statics, so the default tempo in getScanTempo follows whatever
     * values they hold at call time.
     */
    public static int SCAN_TEMP_SCALE_MIN = 350;
    public static int SCAN_TEMP_SCALE_MAX = 5000;
    Integer rzeczownikLevel;
    Integer czasownikLevel;
    Integer przymiotnikLevel;
    Integer przyslowekLevel;
    Boolean scanEnabled;
    Boolean voiceScanEnabled;
    Integer scanTempo;

    @Builder
    public GrammarSettings(Integer rzeczownikLevel, Integer czasownikLevel, Integer przymiotnikLevel, Integer przyslowekLevel,
                    Boolean scanEnabled, Boolean voiceScanEnabled, Integer scanTempo) {
        this.rzeczownikLevel = rzeczownikLevel;
        this.czasownikLevel = czasownikLevel;
        this.przymiotnikLevel = przymiotnikLevel;
        this.przyslowekLevel = przyslowekLevel;
        this.scanEnabled = scanEnabled;
        this.voiceScanEnabled = voiceScanEnabled;
        this.scanTempo = scanTempo;
    }

    /**
     * The parcel wrapper's read needs this no-arg constructor: it creates an empty instance and
     * then assigns each field.
     */
    public GrammarSettings() {
    }

    public int getRzeczownikLevel() {
        return rzeczownikLevel == null ? LEVEL_1 : rzeczownikLevel;
    }

    public int getCzasownikLevel() {
        return czasownikLevel == null ? LEVEL_1 : czasownikLevel;
    }

    public int getPrzymiotnikLevel() {
        return przymiotnikLevel == null ? LEVEL_1 : przymiotnikLevel;
    }

    public int getPrzyslowekLevel() {
        return przyslowekLevel == null ? LEVEL_1 : przyslowekLevel;
    }

    public boolean isScanEnabled() {
        return scanEnabled != null ? scanEnabled : false;
    }

    public boolean isVoiceScanEnabled() {
        return voiceScanEnabled != null ? voiceScanEnabled : false;
    }

    public int getScanTempo() {
        if (scanTempo == null) {
            // With the bounds 5000 and 350, the sum 5350 divided by 3 in integer division gives a
            // default of 1783.
            return (SCAN_TEMP_SCALE_MAX + SCAN_TEMP_SCALE_MIN) / 3;
        }
        return scanTempo;
    }
}
