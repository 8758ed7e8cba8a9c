/*
 * Builds UniversalAdapter instances. init_ fills the three sub-adapters and the dialog
 * configuration, using the stored context and root fragment, and then runs setup to make this
 * adapter their provider. rebind replaces only the context and reruns init_, so the sub-adapters
 * are new objects.
 */
package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.manager.DialogConfigurationProvider_;

public final class UniversalAdapter_
    extends UniversalAdapter
{

    private Context context_;
    private Object rootFragment_;

    private UniversalAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private UniversalAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UniversalAdapter_ getInstance_(Context context) {
        return new UniversalAdapter_(context);
    }

    public static UniversalAdapter_ getInstance_(Context context, Object rootFragment) {
        return new UniversalAdapter_(context, rootFragment);
    }

    private void init_() {
        dialogSymbolAdapter = DialogSymbolAdapter_.getInstance_(context_, rootFragment_);
        keyboardAdapter = KeyboardAdapter_.getInstance_(context_, rootFragment_);
        symbolAdapter = SymbolAdapter_.getInstance_(context_, rootFragment_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(context_);
        setup();
    }

    /**
     * This adapter's provider and flags survive, but settings applied earlier through
     * enableReactOnTouch, enableSymbolsSpace or setColumnCount belonged to the old symbolAdapter
     * and are not copied to the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
