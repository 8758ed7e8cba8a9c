/*
 * Builds a DialogSymbolAdapter bound to a Context, and optionally a root fragment, through the
 * static getInstance_ factories. Each constructor stores its arguments and calls init_, which
 * fills the inherited collaborator fields from their own getInstance_ factories and then calls
 * setup.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.manager.DialogConfigurationProvider_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.ColorHelper_;
import pl.telraria.utils.ToastUtils_;

public final class DialogSymbolAdapter_
    extends DialogSymbolAdapter
{
    private Context context_;
    private Object rootFragment_;

    private DialogSymbolAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private DialogSymbolAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DialogSymbolAdapter_ getInstance_(Context context) {
        return new DialogSymbolAdapter_(context);
    }

    public static DialogSymbolAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DialogSymbolAdapter_(context, rootFragment);
    }

    /**
     * Only ColorHelper and AndroidUtils receive the root fragment; the others are built from the
     * context alone. setup() comes last so it can use every field assigned above.
     */
    private void init_() {
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(context_);
        colorHelper = ColorHelper_.getInstance_(context_, rootFragment_);
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        settingsManager = SettingsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(context_);
        setup();
    }

    /**
     * Keeps the stored root fragment, replaces the context and repeats all the wiring, so every
     * collaborator and setup() are redone for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
