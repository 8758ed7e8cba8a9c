/*
 * Builds StatsSettingsAdapter instances from a Context. The getInstance_ factories store the
 * context and an optional root fragment, then call init_. init_ fills the inherited string and
 * toast helpers, assigns the activity fields only when the context is a MainActivity (logging a
 * warning otherwise), and then creates the row list. rootFragment_ is stored, but init_ does not
 * read it.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class StatsSettingsAdapter_
    extends StatsSettingsAdapter
{

    private Context context_;

    private Object rootFragment_;

    private StatsSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private StatsSettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static StatsSettingsAdapter_ getInstance_(Context context) {
        return new StatsSettingsAdapter_(context);
    }

    public static StatsSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new StatsSettingsAdapter_(context, rootFragment);
    }

    private void init_() {
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("StatsSettingsAdapter_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("StatsSettingsAdapter_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        createItems();
    }

    /**
     * Points the adapter at a new context and repeats init_, recreating the helpers and the single
     * row.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
