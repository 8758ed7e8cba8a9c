/*
 * Holds the display options for a dialog as nullable wrapper fields, where null means unset. Each
 * getter substitutes a default for null, so callers reading through getters never see null, while
 * the Parcelable wrapper copies the raw fields unchanged.
 */
package pl.telraria.model;

import android.graphics.Color;

import org.parceler.Parcel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode
@Parcel
public class DialogSettings {
    /**
     * These fields are protected so the Parcelable wrapper in the same package can read and assign
     * them directly, bypassing the defaulting getters.
     */
    protected Boolean showSymbolImage;
    protected Boolean showSymbolText;
    protected Float fontSize;
    protected Integer textColor;
    protected Integer backgroundColor;
    protected Boolean showKeyboard;
    protected Float keyboardSize;
    protected Float dialogSize;
    protected Float deleteSize;
    protected Integer readLimit;
    protected Integer amountLimit;
    protected Boolean showShare;
    protected Boolean saveHistory;

    public Boolean getShowSymbolImage() {
        return showSymbolImage == null ? Boolean.TRUE : showSymbolImage;
    }

    public Boolean getShowSymbolText() {
        return showSymbolText == null ? Boolean.TRUE : showSymbolText;
    }

    public Float getFontSize() {
        // An unset font size falls back to 16.
        return fontSize == null ? 16f : fontSize;
    }

    public Integer getTextColor() {
        return textColor == null ? Color.BLACK : textColor;
    }

    public Integer getBackgroundColor() {
        // Color.rgb packs the three channels into one ARGB int with full alpha, the same form as a
        // stored color.
        return backgroundColor == null ? Color.rgb(252, 239, 143) : backgroundColor;
    }

    public Boolean getShowKeyboard() {
        return showKeyboard == null ? Boolean.TRUE : showKeyboard;
    }

    public Boolean getShowShare() {
        return showShare == null ? Boolean.TRUE : showShare;
    }

    public Boolean getSaveHistory() {
        // Unlike the other flags, saveHistory defaults to false when unset.
        return saveHistory == null ? Boolean.FALSE : saveHistory;
    }

    public Float getKeyboardSize() {
        return keyboardSize == null ? 1f : keyboardSize;
    }

    public Float getDialogSize() {
        return dialogSize == null ? 1f : dialogSize;
    }

    public Float getDeleteSize() {
        return deleteSize == null ? 1f : deleteSize;
    }

    public Integer getReadLimit() {
        // Both limits default to 0 when unset.
        return readLimit == null ? 0 : readLimit;
    }

    public Integer getAmountLimit() {
        return amountLimit == null ? 0 : amountLimit;
    }
}
