/*
 * Creates a SimpleArrayAdapter for a context. There are no helpers to fill, so init_ does nothing
 * and both getInstance_ overloads give an equivalent new adapter.
 */
package pl.telraria.adapter;

import android.content.Context;

public final class SimpleArrayAdapter_
    extends SimpleArrayAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SimpleArrayAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private SimpleArrayAdapter_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SimpleArrayAdapter_ getInstance_(Context context) {
        return new SimpleArrayAdapter_(context);
    }

    public static SimpleArrayAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SimpleArrayAdapter_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Only the stored context_ changes; the ArrayAdapter keeps the context given at construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
