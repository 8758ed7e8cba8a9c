/*
 * Builds a DialogAdapter for a Context, creating new symbol and keyboard sub-adapters that share
 * the optional root object, plus a DialogConfigurationProvider, and then running setup. rebind
 * swaps the Context and repeats these steps, which replaces both sub-adapters and points them at
 * this adapter again, while the host Provider set earlier is kept.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.manager.DialogConfigurationProvider_;

public final class DialogAdapter_ extends DialogAdapter {
    private Context context_;
    private Object rootFragment_;

    private DialogAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private DialogAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DialogAdapter_ getInstance_(Context context) {
        return new DialogAdapter_(context);
    }

    public static DialogAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DialogAdapter_(context, rootFragment);
    }

    private void init_() {
        // rootFragment_ is null when the one-argument factory was used, and that null reaches both
        // sub-adapters.
        symbolAdapter = DialogSymbolAdapter_.getInstance_(context_, rootFragment_);
        keyboardAdapter = KeyboardAdapter_.getInstance_(context_, rootFragment_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(context_);
        setup();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
