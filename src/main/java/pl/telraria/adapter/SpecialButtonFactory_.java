/*
 * Creates a SpecialButtonFactory for a context by setting its image loader bridge and context and
 * then building the buttons.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.utils.ImageLoaderBridge_;

public final class SpecialButtonFactory_
    extends SpecialButtonFactory
{

    private Context context_;
    private Object rootFragment_;

    private SpecialButtonFactory_(Context context) {
        context_ = context;
        init_();
    }

    private SpecialButtonFactory_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SpecialButtonFactory_ getInstance_(Context context) {
        return new SpecialButtonFactory_(context);
    }

    public static SpecialButtonFactory_ getInstance_(Context context, Object rootFragment) {
        return new SpecialButtonFactory_(context, rootFragment);
    }

    private void init_() {
        // Order matters: createSpecialSymbols reads both fields, so they are set first.
        imageLoaderBridge = ImageLoaderBridge_.getInstance_(context_);
        context = context_;
        createSpecialSymbols();
    }

    /**
     * Rebinding builds four new button objects; references taken earlier from the getters still
     * point to the old ones.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
