/*
 * Provides text helpers for the UI: resource lookup, Polish date and duration formats,
 * capitalisation, and upper-casing driven by the BoardSettings TextMod. setup must run before
 * formatAvailableDate, because it creates the two date formats.
 */
package pl.telraria.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.telraria.manager.SettingsManager;
import pl.telraria.model.BoardSettings;

import timber.log.Timber;

public class Strings {

    protected Context context;

    protected SettingsManager settingsManager;

    /**
     * Created once in setup and reused on every call; both use the default locale and time zone.
     */
    SimpleDateFormat availableFormatIn;
    SimpleDateFormat availableFormatOut;

    protected void setup() {
        availableFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        availableFormatOut = new SimpleDateFormat("'od' dd.MM");
    }

    public String get(int id) {
        return context.getString(id);
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss and writes "od" followed by day.month; empty input or a
     * ParseException gives null, and the parse error is logged.
     */
    public String formatAvailableDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        try {
            Date date = availableFormatIn.parse(dateStr);
            return availableFormatOut.format(date);
        } catch (ParseException e) {
            Timber.e(e, "available till parse exception");
            return null;
        }
    }

    /**
     * Example: 135 gives "2 godz. 15 min.", 120 gives "2 godz.", 45 gives "45 min." and 0 gives "0
     * min.".
     */
    public String formatDuration(final int minutes) {
        final int dMinutes = minutes % 60;
        final int dHours = minutes / 60;

        final String result;
        if (dHours > 0) {
            if (dMinutes > 0) {
                result = String.format("%d godz. %d min.", dHours, dMinutes);
            } else {
                result = String.format("%d godz.", dHours);
            }
        } else {
            result = String.format("%d min.", dMinutes);
        }

        return result;
    }

    /**
     * Trims the text, upper-cases its first letter and lower-cases the rest
     *
     * @param input
     * @return capitalized text, or the trimmed input if it is empty
     */
    public String toFirstLetterUpperCase(final String input) {
        if (input == null) {
            return input;
        }

        final String trimmed = input.trim();
        final String result;
        // Example: "  aBC " gives "Abc", " x " gives "X" and "   " gives "".
        if (trimmed.length() == 1) {
            result = trimmed.toUpperCase();
        } else if (trimmed.length() >= 2) {
            final String firstLetter = trimmed.substring(0, 1).toUpperCase();
            final String rest = trimmed.substring(1).toLowerCase();
            result = firstLetter + rest;
        } else {
            result = trimmed;
        }
        return result;
    }

    /**
     * Checks the equality of two CharSequences.
     *
     * @param a A CharSequence.
     * @param b A CharSequence.
     * @return <code>true</code> if the two CharSequences are equal; otherwise <code>false</code>.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        // Uses a's own equals, so a String and a StringBuilder with the same text compare as
        // false.
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    public String formatPercent(final int percent) {
        return percent + "%";
    }

    public String transform(int resourceId, BoardSettings.TextMod textMod, boolean noTransform) {
        return transform(get(resourceId), textMod, noTransform);
    }

    /**
     * Null gives null and noTransform returns the text unchanged; only ToUpper changes it, and
     * every other TextMod passes it through.
     */
    public String transform(String original, BoardSettings.TextMod textMod, boolean noTransform) {
        if (null == original) {
            return null;
        }

        if (noTransform) {
            return original;
        }

        final String result;
        switch (textMod) {
            case ToUpper:
                result = original.toUpperCase();
                break;
            default:
                result = original;
                break;
        }
        return result;
    }

    /**
     * Reads the current board settings on every call, so a changed TextMod applies at once.
     */
    public String transformText(String text) {
        return transform(text, settingsManager.getBoardSettings().getTextMod(), false);
    }
}
