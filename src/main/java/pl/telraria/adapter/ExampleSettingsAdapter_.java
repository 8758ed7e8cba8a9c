/*
 * Creates an ExampleSettingsAdapter for a Context, optionally with a root fragment, and wires its
 * fields in init_ before the rows are built. init_ reads the elevation dimension, fills the
 * string, toast and bus helpers of both this class and ListAdapter, and takes the activity from
 * the context.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class ExampleSettingsAdapter_
    extends ExampleSettingsAdapter
{
    private Context context_;
    private Object rootFragment_;

    private ExampleSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private ExampleSettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ExampleSettingsAdapter_ getInstance_(Context context) {
        return new ExampleSettingsAdapter_(context);
    }

    public static ExampleSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ExampleSettingsAdapter_(context, rootFragment);
    }

    private void init_() {
        elevation = context_.getResources().getDimensionPixelSize(R.dimen.elevation);
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        // Both activity fields are filled only when the context is a MainActivity; otherwise each
        // check logs a warning and leaves its field unset.
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("ExampleSettingsAdapter_", "Due to Context class "+ context_.getClass().getSimpleName() +", the @RootContext MainActivity won't be populated");
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("ExampleSettingsAdapter_", "Due to Context class "+ context_.getClass().getSimpleName() +", the @RootContext MainActivity won't be populated");
        }
        // Runs last because createItems uses the bus and activity assigned above.
        createItems();
    }

    /**
     * Repeats all of init_ with the new context, including createItems, which rebuilds the rows
     * and registers on the bus again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
