/*
 * Builds an AutocompleteItemsAdapter bound to a Context, creating a new DialogSymbolAdapter and
 * Strings for it and then running setup. rebind swaps the Context and repeats the whole
 * initialization, which replaces the sub-adapter and points the new one back at this adapter,
 * while the Provider set earlier is kept.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.utils.Strings_;

public final class AutocompleteItemsAdapter_ extends AutocompleteItemsAdapter {
    private Context context_;
    private Object rootFragment_;

    private AutocompleteItemsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private AutocompleteItemsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AutocompleteItemsAdapter_ getInstance_(Context context) {
        return new AutocompleteItemsAdapter_(context);
    }

    public static AutocompleteItemsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new AutocompleteItemsAdapter_(context, rootFragment);
    }

    private void init_() {
        // rootFragment_ is still null when the one-argument factory was used, and that null is
        // passed on to the sub-adapter.
        dialogSymbolAdapter = DialogSymbolAdapter_.getInstance_(context_, rootFragment_);
        strings = Strings_.getInstance_(context_);
        setup();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
