/*
 * Builds a SettingsProfilesNamesArrayAdapter for a context, filling its toast helper and, when the
 * context is a FragmentActivity, its activity field. No setup hook is called afterwards.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import pl.telraria.utils.ToastUtils_;

public final class SettingsProfilesNamesArrayAdapter_
    extends SettingsProfilesNamesArrayAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SettingsProfilesNamesArrayAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private SettingsProfilesNamesArrayAdapter_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SettingsProfilesNamesArrayAdapter_ getInstance_(Context context) {
        return new SettingsProfilesNamesArrayAdapter_(context);
    }

    public static SettingsProfilesNamesArrayAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SettingsProfilesNamesArrayAdapter_(context, rootFragment);
    }

    /**
     * A context that is not a FragmentActivity leaves activity unchanged and logs a warning, so
     * long-press editing has no fragment manager to use.
     */
    private void init_() {
        toastUtils = ToastUtils_.getInstance_(context_);
        if (context_ instanceof FragmentActivity) {
            activity = ((FragmentActivity) context_);
        } else {
            Log.w("SettingsProfilesNamesAr", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext FragmentActivity won't be populated");
        }
    }

    /**
     * The ArrayAdapter keeps the context given to the constructor; rebind only changes the context
     * used for the injected fields.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
