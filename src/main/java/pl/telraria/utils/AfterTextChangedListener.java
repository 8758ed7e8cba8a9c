package pl.telraria.utils;

import android.text.TextWatcher;

/**
 * Subclasses implement only afterTextChanged; the before and on text changed events do nothing.
 */
public abstract class AfterTextChangedListener
        implements TextWatcher {
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Nothing
    }


    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Nothing
    }
}
