/*
 * Fills in the start and stop tracking callbacks of SeekBar.OnSeekBarChangeListener as no-ops, so
 * subclasses implement only onProgressChanged.
 */
package pl.telraria.utils;

import android.widget.SeekBar;

public abstract class OnProgressChangedListener
        implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Nothing
    }


    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Nothing
    }
}
