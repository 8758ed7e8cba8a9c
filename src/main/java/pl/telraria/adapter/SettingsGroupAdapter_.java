/*
 * Builds a SettingsGroupAdapter for a context by setting its helpers and context fields and then
 * calling setup, which builds the rows. rebind replaces the context and repeats this, rebuilding
 * the rows and refreshing any attached view.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class SettingsGroupAdapter_
    extends SettingsGroupAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SettingsGroupAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SettingsGroupAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SettingsGroupAdapter_ getInstance_(Context context) {
        return new SettingsGroupAdapter_(context);
    }

    public static SettingsGroupAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SettingsGroupAdapter_(context, rootFragment);
    }

    /**
     * setup reads titles through activity, so the context must be an Activity. Otherwise activity
     * is not replaced and only a warning is logged before setup runs.
     */
    private void init_() {
        toastUtils = ToastUtils_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("SettingsGroupAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
        context = context_;
        setup();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
