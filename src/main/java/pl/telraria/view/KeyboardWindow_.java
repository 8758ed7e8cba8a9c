/*
 * Subclass of KeyboardWindow that fills its fields from resources and shared managers.
 * getInstance_ returns a new object on every call, so instances are not shared. rebind swaps the
 * context and repeats all of the injection.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.WindowManager;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.ClickSoundManager_;
import pl.telraria.manager.DialogConfigurationProvider_;
import pl.telraria.manager.SettingsManager_;

public final class KeyboardWindow_ extends KeyboardWindow {

    private Context context_;

    /**
     * Stored only; nothing in this class reads it.
     */
    private Object rootFragment_;

    private KeyboardWindow_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private KeyboardWindow_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static KeyboardWindow_ getInstance_(Context context) {
        return new KeyboardWindow_(context);
    }

    public static KeyboardWindow_ getInstance_(Context context, Object rootFragment) {
        return new KeyboardWindow_(context, rootFragment);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        defaultDialogHeight = resources_.getDimensionPixelSize(R.dimen.default_dialog_height);
        barHeight = resources_.getDimensionPixelSize(R.dimen.assumed_bar_height);
        // "window" is the system service name for the WindowManager.
        windowManager = ((WindowManager) context_.getSystemService("window"));
        clickSoundManager = ClickSoundManager_.getInstance_(context_);
        dialogConfigurationProvider = DialogConfigurationProvider_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        // activity is set only when the context is a MainActivity. Otherwise it keeps its previous
        // value and a warning is logged.
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            Log.w("KeyboardWindow_", (("Due to Context class " + context_.getClass().
                    getSimpleName()) + ", the @RootContext MainActivity won't be populated"));
        }
    }

    /**
     * All fields are refreshed from the new context. A context that is not a MainActivity leaves
     * the old activity in place.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
