package pl.telraria.adapter;

import android.content.Context;

import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SymbolConfigurationProvider_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.ColorHelper_;
import pl.telraria.utils.ToastUtils_;

/**
 * Subclass that fills in the dependency fields and then runs setup().
 */
public final class SymbolAdapter_
    extends SymbolAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SymbolAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SymbolAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SymbolAdapter_ getInstance_(Context context) {
        return new SymbolAdapter_(context);
    }

    public static SymbolAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SymbolAdapter_(context, rootFragment);
    }

    /**
     * Dependencies are assigned before setup() so that setup can use them.
     */
    private void init_() {
        symbolConfigurationProvider = SymbolConfigurationProvider_.getInstance_(context_);
        colorHelper = ColorHelper_.getInstance_(context_, rootFragment_);
        androidUtils = AndroidUtils_.getInstance_(context_, rootFragment_);
        settingsManager = SettingsManager_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        setup();
    }

    /**
     * Creates the dependencies again for the new context. Provider, flags and column data set by
     * setters keep their values. setup leaves stable ids as they are, since RecyclerView refuses a
     * change once the adapter has observers.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
