/*
 * Creates the settings adapter for a Context and fills its injected members before the rows are
 * built. init_ reads the elevation dimension and gets the Strings, ToastUtils and EventBus
 * instances for the context. It assigns the activity only when the context is a MainActivity and
 * logs a warning otherwise. It then calls createItems, which uses those members, so that call must
 * stay last.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class DialogSettingsAdapter_
    extends DialogSettingsAdapter
{

private Context context_;
private Object rootFragment_;

private DialogSettingsAdapter_(Context context) {
    context_ = context;
    init_();
}

private DialogSettingsAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
}

public static DialogSettingsAdapter_ getInstance_(Context context) {
    return new DialogSettingsAdapter_(context);
}

public static DialogSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
    return new DialogSettingsAdapter_(context, rootFragment);
}

private void init_() {
    Resources resources_ = context_.getResources();
    elevation = resources_.getDimensionPixelSize(R.dimen.elevation);
    strings4ListAdapter = Strings_.getInstance_(context_);
    toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
    intStrings = Strings_.getInstance_(context_);
    bus = EventBus_.getInstance_(context_);
    toastUtils = ToastUtils_.getInstance_(context_);
    strings = Strings_.getInstance_(context_);
    // createItems reads resources through activity, so the context has to be a MainActivity for
    // the rows to be built.
    if (context_ instanceof MainActivity) {
        mainActivity4ListAdapter = ((MainActivity) context_);
    } else {
        Log.w("DialogSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext MainActivity won't be populated");
    }
    if (context_ instanceof MainActivity) {
        activity = ((MainActivity) context_);
    } else {
        Log.w("DialogSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext MainActivity won't be populated");
    }
    createItems();
}

/**
 * Points the adapter at a new context and repeats the whole initialisation, createItems included.
 */
public void rebind(Context context) {
    context_ = context;
    init_();
}

}
