/*
 * Lets a user type a word and analyse it in one of two ways: ask GMManager what can be done with
 * it, or run a grammar lookup tagged with GRAMMAR_TAG. The analyse button runs that step, and the
 * reset button clears the input.
 */
package pl.telraria.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import pl.telraria.manager.GMManager;
import pl.telraria.manager.GrammarManager;

public class GMGrammarTopFragment extends Fragment {
    /**
     * Class.toString() adds a "class " prefix, so the tag is "class
     * pl.telraria.fragment.GMGrammarTopFragment_grammar_tag".
     */
    private final String GRAMMAR_TAG = GMGrammarTopFragment.class + "_grammar_tag";

    protected Button analyzeWord, reset;
    protected CheckBox whatCanBeDone, fullTest;
    protected EditText grammarWord;

    protected GrammarManager grammarManager;
    protected GMManager greenMenuGrammarManager;

    protected void analyzeWord() {
        // The input is lower-cased and trimmed, so "  Dom " becomes "dom". Blank input does
        // nothing.
        String word = grammarWord.getText().toString().toLowerCase().trim();
        if (TextUtils.isEmpty(word))
            return;

        if (whatCanBeDone.isChecked()) {
            greenMenuGrammarManager.testWhatCanBeDone(word, fullTest.isChecked());
        } else {
            grammarManager.find(GRAMMAR_TAG, word, false, 0);
        }
    }

    public void setup() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grammarWord.setText("");
            }
        });

        // Disabled, so users cannot toggle it; analyzeWord still reads its current checked state.
        fullTest.setEnabled(false);
    }
}
