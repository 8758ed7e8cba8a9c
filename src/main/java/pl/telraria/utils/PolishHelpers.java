/*
 * Folds Polish diacritics to plain Latin letters and lower-cases the result, so text can be
 * compared without accents or case.
 */
package pl.telraria.utils;

import java.util.HashMap;

public final class PolishHelpers {
    /**
     * Maps both lower- and upper-case Polish letters to the same lower-case Latin letter.
     */
    static final HashMap<Character, Character> charReplacementMap = new HashMap<Character, Character>()
    {
        private static final long serialVersionUID = -7343004243478032204L;

        {
            put('ś', 's');
            put('ó', 'o');
            put('ź', 'z');
            put('ż', 'z');
            put('ł', 'l');
            put('ć', 'c');
            put('ą', 'a');
            put('ę', 'e');
            put('ń', 'n');

            put('Ś', 's');
            put('Ó', 'o');
            put('Ź', 'z');
            put('Ż', 'z');
            put('Ł', 'l');
            put('Ć', 'c');
            put('Ą', 'a');
            put('Ę', 'e');
            put('Ń', 'n');
        }
    };

    /**
     * @param text - text to be normalized
     * @return text normalized - separating polish characters into their latin equivalents
     */
    public static final String normalize(final String text) {
        // Example: "Łódź" becomes l, o, d, z, giving "lodz"; other characters are copied and then
        // lower-cased, so "ABC" gives "abc". A null text fails on toCharArray.
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            final Character replaceChar = charReplacementMap.get(c);
            builder.append(replaceChar != null ? replaceChar : c);
        }

        return builder.toString().toLowerCase();
    }

}
