/*
 * Fixes the symbol grid at one column by returning 1 from getColumnCount.
 */
package pl.telraria.fragment;

public class SingleColumnSymbolGridFragment
        extends SymbolGridFragment {

    @Override
    protected int getColumnCount() {
        return 1;
    }
}
