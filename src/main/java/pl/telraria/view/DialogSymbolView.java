/*
 * Dialog variant of SymbolView that overrides three hooks: it counts no spaces, adds no button
 * space padding and returns 20 as its image options.
 */
package pl.telraria.view;

import android.content.Context;
import android.util.AttributeSet;

public class DialogSymbolView extends SymbolView {

    public DialogSymbolView(Context context, AttributeSet attrs, SymbolListener symbolListener) {
        super(context, attrs, symbolListener);
    }

    @Override
    protected int countSpaces(String text) {
        return 0;
    }

    @Override
    protected int getButtonSpacePadding() {
        return 0;
    }

    @Override
    protected long getImageOptions() {
        return 20L;
    }

}
