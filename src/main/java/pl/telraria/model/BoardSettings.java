/*
 * Holds a set of board display options, each stored as a nullable wrapper so that an unset option
 * stays distinct from a chosen value. Lombok supplies setters, a builder and getters only where
 * none is written here; the explicit getters replace null with a default, so callers always get a
 * value while the raw nulls are what gets parcelled. textMod is kept as a string and converted to
 * and from the TextMod enum by its getter and setter.
 */
package pl.telraria.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.parceler.Parcel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@Data
@AllArgsConstructor
@Builder
@Parcel
public class BoardSettings
{
    protected Boolean showSymbolImage;
    protected Boolean showSymbolText;
    protected Float fontSize;
    protected Boolean textAboveSymbol;
    protected Integer boardColumnsLand;
    protected Integer boardColumnsPort;
    protected Boolean backButtonVisible;
    protected Boolean backButtonAtEnd;
    protected Boolean homeButtonVisible;
    protected Boolean homeButtonAtEnd;
    protected Float buttonsPadding;
    protected Integer backgroundColor;
    protected Float changeDelay;
    protected String textMod;
    protected Boolean showSearchSymbol;
    /**
     * Lombok makes no getter for this field; it is read through shouldReactOnTouch, which returns
     * a primitive and gives false when the field is unset.
     */
    @Getter(AccessLevel.NONE) protected Boolean reactOnTouch;
    protected Boolean fixedButtonsEnabled;
    protected Boolean fixedButtonsLeft;

    public enum TextMod {None, ToUpper }

    /**
     * Needed alongside the all-arguments constructor that the builder uses, because the parcel
     * reader creates an empty instance and fills the fields afterwards.
     */
    public BoardSettings()
    {

    }

    /**
     * Each getter from here returns its field when set and a fixed default when null; for example,
     * an unset boardColumnsPort reads as 10 and boardColumnsLand as 8, while the field itself
     * stays null.
     */
    public Boolean getFixedButtonsEnabled()
    {
        return fixedButtonsEnabled == null ? Boolean.TRUE : fixedButtonsEnabled;
    }

    public Boolean getFixedButtonsLeft()
    {
        return fixedButtonsLeft == null ? Boolean.FALSE : fixedButtonsLeft;
    }

    public Boolean getShowSymbolImage()
    {
        return showSymbolImage == null ? Boolean.TRUE : showSymbolImage;
    }

    public Boolean getShowSymbolText()
    {
        return showSymbolText== null ? Boolean.TRUE : showSymbolText;
    }

    public Float getFontSize()
    {
        return fontSize== null ? 13f : fontSize;
    }

    public Boolean getTextAboveSymbol()
    {
        return textAboveSymbol== null ? true : textAboveSymbol;
    }

    public Integer getBoardColumnsLand()
    {
        return boardColumnsLand == null ? 8 : boardColumnsLand;
    }

    public Integer getBoardColumnsPort()
    {
        return boardColumnsPort== null ? 10 : boardColumnsPort;
    }

    public Boolean getBackButtonVisible()
    {
        return backButtonVisible== null ? true : backButtonVisible;
    }

    public Boolean getBackButtonAtEnd()
    {
        return backButtonAtEnd== null ? true : backButtonAtEnd;
    }

    public Boolean getHomeButtonVisible()
    {
        return homeButtonVisible== null ? true : homeButtonVisible;
    }

    public Boolean getHomeButtonAtEnd()
    {
        return homeButtonAtEnd== null ? false : homeButtonAtEnd;
    }

    public Float getButtonsPadding()
    {
        return buttonsPadding== null ? 0f : buttonsPadding;
    }

    public Integer getBackgroundColor()
    {
        // An unset background color reads as -1.
        return backgroundColor== null ? -1 : backgroundColor;
    }

    public Float getChangeDelay()
    {
        return changeDelay== null ? 0f : changeDelay;
    }

    public boolean shouldReactOnTouch()
    {
        return reactOnTouch == null ? false : reactOnTouch;
    }

    /**
     * Missing text gives None; a stored name must match a constant exactly, so "ToUpper" converts
     * but "toupper" makes valueOf throw.
     */
    public TextMod getTextMod()
    {
        if (textMod == null)
        {
            return TextMod.None;
        }
        try
        {
            return TextMod.valueOf(textMod);
        }
        catch (Exception e)
        {
            // Unknown stored names are reported and treated as no modification
            FirebaseCrashlytics.getInstance().recordException(e);
            return TextMod.None;
        }
    }

    public Boolean getShowSearchSymbol()
    {
        return showSearchSymbol == null ? true : showSearchSymbol;
    }

    public void setTextMod(TextMod mod)
    {
        // Stores the constant's name, the form getTextMod parses back; passing null throws
        // NullPointerException.
        this.textMod = mod.name();
    }
}
