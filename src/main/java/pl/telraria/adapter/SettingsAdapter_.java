/*
 * Builds a SettingsAdapter for a given context by filling its helper and context fields directly
 * and then running its setup method. Each getInstance_ call makes a new object. rebind swaps the
 * context and repeats the whole fill-and-setup pass on the same object.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class SettingsAdapter_
    extends SettingsAdapter
{

    private Context context_;
    private Object rootFragment_;

    private SettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SettingsAdapter_ getInstance_(Context context) {
        return new SettingsAdapter_(context);
    }

    public static SettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SettingsAdapter_(context, rootFragment);
    }

    /**
     * Fields are filled before setup() runs, so setup sees every helper and both context views. If
     * the context is not a MainActivity or not an Activity, the matching field is not replaced and
     * only a warning is logged.
     */
    private void init_() {
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        strings = Strings_.getInstance_(context_);
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("SettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext MainActivity won't be populated");
        }
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("SettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
        context = context_;
        setup();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
