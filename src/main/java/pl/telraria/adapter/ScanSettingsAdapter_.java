/*
 * Builds a ScanSettingsAdapter tied to a Context: the two private constructors, reached only
 * through getInstance_, store the context and run init_. init_ reads the normal font size in
 * pixels, creates the helper instances from the context, assigns the activity fields only when the
 * context is a MainActivity (logging a warning otherwise and leaving them unchanged), and finally
 * builds the row list.
 */
package pl.telraria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToastUtils_;

public final class ScanSettingsAdapter_
    extends ScanSettingsAdapter
{

    private Context context_;
    private Object rootFragment_;

    private ScanSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private ScanSettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ScanSettingsAdapter_ getInstance_(Context context) {
        return new ScanSettingsAdapter_(context);
    }

    public static ScanSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ScanSettingsAdapter_(context, rootFragment);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        normalFontSize = resources_.getDimensionPixelSize(R.dimen.font_normal);
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("ScanSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("ScanSettingsAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
        createItems();
    }

    /**
     * Swaps the context and reruns init_, which refreshes the font size and helpers and rebuilds
     * the rows; createItems clears the list first, so rows are not duplicated, but the activity
     * fields keep their old value if the new context is not a MainActivity.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
