/*
 * Concrete symbol-grid decoration whose spacing is the tab4 dimension of the given context, in
 * pixels. Each getInstance_ call builds a new object. rebind replaces the context and reloads the
 * dimension, so the spacing matches the new resources.
 */
package pl.telraria.decorator;

import android.content.Context;

import pl.telraria.app.R;

public final class SymbolGridSpacer_ extends SymbolGridSpacer {

    private Context context_;
    private Object rootFragment_;

    private SymbolGridSpacer_(Context context) {
        context_ = context;
        init_();
    }

    private SymbolGridSpacer_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SymbolGridSpacer_ getInstance_(Context context) {
        return new SymbolGridSpacer_(context);
    }

    public static SymbolGridSpacer_ getInstance_(Context context, Object rootFragment) {
        return new SymbolGridSpacer_(context, rootFragment);
    }

    private void init_() {
        spaceSize = context_.getResources().getDimensionPixelSize(R.dimen.tab4);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
