/*
 * Concrete grid decoration whose spacing is read in pixels from the item_space dimension of the
 * given context. Each getInstance_ call returns a new object. rebind swaps the context and
 * re-reads the dimension, so the spacing follows the new context's resources.
 */
package pl.telraria.decorator;

import android.content.Context;

import pl.telraria.app.R;

public final class ItemSpaceGrid_ extends ItemSpaceGrid {

    private Context context_;
    private Object rootFragment_;

    private ItemSpaceGrid_(Context context) {
        context_ = context;
        init_();
    }

    private ItemSpaceGrid_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ItemSpaceGrid_ getInstance_(Context context) {
        return new ItemSpaceGrid_(context);
    }

    public static ItemSpaceGrid_ getInstance_(Context context, Object rootFragment) {
        return new ItemSpaceGrid_(context, rootFragment);
    }

    private void init_() {
        spaceSize = context_.getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
