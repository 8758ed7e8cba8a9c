/*
 * Builds a BoardSettingsAdapter for a Context. It reads the elevation dimension in pixels, fetches
 * Strings, ToastUtils and EventBus instances, and stores the Context as the MainActivity when it
 * is one, before running setup and then createItems. rebind swaps the Context and repeats every
 * step.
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

public final class BoardSettingsAdapter_ extends BoardSettingsAdapter {
    private Context context_;
    private Object rootFragment_;

    private BoardSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private BoardSettingsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BoardSettingsAdapter_ getInstance_(Context context) {
        return new BoardSettingsAdapter_(context);
    }

    public static BoardSettingsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BoardSettingsAdapter_(context, rootFragment);
    }

    private void init_() {
        // The Context must be non-null, since its resources are read on every initialization.
        Resources resources_ = context_.getResources();
        elevation = resources_.getDimensionPixelSize(R.dimen.elevation);
        strings4ListAdapter = Strings_.getInstance_(context_);
        toastUtils4ListAdapter = ToastUtils_.getInstance_(context_);
        intStrings = Strings_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        // When the Context is not a MainActivity, a warning is logged for each of the two fields
        // and neither is assigned. They stay null on a first initialization and keep their earlier
        // values on a rebind.
        if (context_ instanceof MainActivity) {
            mainActivity4ListAdapter = ((MainActivity) context_);
        } else {
            Log.w("BoardSettingsAdapter_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MainActivity won't be populated");
        }
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("BoardSettingsAdapter_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext MainActivity won't be populated");
        }
        // Every field above is assigned before setup and createItems run, so both can read them.
        setup();
        createItems();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
