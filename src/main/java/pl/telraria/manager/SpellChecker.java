/*
 * Opens a Polish spell-checker session through the TextServicesManager and logs whatever
 * suggestions come back. setup() needs textServicesManager to be set first. test() sends three
 * fixed words to the session. The session answers through onGetSuggestions or
 * onGetSentenceSuggestions. Both format every SuggestionsInfo into one StringBuilder through
 * dumpSuggestionsInfoInternal and log the text with Timber.
 */
package pl.telraria.manager;

import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.Locale;

import timber.log.Timber;

public class SpellChecker implements SpellCheckerSession.SpellCheckerSessionListener
{

    private static final String TAG = "SpellChecker";
    /**
     * This marks word-level results, which carry no length or offset, so
     * dumpSuggestionsInfoInternal leaves that part out.
     */
    private static final int NOT_A_LENGTH = -1;
    protected SpellCheckerSession mScs;
    protected TextServicesManager textServicesManager;


    protected void setup()
    {
        Locale local=new Locale("pl");
        // No extras bundle is passed, and false makes the session use the given Polish locale
        // rather than the user's spell-checker language settings. The session is null when no
        // spell checker is available.
        mScs=textServicesManager.newSpellCheckerSession(null,
            local,
            this, false);
    }

    public void test()
    {
        // mScs is null when setup() could not open a session, and then only an error is logged.
        if(mScs != null)
        {
            // The second argument caps how many suggestions are returned for the word.
            mScs.getSuggestions(new TextInfo("czesc"), 1);
            mScs.getSuggestions(new TextInfo("isc"), 3);
            mScs.getSuggestions(new TextInfo("helloworld"), 3);
        }
        else
            Log.e(TAG, "Couldn't obtain the spell checker service.");
    }

    /**
     * Appends one line per SuggestionsInfo: the suggestions joined by ", ", then their count in
     * parentheses, then length and offset when a real length is given. For example, suggestions
     * "a" and "b" with length 4 and offset 0 give "\na, b (2) length = 4, offset = 0".
     */
    private void dumpSuggestionsInfoInternal(
            final StringBuilder sb, final SuggestionsInfo si, final int length, final int offset) {
        final int len = si.getSuggestionsCount();
        sb.append('\n');
        for (int j = 0; j < len; ++j) {
            if (j != 0) {
                sb.append(", ");
            }
            sb.append(si.getSuggestionAt(j));
        }
        // An entry with no suggestions still produces a line, holding only " (0)".
        sb.append(" (" + len + ")");
        if(length != NOT_A_LENGTH)
        {
            sb.append(" length = " + length + ", offset = " + offset);
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] arg0) {
        Log.d(TAG, "onGetSuggestions");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arg0.length; ++i) {
            // Word-level results pass NOT_A_LENGTH, so no length or offset is printed.
            dumpSuggestionsInfoInternal(sb, arg0[i], NOT_A_LENGTH, 0);
        }
        log("result >" + sb.toString() + "<");
    }

    private void log(String log)
    {
        Timber.i("SpellChecker " + log);
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {
        if(!isSentenceSpellCheckSupported()) {
            Log.e(TAG, "Sentence spell check is not supported on this platform, but accidentially called.");
            return;
        }

        Log.d(TAG, "onGetSentenceSuggestions");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arg0.length; ++i) {
            final SentenceSuggestionsInfo ssi = arg0[i];
            for (int j = 0; j < ssi.getSuggestionsCount(); ++j) {
                // Logs the first suggestion of each sentence entry on its own, ahead of the full
                // dump.
                log("---- SUGG: " + ssi.getSuggestionsInfoAt(j).getSuggestionAt(0));
                dumpSuggestionsInfoInternal(
                        sb, ssi.getSuggestionsInfoAt(j), ssi.getLengthAt(j), ssi.getOffsetAt(j));
            }
        }
        log("onGetSentenceSuggestions >" + sb.toString() + "<");
    }

    private boolean isSentenceSpellCheckSupported(){
        return true;
    }
}
